/*
 * Reads TB_CLASS and turns its rows into ClassData through parseCursor. Each query method opens
 * its own DBHelper connection and closes it with closeDb in finally. updateDoneCounts refreshes
 * progress: it walks all classes and, for downloaded ones, hands its open connection to
 * ChapterDataDao, so chapter and subject counts are recomputed in one session. The two purchase
 * checks read only the flag columns they need and report false for unknown IDs or on error.
 */
package com.edu.eduguidequalification.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.edu.eduguidequalification.constant.Constants;
import com.edu.library.data.BaseDataDao;
import com.edu.library.data.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作 基础练习班级 表
 * 
 */
public class ClassDataDao extends BaseDataDao<ClassData> {

	/* database */
	/** 名称 */
	public static final String NAME = "NAME";
	/** 班级的购买状态 */
	public static final String IS_BUY = "IS_BUY";
	/** 本地的版本 */
	public static final String SUBJECT_VERSION = "SUBJECT_VERSION";
	/** 服务端的版本 */
	public static final String SUBJECT_SERVER_VERSION = "SUBJECT_SERVER_VERION";
	/** 是否下载了 */
	public static final String DOWNLOAD = "DOWNLOAD";

	/**
	 * Lazily created shared instance that keeps the first caller's Context.
	 */
	private static ClassDataDao instance = null;

	protected ClassDataDao(Context context, String dbName) {
		super(context, dbName);
	}

	@Override
	public void setTableName() {
		TABLE_NAME = "TB_CLASS";
	}

	public static ClassDataDao getInstance(Context context) {
		if (instance == null) {
			instance = new ClassDataDao(context, Constants.DATABASE_NAME);
		}
		return instance;
	}

	public void updateDoneCounts() {
		ClassData mData;
		// Uses a local connection rather than the mDb field and passes it down to ChapterDataDao,
		// which leaves it open; it is closed here once every class is processed.
		DBHelper mDbHelper = new DBHelper(mContext, dbName, null);
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
		Cursor curs = null;
		try {
			String sql = "SELECT * FROM " + TABLE_NAME;
			Log.d("BaseDataDao", "sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			if (curs == null || curs.getCount() == 0) {
				return;
			}
			while (curs.moveToNext()) {
				mData = parseCursor(curs);
				// Only rows with DOWNLOAD equal to 1 are refreshed; the class's local ID is the
				// CLASS_ID that ChapterDataDao matches chapters against.
				if (mData.getIsDownLoad() == 1) {

					ChapterDataDao.getInstance(mContext).updateDoneCounts(mData.getId(),mDb);
				}
				Log.i("BaseDataDao", "data:" + mData);
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}
	}

	/**
	 * 判断是否已经在购买了
	 * 
	 * @param id
	 *            class 表里面的id
	 * @return
	 */
	public boolean isBuyById(int id) {
		// Parses just ID and IS_BUY instead of the whole row.
		Cursor curs = null;
		ClassData data = null;
		try {
			DBHelper mDbHelper = new DBHelper(mContext, dbName, null);
			mDb = mDbHelper.getWritableDatabase();
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE ID = "
					+ id;
			Log.d("BaseDataDao", "sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			// Returning here still runs finally, so the connection is closed.
			if (curs == null || curs.getCount() == 0) {
				return false;
			}
			curs.moveToFirst();
			data = new ClassData();
			int idIndex = 0;
			int isBuyIndex = 0;
			idIndex = curs.getColumnIndex(ID);
			isBuyIndex = curs.getColumnIndex(IS_BUY);
			data.setId(curs.getInt(idIndex));
			data.setIsBuy(curs.getInt(isBuyIndex));
			Log.i("BaseDataDao", "data:" + data);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}

		// True only when IS_BUY equals 1; a missing row, an exception or any other value, such as
		// 0, gives false.
		if (data != null && data.getIsBuy() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否已经在购买并下载了
	 * 
	 * @param id
	 *            class 表里面的id
	 * @return
	 */
	public boolean isBuyAndDownLoadById(int id) {
		Cursor curs = null;
		ClassData data = null;
		try {
			DBHelper mDbHelper = new DBHelper(mContext, dbName, null);
			mDb = mDbHelper.getWritableDatabase();
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE ID = "
					+ id;
			Log.d("BaseDataDao", "sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			if (curs == null || curs.getCount() == 0) {
				return false;
			}
			curs.moveToFirst();
			data = new ClassData();
			int idIndex = 0;
			int isBuyIndex = 0;
			int isDownLoadIndex = 0;
			idIndex = curs.getColumnIndex(ID);
			isBuyIndex = curs.getColumnIndex(IS_BUY);
			isDownLoadIndex = curs.getColumnIndex(DOWNLOAD);
			data.setId(curs.getInt(idIndex));
			data.setIsBuy(curs.getInt(isBuyIndex));
			data.setIsDownLoad(curs.getInt(isDownLoadIndex));
			Log.i("BaseDataDao", "data:" + data);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}
		// Both flags must be 1: a class that is bought but not downloaded (IS_BUY 1, DOWNLOAD 0)
		// gives false, as does an unknown ID.
		if (null != data && data.getIsBuy() == 1 && data.getIsDownLoad() == 1) {
			return true;
		}
		return false;
	}
	
	public List<ClassData> getDatas() {
		List<ClassData> mDataLists = null;
		Cursor curs = null;
		try {
			DBHelper mDbHelper = new DBHelper(mContext, dbName, null);
			mDb = mDbHelper.getWritableDatabase();
			String sql = "SELECT * FROM " + TABLE_NAME;
			Log.d("BaseDataDao", "sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			if (curs == null || curs.getCount() == 0) {
				// Returns null rather than an empty list when the table is empty.
				return mDataLists;
			}

			mDataLists = new ArrayList<ClassData>();
			while (curs.moveToNext()) {
				ClassData mInfo = parseCursor(curs);
				mDataLists.add(mInfo);
				Log.i("BaseDataDao", "data:" + mInfo);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}

		return mDataLists;
	}

	@Override
	public ClassData parseCursor(Cursor curs) {
		ClassData data = new ClassData();
		int idIndex = 0;
		int nameIndex = 0;
		int isBuyIndex = 0;
		int subjectVersionIndex = 0;
		int subjectServerVersionIndex = 0;
		int isDownLoadIndex = 0;

		idIndex = curs.getColumnIndex(ID);
		nameIndex = curs.getColumnIndex(NAME);
		isBuyIndex = curs.getColumnIndex(IS_BUY);
		subjectVersionIndex = curs.getColumnIndex(SUBJECT_VERSION);
		// The column looked up is the constant's string value, not its Java name, so the table
		// column must carry that exact spelling.
		subjectServerVersionIndex = curs.getColumnIndex(SUBJECT_SERVER_VERSION);
		isDownLoadIndex = curs.getColumnIndex(DOWNLOAD);
		data.setId(curs.getInt(idIndex));
		data.setName(curs.getString(nameIndex));
		data.setIsBuy(curs.getInt(isBuyIndex));
		data.setSubjectVersion(curs.getInt(subjectVersionIndex));
		data.setSubjectServerVersion(curs.getInt(subjectServerVersionIndex));
		data.setIsDownLoad(curs.getInt(isDownLoadIndex));
		return data;
	}

}
