/*
 * Holds a group's id, name and contact count, with the count kept as text.
 */
package com.app.smsnix;

public class GroupDetail{
	int GroupId;
	String GroupName;
	String ContactCount;
	
	 GroupDetail(int GroupId, String GroupName,String count) {
		super();
		this.GroupId = GroupId;
		this.GroupName = GroupName;
		this.ContactCount=count;
	}

}
