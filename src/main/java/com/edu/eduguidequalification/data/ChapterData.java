/*
 * Holds one TB_CHAPTER row as ChapterDataDao.parseCursor reads it and as its insert methods write
 * it; the local row id comes from BaseData.
 */
package com.edu.eduguidequalification.data;

import com.edu.library.data.BaseData;

public class ChapterData extends BaseData {

	private static final long serialVersionUID = 1L;
	private String chapterName;
	/**
	 * Matches the ID of a TB_CLASS row, and ChapterDataDao selects chapters by it.
	 */
	private int classId;
	private int subjectCount;
	private int doneGount;
	
	/**
	 * Key for ChapterDataDao's lookups and updates, kept separate from the local id.
	 */
	private int SERVER_ID;

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getSubjectCount() {
		return subjectCount;
	}

	public void setSubjectCount(int subjectCount) {
		this.subjectCount = subjectCount;
	}

	public int getDoneGount() {
		return doneGount;
	}

	public void setDoneGount(int doneGount) {
		this.doneGount = doneGount;
	}

	public int getSERVER_ID() {
		return SERVER_ID;
	}

	public void setSERVER_ID(int sERVER_ID) {
		SERVER_ID = sERVER_ID;
	}
}
