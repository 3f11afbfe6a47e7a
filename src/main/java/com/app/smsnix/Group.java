/*
 * Value holder for one group: its id, name, contact count and list of OptinGroup sub-groups.
 */
package com.app.smsnix;

import com.obtenor.utility.OptinGroup;

import java.util.List;

class Group {
	
	int GroupId;
	String GroupName;
	int ContactCount;
	List<OptinGroup> objSubGroup;
	
	public Group(int GroupId, String GroupName,int count,List<OptinGroup> objSubGroup) {
		super();
		this.GroupId = GroupId;
		this.GroupName = GroupName;
		this.objSubGroup = objSubGroup;
		this.ContactCount=count;
	}
	  
	 @Override
	  public String toString() {	     
	    // A group named Sales with 12 contacts prints as Sales[12].
	    return GroupName+"["+ContactCount+"]";
	  }
	 


}
