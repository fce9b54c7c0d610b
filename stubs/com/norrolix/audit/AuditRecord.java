/*
 * Stand-in: a small Java replacement for the product's native audit library binding.
 */
package com.norrolix.audit;

/**
 * One audit record read from an audit log file by AuditDll. Ids are -1 when absent; the success
 * flag is 0 for a failed operation and 1 for a successful one.
 */
public class AuditRecord {

	private final long hpcSeqNo;
	private final int userId;
	private final String userName;
	private final int roleId;
	private final String roleName;
	private final String ip;
	private final String mac;
	private final int schId;
	private final String schName;
	private final int objId;
	private final String objName;
	private final int optType;
	private final int succFlag;
	private final String statement;
	private final String desc;
	private final String time;
	private final String bindInfo;

	AuditRecord(long hpcSeqNo, int userId, String userName, int roleId, String roleName, String ip, String mac,
			int schId, String schName, int objId, String objName, int optType, int succFlag, String statement,
			String desc, String time, String bindInfo) {
		this.hpcSeqNo = hpcSeqNo;
		this.userId = userId;
		this.userName = userName;
		this.roleId = roleId;
		this.roleName = roleName;
		this.ip = ip;
		this.mac = mac;
		this.schId = schId;
		this.schName = schName;
		this.objId = objId;
		this.objName = objName;
		this.optType = optType;
		this.succFlag = succFlag;
		this.statement = statement;
		this.desc = desc;
		this.time = time;
		this.bindInfo = bindInfo;
	}

	public long getHpcSeqNo() {
		return hpcSeqNo;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getIp() {
		return ip;
	}

	public String getMac() {
		return mac;
	}

	public int getSchId() {
		return schId;
	}

	public String getSchName() {
		return schName;
	}

	public int getObjId() {
		return objId;
	}

	public String getObjName() {
		return objName;
	}

	public int getOptType() {
		return optType;
	}

	public int getSuccFlag() {
		return succFlag;
	}

	public String getStatement() {
		return statement;
	}

	public String getDesc() {
		return desc;
	}

	public String getTime() {
		return time;
	}

	public String getBindInfo() {
		return bindInfo;
	}
}
