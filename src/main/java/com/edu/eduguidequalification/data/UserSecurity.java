/*
 * Serializable data holder built on BaseData, with a pass question id and title as text and an
 * integer question type; it has only getters and setters.
 */
package com.edu.eduguidequalification.data;

import com.edu.library.data.BaseData;

public class UserSecurity extends BaseData{

	private static final long serialVersionUID = 1L;
	private String passQid,passTitle;
	private int quesType;
	public String getPassQid() {
		return passQid;
	}
	public void setPassQid(String passQid) {
		this.passQid = passQid;
	}
	public String getPassTitle() {
		return passTitle;
	}
	public void setPassTitle(String passTitle) {
		this.passTitle = passTitle;
	}
	public int getQuesType() {
		return quesType;
	}
	public void setQuesType(int quesType) {
		this.quesType = quesType;
	}
	
	
}
