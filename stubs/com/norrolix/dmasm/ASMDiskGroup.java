/*
 * Stand-in: a small Java replacement for the product's native ASM library binding.
 */
package com.norrolix.dmasm;

/**
 * An ASM disk group (a subfolder of the ASM folder that DmASMDLL serves).
 */
public class ASMDiskGroup {

	private final String groupName;

	ASMDiskGroup(String groupName) {
		this.groupName = groupName;
	}

	/** The group's path, "+NAME". */
	public String getGroupName() {
		return groupName;
	}
}
