/*
 * A plain data holder for one exam-list entry, with getters and setters and no other logic.
 */
package com.edu.eduguidequalification.data;

/**
 * 模拟考试列表的一项：试卷名称和编号
 */
public class TestListData {
	private String name;
	private int testNo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTestNo() {
		return testNo;
	}

	public void setTestNo(int testNo) {
		this.testNo = testNo;
	}
}
