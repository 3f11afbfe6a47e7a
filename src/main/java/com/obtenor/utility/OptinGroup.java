package com.obtenor.utility;

import java.util.List;

/** One opt-in group or sub-group of the gateway's opt-in groups JSON. */
public class OptinGroup {
	private Integer GroupId;
	private String GroupName;
	private Integer ContactsCount;
	private List<OptinGroup> OptinSubGroups;

	public Integer getGroupId() {
		return GroupId;
	}

	public String getGroupName() {
		return GroupName;
	}

	public Integer getContactsCount() {
		return ContactsCount;
	}

	public List<OptinGroup> getOptinSubGroups() {
		return OptinSubGroups;
	}
}
