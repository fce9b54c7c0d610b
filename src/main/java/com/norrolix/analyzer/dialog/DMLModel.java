/*
 * Holds a schema name, an object name and a list of operations for one DMLTableViewer row, and
 * formats them as strings.
 */
package com.norrolix.analyzer.dialog;

import java.util.List;

class DMLModel {

	private String				schName;
	private String				objName;

	private List<dbOptListItem>	optList;

	public String getSchName() {
		return schName;
	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public List<dbOptListItem> getOptList() {
		return optList;
	}

	public void setOptList(List<dbOptListItem> optList) {
		this.optList = optList;
	}

	/**
	 * Joins each item's getDBOpt().getOptStr() with '#' and drops the trailing separator, so
	 * operations a and b give "a#b" and an empty list gives "". optList must be set first, since a
	 * null list throws.
	 */
	public String getOptStr() {
		StringBuilder str = new StringBuilder();
		for (dbOptListItem opt : optList) {
			str.append(opt.getDBOpt().getOptStr());
			str.append("#");
		}
		if (optList.size() != 0) {
			str.deleteCharAt(str.length() - 1);
		}
		return str.toString();
	}

	// 获得"模式名&对象名&操作1#操作2"
	public String getFullOptStr() {
		// With schema S, object T and operations a and b the result is "S&T&a#b"; a null name is
		// appended as the text null.
		StringBuilder str = new StringBuilder();
		str.append(schName);
		str.append("&");
		str.append(objName);
		str.append("&");
		str.append(getOptStr());
		return str.toString();
	}
}
