/*
 * Reads and writes chapter rows in TB_CHAPTER of the shared database, turning each row into a
 * ChapterData through parseCursor. Most methods open their own DBHelper connection, store it in
 * the inherited mDb field and release it with closeDb in finally. The methods that take an
 * SQLiteDatabase argument run on the caller's open connection and leave closing to the caller.
 * ClassDataDao.updateDoneCounts drives updateDoneCounts, which asks SubjectDataDao for each
 * chapter's done count and writes it back by server ID. Each database method catches and prints
 * exceptions, so callers get null, no change or -1 instead of a throw.
 */
package com.edu.eduguidequalification.data;

import android.content.ContentValues;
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
 * 操作章节数据dao
 * 
 */
public class ChapterDataDao extends BaseDataDao<ChapterData> {

	/** 名称 */
	public static final String NAME = "NAME",
	/** 班级ID */
	CLASS_ID = "CLASS_ID",
	/** 章节下题总数 */
	SUBJECT_COUNT = "SUBJECT_COUNT",
	/** 章节完成数目 */
	DONE_COUNT = "DONE_COUNT",
	/** 服务器ID */
	SERVER_ID = "SERVER_ID";

	/**
	 * Lazily created shared instance; the Context from the first getInstance call is the one kept.
	 */
	private static ChapterDataDao instance = null;

	protected ChapterDataDao(Context context, String dbName) {
		super(context, dbName);
	}

	@Override
	public void setTableName() {
		// Every SQL string in this class is built from this table name.
		TABLE_NAME = "TB_CHAPTER";
	}

	public static ChapterDataDao getInstance(Context context) {
		if (instance == null) {
			instance = new ChapterDataDao(context, Constants.DATABASE_NAME);
		}

		return instance;
	}

