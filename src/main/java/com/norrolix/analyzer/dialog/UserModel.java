package com.norrolix.analyzer.dialog;

/**
 * A database user in the rule dialog's user tables, with its check state.
 */
class UserModel {
	private boolean select;
	private String userName;
	private int userType;

	public UserModel() {
	}

	public UserModel(String userName) {
		this.userName = userName;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
