package com.norrolix.analyzer.dialog;

/**
 * An audit operation: its name, code and WHENEVER setting (ALL, SUCCESSFUL or FAIL).
 */
class DBOpt {
	private String name;
	private Integer code;
	private String whenever;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getWhenever() {
		return whenever;
	}

	public void setWhenever(String whenever) {
		this.whenever = whenever;
	}

	/** The stored form "code-whenever", read back by splitting on "-". */
	public String getOptStr() {
		return code + "-" + whenever;
	}
}
