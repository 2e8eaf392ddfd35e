/*
 * Keeps a SQLite table of (subject id, type, chapter id) rows in GuideTest.db and answers count,
 * lookup and delete queries against it. One instance is built lazily by getInstance, and building
 * it creates the table if absent and sets every IS_COLLECT flag in TB_SUBJECT back to 0. Each
 * query method opens a writable database through a new DBHelper, keeps it in the shared mDb field,
 * runs its SQL and closes it in finally. Only deleteDataBySubjectId is synchronized. Caught
 * exceptions are printed, and the method then returns its default: 0 for the count, -1 for the id
 * lookups.
 */
package com.edu.eduguidequalification.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.edu.library.data.BaseDataDao;
import com.edu.library.data.DBHelper;

public class ErrorAndCollectDataDao extends BaseDataDao {
	/**
	 * Created on the first getInstance call; later calls return it and ignore their Context
	 * argument.
	 */
	private static ErrorAndCollectDataDao instance = null;
	/**
	 * These column names are used both in the create statement and in every query, so renaming one
	 * means changing both.
	 */
	public static final String CHAPTER_ID = "CHAPTER_ID";
	public static final String TYPE = "TYPE";
	public static final String SUBJECT_ID = "SUBJECT_ID";

	/**
	 * Runs createTable on construction, so the table check and the IS_COLLECT reset happen once
	 * per instance.
	 */
	protected ErrorAndCollectDataDao(Context context, String dbName) {
		super(context, dbName);
		createTable();
	}

	@Override
	public void setTableName() {
		// createTable writes the same table name literally, so a change here must be repeated
		// there.
		TABLE_NAME = "TB_ERROR_COLLECT";
	}

	public static ErrorAndCollectDataDao getInstance(Context context) {
		if (instance == null) {
			instance = new ErrorAndCollectDataDao(context, "GuideTest.db");
		}
		return instance;
	}

	private void createTable() {

		// Uses the fixed file name GuideTest.db, the same name getInstance passes to the
		// constructor.
		DBHelper dH = new DBHelper(mContext, "GuideTest.db", null);
		mDb = dH.getWritableDatabase();
		/**
		 * 创建数据表
		 */
		StringBuilder sql = new StringBuilder();

		// "if not exists" lets construction run against an existing database without failing; ID
		// is an autoincrement key and the other three columns are required integers.
		sql
				.append("create table ")
				.append(" if not exists ")
				.append("TB_ERROR_COLLECT")
				.append("(")
				.append(ID)
				.append(" INTEGER NOT NULL primary key autoincrement,")
				.append(SUBJECT_ID)
				.append(" INTEGER NOT NULL,")
				.append(TYPE)
				.append(" INTEGER NOT NULL,")
				.append(CHAPTER_ID)
				.append(" INTEGER NOT NULL")
				.append(")");
		mDb.execSQL(sql.toString());

		// After construction no TB_SUBJECT row is marked collected, whatever rows this table
		// holds.
		String updateCollect = "update TB_SUBJECT set IS_COLLECT=0 where IS_COLLECT!=0";
		mDb.execSQL(updateCollect);
		// The handle is closed here, so each later method opens its own.
		closeDb(mDb);
	}

	/**
	 * 根据chapterId 得到相应的个数
	 */
	public int getNumByChapterCollect(int chapterId, int type) {
		Cursor curs = null;
		int totalNum=0;
		try {
			DBHelper dH = new DBHelper(mContext, "GuideTest.db", null);
			mDb = dH.getWritableDatabase();

			// The values are ints concatenated straight in, so no quoting is needed; for example
			// chapterId 3 and type 1 give WHERE CHAPTER_ID = 3 AND TYPE = 1.
			String sql = "SELECT * "+" FROM " + TABLE_NAME + " WHERE "
					+ CHAPTER_ID + " =  " + chapterId
					+" AND " + TYPE + " =  " + type;
			Log.d("BaseDataDao", "sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			if (curs != null){
				// The result is the number of matched rows; the selected columns are never read.
				totalNum=curs.getCount();
			}

			return totalNum;

		} catch (SQLException ex) {
			ex.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			closeDb(mDb, curs);
		}
		return totalNum;
	}

