/*
 * Stand-in: a small Java replacement for the product's native audit analysis library. It reads
 * audit log files in the plain text format below, applies audit rules to their records, keeps
 * the matching records in memory and hands them out page by page.
 *
 * AUDIT LOG FILE FORMAT
 *
 * A text file, UTF-8 when the database's unicode flag is 1, else ISO-8859-1. Fields are
 * separated by one TAB. Inside a field a backslash escapes: "\t" TAB, "\n" line feed, "\r"
 * carriage return, "\\" backslash; a backslash before any other character stands for that
 * character. Line breaks are LF or CR LF.
 *
 * Line 1, the header:  AUDIT_LOG <TAB> database name <TAB> magic number
 *   The database name must equal the analysed database's name (case-sensitive) and the magic
 *   number its magic number.
 * Every further non-empty line is one audit record of 17 fields, in the record table's order:
 *    1 hpcSeqNo   sequence number (long)
 *    2 userId     int, -1 for none
 *    3 userName
 *    4 roleId     int, -1 for none
 *    5 roleName
 *    6 ip         client address
 *    7 mac        client MAC address
 *    8 schId      int, -1 for none
 *    9 schName    schema name
 *   10 objId      int, -1 for none
 *   11 objName    object name
 *   12 optType    operation code (the server's audit operation codes)
 *   13 succFlag   1 success, 0 failure
 *   14 statement  SQL text
 *   15 desc       description
 *   16 time       yyyy-MM-dd HH:mm:ss, optionally with a fraction (.SSS)
 *   17 bindInfo   bind values, NULL for none
 *
 * Example (-> stands for a TAB):
 *   AUDIT_LOG->analyzer->1375601221
 *   1->50331649->SYSDBA->-1->->127.0.0.1->00:16:3e:00:00:01->-1->->-1->->201->1->CONNECT->login->2024-03-01 09:00:00->NULL
 *   2->50331649->SYSDBA->-1->->127.0.0.1->00:16:3e:00:00:01->150->SALES->1201->ORDERS->303->0->UPDATE "SALES"."ORDERS" SET "AMOUNT" = ?\nWHERE "ORDER_ID" = ?->no privilege->2024-03-01 09:00:05->1: 12.5, 2: 3
 *
 * Paths beginning with '+' (such as "+DATA/audit/AUDIT_1.log") are ASM paths, read from the
 * local ASM folder that DmASMDLL serves.
 *
 * RULES
 *
 * A record is kept when it matches any of the rules. A rule matches a record when all of its
 * conditions hold; an empty condition string holds for every record:
 *   users   "U1|U2": with userType 0 the record's user name is listed, otherwise it is not.
 *   IPs     "ip1|ip2": with ipType 0 the record's ip is listed, otherwise it is not.
 *   times   "date1&time1&date2&time2|...": with dtType 0 the record's time lies in one of the
 *           ranges (ends included), otherwise in none. Dates yyyy-MM-dd, times HH:mm[:ss].
 *   operations "item|item": the record matches one item. An item "&&code-WHENEVER" matches the
 *           operation code; "schema&object&code-WHENEVER#code-WHENEVER" matches the operation
 *           code on that schema and object. WHENEVER is ALL, SUCCESSFUL (succFlag not 0) or
 *           FAIL (succFlag 0).
 *   interval and times (both above 0): of the records matching the other conditions, only those
 *           are kept that, with records of the same user name, make at least "times" records
 *           within "interval" seconds.
 */
package com.norrolix.audit;

import com.norrolix.dmasm.DmASMDLL;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Audit analysis over audit log files (see the top comment for the file format and the rules).
 * One analysis at a time: begin keeps the matching records, get_records pages them, end forgets
 * them.
 */
public class AuditDll {

	private static final int EC_OK = 0;
	/** A rule string that cannot be read (reported as a general analysis failure). */
	private static final int EC_INVALID_RULE = -1;
	private static final int EC_INVALID_FILE_PATH = -2191;
	private static final int EC_READ_FAIL = -5307;
	private static final int EC_INVALID_AUD_FILE = -5308;

	private static final String HEADER_TAG = "AUDIT_LOG";
	private static final int FIELD_COUNT = 17;

	private static final DateTimeFormatter DATE_TIME = new DateTimeFormatterBuilder()
			.appendPattern("uuuu-M-d H:mm")
			.optionalStart().appendPattern(":ss")
			.optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
			.optionalEnd()
			.toFormatter();

	/** The records kept by the last successful analysis, in file and line order. */
	private static List<AuditRecord> keptRecords = new ArrayList<AuditRecord>();

	private AuditDll() {
	}