	/**
	 * 更新章节下题目的完成数目
	 * 
	 * @param classId
	 */
	public void updateDoneCounts(int classId, SQLiteDatabase mDb) {
		// Works on the caller's open connection and closes only its own cursor, so ClassDataDao
		// can run this for many classes before it closes the database itself.
		Cursor curs = null;
		try {
			String sql = "SELECT * FROM " + TABLE_NAME
					+ " WHERE CLASS_ID = " + classId;
			Log.d("BaseDataDao", "sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			// A class with no chapters returns without any update.
			if (curs == null || curs.getCount() == 0) {
				return;
			}
			while (curs.moveToNext()) {
				ChapterData mInfo = parseCursor(curs);
				if (mInfo != null) {
					// For example, a chapter with server ID 12 gets DONE_COUNT set to whatever
					// SubjectDataDao.getDoneCount returns for 12 on the same connection, say 5.
					int doneCount = SubjectDataDao.getInstance(mContext)
							.getDoneCount(mInfo.getSERVER_ID(), mDb);
					updateDoneCountByServerId(mInfo.getSERVER_ID(), doneCount,
							mDb);
				}
				Log.i("BaseDataDao", "data:" + mInfo);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (curs != null) {
				curs.close();
			}
		}
	}

	/** 通过服务器ID更新章节下完成的题目数目 **/
	public void updateDoneCountByServerId(int serverId, int count,
			SQLiteDatabase mDb) {
		// Changes every row with this SERVER_ID; an unknown ID changes nothing and raises no
		// error. The connection stays open for the caller.
		try {
			ContentValues values = new ContentValues();
			values.put(ChapterDataDao.DONE_COUNT, count);
			mDb.update(TABLE_NAME, values, ChapterDataDao.SERVER_ID + "=?",
					new String[] { String.valueOf(serverId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<ChapterData> getDatas(int classId) {
		// Stays null when no chapter has this class ID or when the query throws before rows are
		// read, so callers must check for null rather than for an empty list.
		List<ChapterData> mDataLists = null;
		Cursor curs = null;
		try {
			// The new connection goes into the shared mDb field, which closeDb releases in finally
			// even after the early return.
			DBHelper mDbHelper = new DBHelper(mContext, dbName, null);
			mDb = mDbHelper.getWritableDatabase();
			String sql = "SELECT * FROM " + TABLE_NAME
					+ " WHERE CLASS_ID = " + classId;
			Log.d("BaseDataDao", "sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			if (curs == null || curs.getCount() == 0) {
				return mDataLists;
			}
			mDataLists = new ArrayList<ChapterData>();
			while (curs.moveToNext()) {
				ChapterData mChapterData = parseCursor(curs);
				mDataLists.add(mChapterData);
				Log.i("BaseDataDao", "data:" + mChapterData);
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

	public ChapterData getDataByServerId(int serverId) {
		Cursor curs = null;
		ChapterData mChapterData = null;
		try {
			DBHelper mDbHelper = new DBHelper(mContext, dbName, null);
			mDb = mDbHelper.getWritableDatabase();
			String sql = " SELECT  *  FROM  " + TABLE_NAME
					+ " WHERE SERVER_ID =  " + serverId;
			Log.d("BaseDataDao", "sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			if (curs == null || curs.getCount() == 0) {
				return mChapterData;
			}

			// Only the first matching row is parsed; any further rows with the same SERVER_ID are
			// ignored.
			curs.moveToFirst();
			mChapterData = parseCursor(curs);
			Log.i("BaseDataDao", "data:" + mChapterData);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}
		return mChapterData;
	}

	/**
	 * 添加章节数据
	 * 
	 * @param chapterDatas
	 */
	public void insertDataBatch(List<ChapterData> chapterDatas) {
		Cursor curs = null;
		try {
			DBHelper mDbHelper = new DBHelper(mContext, dbName, null);
			mDb = mDbHelper.getWritableDatabase();
			// Each chapter runs its own INSERT with no surrounding transaction, so an exception
			// stops the loop and keeps the rows already inserted. Only the name is a bound
			// parameter; the numbers are written into the SQL text.
			for (int i = 0; i < chapterDatas.size(); i++) {
				String sql = " INSERT INTO " + TABLE_NAME
						+ " ( " + NAME + "," + CLASS_ID + "," + SUBJECT_COUNT
						+ "," + DONE_COUNT + ", " + SERVER_ID + " ) "
						+ " values (  ?  , " + chapterDatas.get(i).getClassId()
						+ " , " + chapterDatas.get(i).getSubjectCount() + ", "
						+ chapterDatas.get(i).getDoneGount() + " , "
						+ chapterDatas.get(i).getSERVER_ID() + " ) ";
				String[] strings = { chapterDatas.get(i).getChapterName() };
				mDb.execSQL(sql, strings);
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
	 * 根据班级ID删除数据
	 * 
	 * @param classIds
	 */
	public void deleteDatasByClassId(String classIds) {
		Cursor curs = null;
		try {
			String sql;
			DBHelper mDbHelper = new DBHelper(mContext, dbName, null);
			mDb = mDbHelper.getWritableDatabase();
			// An empty string deletes nothing. Otherwise the IDs are split on commas, so "3,7"
			// runs one DELETE for class 3 and one for class 7.
			if (classIds.length() == 0) {

			} else {
				String strings[] = classIds.split(",");
				for (int i = 0; i < strings.length; i++) {
					sql = " DELETE FROM  " + TABLE_NAME + " WHERE CLASS_ID= "
							+ strings[i];
					mDb.execSQL(sql);
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}
	}

	public void deleteAllChapter() {
		String sql;
		try {
			DBHelper mDbHelper = new DBHelper(mContext, dbName, null);
			mDb = mDbHelper.getWritableDatabase();
			// Removes every chapter row; no cursor is involved, so the one-argument closeDb is
			// used.
			sql = " DELETE FROM  " + TABLE_NAME;
			mDb.execSQL(sql);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb);
		}
	}

	/** update data according to the server_id **/
	public void updateDataByServerId(int serverID, ContentValues values) {
		Log.d("BaseDataDao", TABLE_NAME + "-" + "updateData:" + serverID);
		DBHelper mDbHelper;
		try {
			// The values argument holds column-to-value pairs keyed by the column constants above,
			// such as DONE_COUNT. Only rows with this SERVER_ID change, and none change if it is
			// unknown.
			mDbHelper = new DBHelper(mContext, dbName, null);
			mDb = mDbHelper.getWritableDatabase();
			mDb.update(TABLE_NAME, values, SERVER_ID + "=?",
					new String[] { String.valueOf(serverID) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb);
		}

	}

	/**
	 * 添加章节数据
	 * 
	 * @param chapterDatas
	 */
	public void insertDataById(ChapterData chapterData, SQLiteDatabase mDb) {
		// Runs the same INSERT as insertDataBatch for a single chapter, but on the caller's
		// connection and without closing it.
		try {
			String sql = " INSERT INTO " + TABLE_NAME
					+ " ( " + NAME + "," + CLASS_ID + "," + SUBJECT_COUNT
					+ "," + DONE_COUNT + ", " + SERVER_ID + " ) "
					+ " values (  ?  , " + chapterData.getClassId() + " , "
					+ chapterData.getSubjectCount() + ", "
					+ chapterData.getDoneGount() + " , "
					+ chapterData.getSERVER_ID() + " ) ";
			String[] strings = { chapterData.getChapterName() };
			mDb.execSQL(sql, strings);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getMaxItemsId(SQLiteDatabase mDb) {
		// Stays -1 only when the query throws or returns no row; ID is the inherited local-id
		// column.
		long maxId = -1;
		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery("SELECT MAX(" + ID + ") FROM "
					+ TABLE_NAME, null);
			if (cursor != null && cursor.moveToNext()) {
				maxId = cursor.getLong(0);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return maxId;
	}

	@Override
	public ChapterData parseCursor(Cursor curs) {
		// Reads the row the cursor already points at and finds each column by name, so column
		// order in SELECT * does not matter; callers must position the cursor first.
		ChapterData data = new ChapterData();
		int nameIndex = 0;
		int classIdIndex = 0;
		int subjectCountIndex = 0;
		int doneGountIndex = 0;
		int idIndex = 0;
		int serverIdIndex = 0;
		idIndex = curs.getColumnIndex(ID);
		nameIndex = curs.getColumnIndex(NAME);
		classIdIndex = curs.getColumnIndex(CLASS_ID);
		subjectCountIndex = curs.getColumnIndex(SUBJECT_COUNT);
		doneGountIndex = curs.getColumnIndex(DONE_COUNT);
		serverIdIndex = curs.getColumnIndex(SERVER_ID);
		data.setId(curs.getInt(idIndex));
		data.setChapterName(curs.getString(nameIndex));
		data.setClassId(curs.getInt(classIdIndex));
		data.setSubjectCount(curs.getInt(subjectCountIndex));
		data.setDoneGount(curs.getInt(doneGountIndex));
		data.setSERVER_ID(curs.getInt(serverIdIndex));
		return data;
	}
}
