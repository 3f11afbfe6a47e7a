/*
 * Plain holder pairing a contact group's numeric id with its display name.
 */
package com.app.smsnix;

class Groups {
	public int GroupId;
	public String GroupName;

	public Groups(int gid, String gName) {
		this.GroupId = gid;
		this.GroupName = gName;
	}
}
