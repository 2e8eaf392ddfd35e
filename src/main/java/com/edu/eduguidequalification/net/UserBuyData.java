/*
 * Plain holder for two integers, an update count and a course id, each 0 until set.
 */
package com.edu.eduguidequalification.net;

public class UserBuyData {
	private int updatenum;
	private int course_id;
	
	public int getUpdatenum() {
		return updatenum;
	}
	public void setUpdatenum(int updatenum) {
		this.updatenum = updatenum;
	}
	public int getCourse_id() {
		return course_id;
	}
	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

}
