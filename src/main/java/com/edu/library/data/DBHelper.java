package com.edu.library.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper over the database file DBCopyUtil copied from the assets (version 1).
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public DBHelper(Context context, String name, CursorFactory factory) {
		// Opening sets the file's user_version to VERSION when they differ, and DBCopyUtil
		// compares that same header field with the asset's.
		super(context, name, factory, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 表结构随数据库文件一起拷贝，这里不建表
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 新版本的数据库由DBCopyUtil整体替换
	}
}
