package com.norrolix.manager.model;

/**
 * A time range picked in the time duration dialog: its begin and end.
 */
public class TimeDuration {
	private final DateTimeValue beginTime;
	private final DateTimeValue endTime;

	public TimeDuration(DateTimeValue beginTime, DateTimeValue endTime) {
		this.beginTime = beginTime;
		this.endTime = endTime;
	}

	public DateTimeValue getBeginTime() {
		return beginTime;
	}

	public DateTimeValue getEndTime() {
		return endTime;
	}
}
