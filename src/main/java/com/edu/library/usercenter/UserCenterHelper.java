package com.edu.library.usercenter;

import android.content.Context;

/**
 * Reads the signed-in user: the id "usid" the login keeps in the preferences file "value".
 */
public class UserCenterHelper {

	/** @return null when nobody is signed in or the id is not a number */
	public static UserData getUserInfo(Context context) {
		// A missing usid falls back to a value parseInt rejects, so the result is null.
		String usid = context.getSharedPreferences("value", Context.MODE_PRIVATE).getString("usid", "");
		try {
			UserData data = new UserData();
			data.setUserId(Integer.parseInt(usid));
			return data;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