	/**
	 * Reads the files, applies the rules and keeps the matching records. Returns 0, -2191 for a
	 * missing path, -5307 for an unreadable file, -5308 for a file that is no audit log of this
	 * database and magic number, -1 for an unreadable rule. On failure no records are kept.
	 */
	public static synchronized int dll_audit_ananyze_begin(byte[] dbName, int dbNameLen, int sguid, String[] files,
			AuditRule[] rules, int uflag) {
		keptRecords = new ArrayList<AuditRecord>();
		String database = new String(dbName, 0, dbNameLen);
		Charset charset = uflag == 1 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;

		List<File> localFiles = new ArrayList<File>();
		for (String path : files) {
			File file = toLocalFile(path);
			if (file == null || !file.exists()) {
				return EC_INVALID_FILE_PATH;
			}
			if (!file.isFile() || !file.canRead()) {
				return EC_READ_FAIL;
			}
			localFiles.add(file);
		}

		List<Rule> ruleList = new ArrayList<Rule>();
		try {
			for (AuditRule rule : rules) {
				ruleList.add(new Rule(rule));
			}
		} catch (RuntimeException e) {
			return EC_INVALID_RULE;
		}

		List<Entry> entries = new ArrayList<Entry>();
		for (File file : localFiles) {
			int ret = readFile(file, charset, database, sguid, entries);
			if (ret != EC_OK) {
				return ret;
			}
		}

		boolean[] kept = new boolean[entries.size()];
		for (Rule rule : ruleList) {
			rule.mark(entries, kept);
		}
		List<AuditRecord> result = new ArrayList<AuditRecord>();
		for (int i = 0; i < kept.length; i++) {
			if (kept[i]) {
				result.add(entries.get(i).record);
			}
		}
		keptRecords = result;
		return EC_OK;
	}

	/** Page "page" (from 1) of the kept records, pageSize a page; empty past the end. */
	public static synchronized AuditRecord[] dll_audit_get_records(int page, int pageSize) {
		if (page < 1 || pageSize < 1) {
			return new AuditRecord[0];
		}
		long from = (long) (page - 1) * pageSize;
		if (from >= keptRecords.size()) {
			return new AuditRecord[0];
		}
		int to = (int) Math.min(keptRecords.size(), from + pageSize);
		return keptRecords.subList((int) from, to).toArray(new AuditRecord[0]);
	}

	/** Forgets the kept records. */
	public static synchronized void dll_audit_ananyze_end() {
		keptRecords = new ArrayList<AuditRecord>();
	}

