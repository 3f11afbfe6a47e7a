/*
 * Holds one contact's phone number and name, set together in the constructor.
 */
package com.app.smsnix;

class GroupContacts {
	String number;
	String name;

	public GroupContacts(String number, String name) {
		this.number = number;
		this.name = name;
	}

	public String getNumber() {
		return number;
	}
}
