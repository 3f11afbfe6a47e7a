/*
 * Filters a comma-separated list of mobile numbers into a comma-joined list of twelve-digit
 * numbers starting with 91. Entries already in that form are kept as they are; any other entry
 * goes to GetManageNumber, which trims it, prefixes 91 to a ten-digit one and drops the rest.
 */
package com.obtenor.utility;

public class ValidateMobile {

	public String ValidateNumbers(String mobileNumbers) {

		String ValidatedNums = "";
		String regex = "\\d+";
		String[] nums = mobileNumbers.split(",");
		for (int i = 0; i < nums.length; i++) {
			System.out.println(nums[i].matches(regex) + " "
					+ nums[i].startsWith("91") + " " + nums[i].length());
			if ((nums[i].startsWith("91") && nums[i].length() == 12 && nums[i]
					.matches(regex))) {
				if (ValidatedNums.isEmpty())
					ValidatedNums += nums[i];
				else
					ValidatedNums += "," + nums[i];
			} else {
				String ManagedNum = GetManageNumber(nums[i]);
				// An empty result from GetManageNumber adds nothing, so a rejected entry leaves no
				// stray comma; for example "9876543210, 12" yields "919876543210".
				if (ValidatedNums.isEmpty())
					ValidatedNums += ManagedNum;
				else if (!ManagedNum.isEmpty())
					ValidatedNums += "," + ManagedNum;
			}
		}

		return ValidatedNums;
	}

	private String GetManageNumber(String num) {
		String finalNum = "";
		String regex = "\\d+";

		// Only all-digit entries of length ten or twelve, spaces around them aside, qualify; all others return "".
		if (num.trim().matches(regex) && (num.trim().length() == 10 || num.trim().length() == 12)) {
			if (num.trim().length() == 12 && num.trim().startsWith("91"))
				finalNum += num.trim();
			else if (num.trim().length() == 10) {
				finalNum += "91" + num.trim();
			}
		}
		return finalNum;

	}

}
