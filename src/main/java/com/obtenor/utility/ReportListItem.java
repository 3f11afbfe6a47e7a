/*
 * Holds one report row, with the time, mobile number, delivery status and text of a message, all
 * set only in the constructor and read through getters.
 */
package com.obtenor.utility;

public class ReportListItem {

	private String dateTime;
	private String mobileNumber;
	private String status;
	private String message;

	public ReportListItem(String dateTime, String mobileNumber, String status, String message) {
		this.dateTime = dateTime;
		this.mobileNumber = mobileNumber;
		this.status = status;
		this.message = message;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