	private static File toLocalFile(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		if (path.startsWith("+")) {
			try {
				return DmASMDLL.toLocalFile(path);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return new File(path);
	}

	/** Appends the file's records to entries; returns 0 or an error code. */
	private static int readFile(File file, Charset charset, String database, int magic, List<Entry> entries) {
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), charset)) {
			String header = reader.readLine();
			if (header == null) {
				return EC_INVALID_AUD_FILE;
			}
			if (header.startsWith("\uFEFF")) {
				header = header.substring(1);
			}
			String[] head = splitLine(header);
			if (head.length != 3 || !HEADER_TAG.equals(head[0]) || !database.equals(head[1])
					|| !isNumber(head[2], magic)) {
				return EC_INVALID_AUD_FILE;
			}
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty()) {
					continue;
				}
				Entry entry = parseRecord(line);
				if (entry == null) {
					return EC_INVALID_AUD_FILE;
				}
				entries.add(entry);
			}
			return EC_OK;
		} catch (IOException e) {
			return EC_READ_FAIL;
		}
	}

	private static boolean isNumber(String text, int number) {
		try {
			return Integer.parseInt(text.trim()) == number;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The record of one line, or null when the line is no valid record. */
	private static Entry parseRecord(String line) {
		String[] f = splitLine(line);
		if (f.length != FIELD_COUNT) {
			return null;
		}
		try {
			AuditRecord record = new AuditRecord(Long.parseLong(f[0].trim()), Integer.parseInt(f[1].trim()), f[2],
					Integer.parseInt(f[3].trim()), f[4], f[5], f[6], Integer.parseInt(f[7].trim()), f[8],
					Integer.parseInt(f[9].trim()), f[10], Integer.parseInt(f[11].trim()),
					Integer.parseInt(f[12].trim()), f[13], f[14], f[15], f[16]);
			return new Entry(record, parseTime(f[15]));
		} catch (NumberFormatException | DateTimeParseException e) {
			return null;
		}
	}

	/** Splits at TABs and undoes the backslash escapes of each field. */
	private static String[] splitLine(String line) {
		String[] fields = line.split("\t", -1);
		for (int i = 0; i < fields.length; i++) {
			fields[i] = unescape(fields[i]);
		}
		return fields;
	}

	private static String unescape(String value) {
		if (value.indexOf('\\') < 0) {
			return value;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(++i);
				switch (next) {
				case 't':
					sb.append('\t');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				default:
					sb.append(next);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static long parseTime(String text) {
		return LocalDateTime.parse(text.trim(), DATE_TIME).toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	/** A record with its time in milliseconds. */
	private static final class Entry {
		final AuditRecord record;
		final long time;

		Entry(AuditRecord record, long time) {
			this.record = record;
			this.time = time;
		}
	}

	/** One operation item: a code and when it applies, on any or on one schema object. */
	private static final class Operation {
		final String schema;
		final String object;
		final int code;
		final String whenever;

		Operation(String schema, String object, String codeWhenever) {
			String[] parts = codeWhenever.split("-", 2);
			if (parts.length != 2) {
				throw new IllegalArgumentException("Not code-WHENEVER: " + codeWhenever);
			}
			this.schema = schema;
			this.object = object;
			this.code = Integer.parseInt(parts[0].trim());
			this.whenever = parts[1].trim().toUpperCase();
			if (!whenever.equals("ALL") && !whenever.equals("SUCCESSFUL") && !whenever.equals("FAIL")) {
				throw new IllegalArgumentException("Unknown WHENEVER: " + parts[1]);
			}
		}

		boolean matches(AuditRecord r) {
			if (r.getOptType() != code) {
				return false;
			}
			if (schema != null && (!schema.equals(r.getSchName()) || !object.equals(r.getObjName()))) {
				return false;
			}
			if (whenever.equals("SUCCESSFUL")) {
				return r.getSuccFlag() != 0;
			}
			if (whenever.equals("FAIL")) {
				return r.getSuccFlag() == 0;
			}
			return true;
		}
	}

	/** An AuditRule read into its conditions. */
	private static final class Rule {
		final Set<String> users;
		final boolean usersAllowed;
		final Set<String> ips;
		final boolean ipsAllowed;
		final List<long[]> ranges = new ArrayList<long[]>();
		final boolean rangesAllowed;
		final List<Operation> operations = new ArrayList<Operation>();
		final int interval;
		final int times;

		Rule(AuditRule rule) {
			users = items(rule.getUserStr());
			usersAllowed = rule.getUserType() == 0;
			ips = items(rule.getAllowIpStr());
			ipsAllowed = rule.getIpType() == 0;
			rangesAllowed = rule.getDtType() == 0;
			for (String range : items(rule.getAllowDtStr())) {
				String[] f = range.split("&", -1);
				if (f.length != 4) {
					throw new IllegalArgumentException("Not date&time&date&time: " + range);
				}
				ranges.add(new long[] { parseTime(f[0].trim() + " " + f[1].trim()),
						parseTime(f[2].trim() + " " + f[3].trim()) });
			}
			for (String item : items(rule.getOptStr())) {
				if (item.startsWith("&")) {
					operations.add(new Operation(null, null, item.substring(item.lastIndexOf('&') + 1)));
				} else {
					String[] f = item.split("&", 3);
					if (f.length != 3) {
						throw new IllegalArgumentException("Not schema&object&operations: " + item);
					}
					for (String op : f[2].split("#")) {
						operations.add(new Operation(f[0], f[1], op));
					}
				}
			}
			interval = rule.getInterval();
			times = rule.getTimes();
		}

		/** The non-empty "|"-separated items, trimmed, in order. */
		private static Set<String> items(String str) {
			Set<String> items = new LinkedHashSet<String>();
			if (str != null) {
				for (String item : str.split("\\|")) {
					if (!item.trim().isEmpty()) {
						items.add(item.trim());
					}
				}
			}
			return items;
		}

		boolean matches(Entry e) {
			AuditRecord r = e.record;
			if (!users.isEmpty() && users.contains(r.getUserName()) != usersAllowed) {
				return false;
			}
			if (!ips.isEmpty() && ips.contains(r.getIp()) != ipsAllowed) {
				return false;
			}
			if (!ranges.isEmpty()) {
				boolean inRange = false;
				for (long[] range : ranges) {
					if (e.time >= range[0] && e.time <= range[1]) {
						inRange = true;
						break;
					}
				}
				if (inRange != rangesAllowed) {
					return false;
				}
			}
			if (!operations.isEmpty()) {
				for (Operation op : operations) {
					if (op.matches(r)) {
						return true;
					}
				}
				return false;
			}
			return true;
		}

		/** Sets kept[i] for each entry this rule keeps. */
		void mark(List<Entry> entries, boolean[] kept) {
			boolean frequency = interval > 0 && times > 0;
			Map<String, List<Integer>> byUser = new HashMap<String, List<Integer>>();
			for (int i = 0; i < entries.size(); i++) {
				if (!matches(entries.get(i))) {
					continue;
				}
				if (!frequency) {
					kept[i] = true;
				} else {
					byUser.computeIfAbsent(entries.get(i).record.getUserName(), k -> new ArrayList<Integer>()).add(i);
				}
			}
			long window = interval * 1000L;
			for (List<Integer> list : byUser.values()) {
				Integer[] idx = list.toArray(new Integer[0]);
				Arrays.sort(idx, (a, b) -> Long.compare(entries.get(a).time, entries.get(b).time));
				// For each start, the records up to start + interval form a window; a window of at
				// least "times" records keeps all of them.
				int end = 0;
				int markedTo = -1;
				for (int start = 0; start < idx.length; start++) {
					if (end < start) {
						end = start;
					}
					while (end + 1 < idx.length && entries.get(idx[end + 1]).time - entries.get(idx[start]).time <= window) {
						end++;
					}
					if (end - start + 1 >= times) {
						for (int k = Math.max(start, markedTo + 1); k <= end; k++) {
							kept[idx[k]] = true;
						}
						markedTo = end;
					}
				}
			}
		}
	}
}
