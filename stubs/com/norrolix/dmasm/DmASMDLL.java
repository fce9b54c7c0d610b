/*
 * Stand-in: a small Java replacement for the product's native ASM (automatic storage
 * management) client library. Instead of reaching an ASM server it serves the disk groups from
 * a local folder: the system property "analyzer.asm.root" names it (default: "asm" in the
 * ".analyzer" folder of the user's home). Each subfolder is a disk group; the ASM path
 * "+GROUP/dir/AUDIT_1.log" is the file GROUP/dir/AUDIT_1.log below that folder. The user, the
 * password, the host and the port of asm_connect are not checked.
 */
package com.norrolix.dmasm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * An ASM client connection and the listing of disk groups and their files.
 */
public class DmASMDLL {

	private boolean initialized;
	private boolean allocated;
	private File root;

	/** The ASM folder named by the setting. */
	private static File getRootFolder() {
		String defaultRoot = System.getProperty("user.home") + File.separator + ".analyzer" + File.separator + "asm";
		return new File(System.getProperty("analyzer.asm.root", defaultRoot));
	}

	/** The local file of an ASM path "+GROUP[/dir...]"; IllegalArgumentException for other paths. */
	public static File toLocalFile(String asmPath) {
		if (asmPath == null || !asmPath.startsWith("+") || asmPath.length() < 2) {
			throw new IllegalArgumentException("Not an ASM path: " + asmPath);
		}
		File file = getRootFolder();
		for (String part : asmPath.substring(1).split("/")) {
			if (part.isEmpty()) {
				continue;
			}
			if (part.equals(".") || part.equals("..")) {
				throw new IllegalArgumentException("Not an ASM path: " + asmPath);
			}
			file = new File(file, part);
		}
		return file;
	}

	public void asm_sys_init() {
		initialized = true;
	}

	public void asm_alloc_con() {
		if (!initialized) {
			throw new IllegalStateException("ASM is not initialized");
		}
		allocated = true;
	}

	/** Connects to the ASM folder; fails when the folder does not exist. */
	public void asm_connect(String user, String password, String host, int port) {
		if (!allocated) {
			throw new IllegalStateException("No ASM connection allocated");
		}
		File folder = getRootFolder();
		if (!folder.isDirectory()) {
			throw new IllegalStateException("Cannot reach ASM at " + host + ":" + port + ": no ASM folder " + folder);
		}
		root = folder;
	}

	public void asm_close_con() {
		root = null;
		allocated = false;
	}

	public void asm_sys_deinit() {
		root = null;
		allocated = false;
		initialized = false;
	}

	/** The disk groups, by name. */
	public static List<ASMDiskGroup> getRootDir(DmASMDLL asm) {
		List<ASMDiskGroup> groups = new ArrayList<ASMDiskGroup>();
		for (File dir : list(asm.connectedRoot())) {
			if (dir.isDirectory()) {
				groups.add(new ASMDiskGroup("+" + dir.getName()));
			}
		}
		return groups;
	}

	/** The files and directories in the ASM directory "+GROUP" or "+GROUP/dir", by name. */
	public static List<ASMFile> getAsmFiles(DmASMDLL asm, String path) {
		asm.connectedRoot();
		File dir = toLocalFile(path);
		if (!dir.isDirectory()) {
			throw new IllegalArgumentException("No ASM directory " + path);
		}
		StringBuilder prefix = new StringBuilder("+");
		for (String part : path.substring(1).split("/")) {
			if (!part.isEmpty()) {
				prefix.append(part).append('/');
			}
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<ASMFile> files = new ArrayList<ASMFile>();
		for (File file : list(dir)) {
			boolean isDir = file.isDirectory();
			files.add(new ASMFile(prefix + file.getName(), isDir, isDir ? 0 : file.length(),
					format.format(new Date(file.lastModified()))));
		}
		return files;
	}

	private File connectedRoot() {
		if (root == null) {
			throw new IllegalStateException("Not connected to ASM");
		}
		return root;
	}

	private static File[] list(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IllegalStateException("Cannot list " + dir);
		}
		Arrays.sort(files);
		return files;
	}
}