	/**
	 * Removes every row with this subject and type, in any chapter.
	 */
	public synchronized void deleteDataBySubjectId(int subjectId,int type) {

		try {
			Log.e("BaseDataDao",
					new StringBuilder().append(TABLE_NAME).append("-deleteData:")
							.append(subjectId).toString());
			DBHelper dH = new DBHelper(mContext, "GuideTest.db", null);
			mDb = dH.getWritableDatabase();
			// The values are bound through ? placeholders as strings rather than concatenated into
			// the SQL.
			mDb.delete(TABLE_NAME, SUBJECT_ID + "=? and "+TYPE+"=?",
					new String[] { String.valueOf(subjectId), String.valueOf(type) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb);
		}
	}
	public int getId(int subjectId,int type) {
		ErrorAndCollectData data = null;
		Cursor curs = null;
		try {
			DBHelper dH = new DBHelper(mContext, "GuideTest.db", null);
			mDb = dH.getWritableDatabase();
			String sql = " SELECT " + ID + " " + " FROM  "
					+ TABLE_NAME + " WHERE " + SUBJECT_ID + " =  " + subjectId +
					" AND "+TYPE+"= "+type;
			Log.d("BaseDataDao","sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			// When several rows match, moveToFirst takes the first one in cursor order.
			if (curs != null && curs.getCount() != 0) {
				curs.moveToFirst();
				data = new ErrorAndCollectData();
				int idIndex = curs.getColumnIndex(ID);
				data.setId(curs.getInt(idIndex));
				Log.i("BaseDataDao","data:" + data);
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}
		// -1 when no matching row was found
		return data == null ? -1 : data.getId();
	}
/**
 * 判断是否已经存在
 */

	public int getDataId(int subjectId,int type,int chapterId) {
		// Stays -1 when no row matches all three values or the query throws.
		int id=-1;
		Cursor curs = null;
		try {
			DBHelper dH = new DBHelper(mContext, "GuideTest.db", null);
			mDb = dH.getWritableDatabase();
			String sql = " SELECT " + ID + " " + " FROM  "
					+ TABLE_NAME + " WHERE " + SUBJECT_ID + " =  " + subjectId +
					" AND "+TYPE+"= "+type +
					" AND "+CHAPTER_ID+"= "+chapterId;
			Log.d("BaseDataDao","sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			if (curs != null && curs.getCount() != 0) {
				curs.moveToFirst();

				id=curs.getInt(curs.getColumnIndex(ID));
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}
		return id;
	}

	/**
	 * 删除数据
	 * @param chapterId
	 * @param type
	 */
	public void deleteData(int chapterId, int type) {
		Cursor curs = null;
		try {
			DBHelper dH = new DBHelper(mContext, "GuideTest.db", null);
			mDb = dH.getWritableDatabase();

			String sql = "DELETE FROM " + TABLE_NAME + "  WHERE "
					+ CHAPTER_ID + " = " + chapterId
					+" "+ " AND " + TYPE + " = " + type;
			Log.d("BaseDataDao", "sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			mDb.execSQL(sql);

		} catch (SQLException ex) {
			ex.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			closeDb(mDb, curs);
		}
	}

	@Override
	public ErrorAndCollectData parseCursor(Cursor curs) {
		ErrorAndCollectData data = new ErrorAndCollectData();
		int idIndex = curs.getColumnIndex(ID);
		int SubjectIdIndex = curs.getColumnIndex(SUBJECT_ID);
		int typeIndex = curs.getColumnIndex(TYPE);
		int chapterIndex = curs.getColumnIndex(CHAPTER_ID);
		data.setId(curs.getInt(idIndex));
		data.setSubjectId(curs.getInt(SubjectIdIndex));
		data.setType(curs.getInt(typeIndex));
		data.setChapterId(curs.getInt(chapterIndex));
		return data;
	}
}
