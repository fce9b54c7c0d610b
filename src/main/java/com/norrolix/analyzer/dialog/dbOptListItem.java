/*
 * Holds a group name together with a DBOpt through plain getters and setters, with no other logic.
 */
package com.norrolix.analyzer.dialog;

class dbOptListItem {
	private String groupName;
	private DBOpt opt;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public DBOpt getDBOpt() {
		return this.opt;
	}

	public void setDBOpt(DBOpt op) {
		this.opt = op;
	}
}
