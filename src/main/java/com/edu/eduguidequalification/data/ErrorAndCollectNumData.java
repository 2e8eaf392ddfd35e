/*
 * Serializable holder for one chapter's summary: its id, name and class id, a total count, and a
 * checkDel flag, exposed through plain getters and setters with no validation.
 */
package com.edu.eduguidequalification.data;

import java.io.Serializable;

public class ErrorAndCollectNumData implements Serializable {


    /**
     * Fixed at 1L, so serialized objects stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;
    private int chapterId;
    private int totalNum;
    private int classId;
    private String chapterName;

    /**
     * Defaults to false until setCheckDel is called.
     */
    private boolean checkDel;

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public boolean isCheckDel() {
        return checkDel;
    }

    public void setCheckDel(boolean checkDel) {
        this.checkDel = checkDel;
    }


}
