/*
 * Resets a database: the app's copy is deleted by name, then DBCopyUtil's checkDBVersion runs for
 * the same name.
 */
package com.edu.eduguidequalification.conmmon;

import android.content.Context;

import com.edu.library.util.DBCopyUtil;

/**
 * 还原数据库：删除本地数据库，重新拷贝assets中的数据库
 */
public class DBCopyUtils {
	private Context mContext;

	public DBCopyUtils(Context context) {
		mContext = context;
	}

	public void checkDBVersion(String dbName) {
		mContext.deleteDatabase(dbName);
		new DBCopyUtil(mContext).checkDBVersion(dbName);
	}
}
