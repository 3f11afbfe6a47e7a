package com.obtenor.utility;

import java.util.List;

/** The gateway's opt-in groups JSON. */
public class AllOptInGroups {
	private List<OptinGroup> OptinGroups;

	public List<OptinGroup> getOptinGroups() {
		return OptinGroups;
	}
}
