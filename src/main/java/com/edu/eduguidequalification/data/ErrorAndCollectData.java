/*
 * A plain row holder with a getter and a setter for each of its three columns, adding no logic to
 * BaseData.
 */
package com.edu.eduguidequalification.data;

import com.edu.library.data.BaseData;

/**
 * TB_ERROR_COLLECT 的一行：题目ID、类型（1错题，2收藏）、章节ID
 */
public class ErrorAndCollectData extends BaseData {

	private static final long serialVersionUID = 1L;
	private int subjectId;
	/**
	 * Uses the same codes as the type field and the deleteData calls in CollectOrErrorAcivity.
	 */
	private int type;
	private int chapterId;

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}
}
