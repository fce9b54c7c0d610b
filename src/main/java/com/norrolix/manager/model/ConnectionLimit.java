package com.norrolix.manager.model;

/**
 * One connection limit of an audit rule: a client IP address, or a date-time range (start, end).
 */
public class ConnectionLimit {
	private String ip;
	private String dt_start;
	private String dt_end;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDt_start() {
		return dt_start;
	}

	public void setDt_start(String dt_start) {
		this.dt_start = dt_start;
	}

	public String getDt_end() {
		return dt_end;
	}

	public void setDt_end(String dt_end) {
		this.dt_end = dt_end;
	}
}
