package com.edu.library.usercenter;

/**
 * The signed-in user as the user center knows it.
 */
public class UserData {
	/**
	 * 0 until setUserId is called.
	 */
	private int userId;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
