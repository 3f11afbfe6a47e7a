package com.obtenor.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValidateMobileTest {
	private final ValidateMobile validate = new ValidateMobile();

	@Test
	public void tenDigitsGet91AndTwelveDigitsWith91Stay() {
		assertEquals("919876543210,919812345678", validate.ValidateNumbers("9876543210,919812345678"));
	}

	@Test
	public void otherEntriesAreLeftOutAndSpacesAroundOnesAreNot() {
		// too short, twelve digits not starting with 91, letters; a space after the comma
		assertEquals("919876543210,919812345678", validate.ValidateNumbers("12345,9876543210,929876543210,98765abcde, 9812345678"));
	}
}
