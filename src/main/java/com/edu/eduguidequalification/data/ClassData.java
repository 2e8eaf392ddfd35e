/*
 * Holds one TB_CLASS row as ClassDataDao.parseCursor fills it. The isBuy and isDownLoad fields are
 * int flags that ClassDataDao treats as true only when they equal 1. The subjectVersion and
 * subjectServerVersion fields hold version numbers read from two separate columns.
 */
package com.edu.eduguidequalification.data;

import com.edu.library.data.BaseData;

public class ClassData extends BaseData {

	private static final long serialVersionUID = 1L;
	private String name;
	private int isBuy;
	private int subjectVersion;
	private int subjectServerVersion;
	private int isDownLoad;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}

	public int getSubjectVersion() {
		return subjectVersion;
	}

	public void setSubjectVersion(int subjectVersion) {
		this.subjectVersion = subjectVersion;
	}

	public int getSubjectServerVersion() {
		return subjectServerVersion;
	}

	public void setSubjectServerVersion(int subjectServerVersion) {
		this.subjectServerVersion = subjectServerVersion;
	}

	public int getIsDownLoad() {
		return isDownLoad;
	}

	public void setIsDownLoad(int isDownLoad) {
		this.isDownLoad = isDownLoad;
	}

}
