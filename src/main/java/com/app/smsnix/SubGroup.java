package com.app.smsnix;

import com.obtenor.utility.OptinGroup;

import java.util.List;

class SubGroup {
	int SubGroupId;
	String SubGroupName;
	int ContactCount;
	List<OptinGroup> objSubGroup;

	public SubGroup(int SubGroupId, String SubGroupName,int count, List<OptinGroup> objSubGroup) {
		super();
		this.SubGroupId = SubGroupId;
		this.SubGroupName = SubGroupName;
		this.objSubGroup = objSubGroup;
		this.ContactCount = count;
	}

	// Make sure you have this toString with the name of the variable you want
	// to show
	@Override
	public String toString() {
		return this.SubGroupName+"["+ContactCount+"]";
	}
}
