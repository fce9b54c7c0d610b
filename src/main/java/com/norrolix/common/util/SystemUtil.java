package com.norrolix.common.util;

import java.util.Locale;

/**
 * Tells which operating system the program runs on.
 */
public class SystemUtil {

	/** An operating system not recognised below. */
	public static final int OS_OTHER = 0;
	public static final int OS_WINDOWS = 1;
	public static final int OS_LINUX = 2;
	public static final int OS_MAC = 3;
	/** Any other Unix (Solaris, AIX, HP-UX, the BSDs). */
	public static final int OS_UNIX = 4;

	private SystemUtil() {
	}

	/** One of the OS_* constants, from the "os.name" system property. */
	public static int getOS() {
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (name.startsWith("windows")) {
			return OS_WINDOWS;
		}
		if (name.startsWith("linux")) {
			return OS_LINUX;
		}
		if (name.startsWith("mac")) {
			return OS_MAC;
		}
		if (name.contains("sunos") || name.contains("solaris") || name.contains("aix") || name.contains("hp-ux")
				|| name.contains("bsd")) {
			return OS_UNIX;
		}
		return OS_OTHER;
	}

	/** True on Linux, macOS and the other Unix systems. */
	public static boolean isUnix() {
		int os = getOS();
		return os == OS_LINUX || os == OS_MAC || os == OS_UNIX;
	}
}
