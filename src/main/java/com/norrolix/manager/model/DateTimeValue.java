package com.norrolix.manager.model;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * A date and a time of day (the date may be absent for a time of day only), written for SQL as
 * double-quoted fields: "yyyy-MM-dd" "HH:mm:ss", or "HH:mm:ss" without a date.
 */
public class DateTimeValue {
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

	private final LocalDate date;
	private final LocalTime time;

	public DateTimeValue(LocalDate date, LocalTime time) {
		this.date = date;
		this.time = time;
	}

	public String toSQLString() {
		String t = "\"" + TIME.format(time) + "\"";
		return date == null ? t : "\"" + DATE.format(date) + "\" " + t;
	}
}
