/*
 * Stand-in: a small Java replacement for the product's native ASM library binding.
 */
package com.norrolix.dmasm;

/**
 * A file or directory in an ASM disk group.
 */
public class ASMFile {

	private final String name;
	private final boolean dirFlag;
	private final long size;
	private final String modifyTime;

	ASMFile(String name, boolean dirFlag, long size, String modifyTime) {
		this.name = name;
		this.dirFlag = dirFlag;
		this.size = size;
		this.modifyTime = modifyTime;
	}

	/** The full path, "+GROUP/dir/name". */
	public String getName() {
		return name;
	}

	public boolean isDir_flag() {
		return dirFlag;
	}

	/** Size in bytes (0 for a directory). */
	public long getSize() {
		return size;
	}

	/** Last modification, "yyyy-MM-dd HH:mm:ss". */
	public String getModifyTime() {
		return modifyTime;
	}
}
