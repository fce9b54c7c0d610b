/*
 * Stand-in: a small Java replacement for the product's native audit library binding.
 * See AuditDll for the rule string formats.
 */
package com.norrolix.audit;

/**
 * An audit rule: the conditions an audit record must meet to be kept by the analysis.
 * String conditions are stored as the rule dialog writes them (see AuditDll); an empty string
 * means "no condition".
 */
public class AuditRule {

	private String name = "";
	private int interval;
	private int times;
	private int userType;
	private int ipType;
	private int dtType;
	private String userStr = "";
	private String optStr = "";
	private String allowIpStr = "";
	private String allowDtStr = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Length of the time window in seconds (0: none). */
	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/** Least number of a user's matching records within the interval (0: none). */
	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	/** 0: only the listed users; otherwise all but the listed users. */
	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/** 0: only the listed IPs; otherwise all but the listed IPs. */
	public int getIpType() {
		return ipType;
	}

	public void setIpType(int ipType) {
		this.ipType = ipType;
	}

	/** 0: only within the listed time ranges; otherwise outside all of them. */
	public int getDtType() {
		return dtType;
	}

	public void setDtType(int dtType) {
		this.dtType = dtType;
	}

	/** "U1|U2". */
	public String getUserStr() {
		return userStr;
	}

	public void setUserStr(String userStr) {
		this.userStr = userStr;
	}

	/** "&&code-WHENEVER|schema&object&code-WHENEVER#code-WHENEVER|...". */
	public String getOptStr() {
		return optStr;
	}

	public void setOptStr(String optStr) {
		this.optStr = optStr;
	}

	/** "ip1|ip2". */
	public String getAllowIpStr() {
		return allowIpStr;
	}

	public void setAllowIpStr(String allowIpStr) {
		this.allowIpStr = allowIpStr;
	}

	/** "date1&time1&date2&time2|...". */
	public String getAllowDtStr() {
		return allowDtStr;
	}

	public void setAllowDtStr(String allowDtStr) {
		this.allowDtStr = allowDtStr;
	}

	/** The rule's name. */
	@Override
	public String toString() {
		return name;
	}
}
