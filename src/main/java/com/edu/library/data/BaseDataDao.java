/*
 * Gives one SQLite table, named by the subclass, insert, update by ID, delete by ID and a max-ID
 * query. Each call opens a fresh writable connection through DBHelper, runs one statement and
 * closes it in finally, so no connection is held between calls. Exceptions are printed and not
 * rethrown, so insert and max-ID then return -1. Subclasses set TABLE_NAME in setTableName and
 * turn a row into a bean in parseCursor.
 */
package com.edu.library.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Base DAO of one table: each call opens the database through DBHelper and closes it again.
 */
public abstract class BaseDataDao<T extends BaseData> {
	private static final String TAG = "BaseDataDao";
	/** 主键列名 */
	public static final String ID = "ID";

	protected Context mContext;
	protected String dbName;
	/**
	 * Every method overwrites this one field. If opening fails it can still point at the previous
	 * call's database, which is already closed, so closeDb checks isOpen before closing.
	 */
	protected SQLiteDatabase mDb;
	protected String TABLE_NAME;

	public BaseDataDao(Context context, String dbName) {
		this.mContext = context;
		this.dbName = dbName;
		// This runs inside the base constructor, before the subclass's own field initializers, so
		// setTableName must assign TABLE_NAME without reading subclass fields.
		setTableName();
	}

	/** 子类在此设置TABLE_NAME */
	public abstract void setTableName();

	public abstract T parseCursor(Cursor curs);

	public void updateData(long id, ContentValues values) {
		Log.d(TAG, TABLE_NAME + "-updateData:" + id);
		try {
			mDb = new DBHelper(mContext, dbName, null).getWritableDatabase();
			// Matches rows whose ID column equals id. When no row matches, nothing changes and no
			// error is raised.
			mDb.update(TABLE_NAME, values, ID + "=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb);
		}
	}

	/** @return the new row's ID, -1 on failure */
	public long insertData(ContentValues values) {
		long rowId = -1;
		try {
			mDb = new DBHelper(mContext, dbName, null).getWritableDatabase();
			// SQLiteDatabase.insert returns -1 itself when the row is rejected, so -1 covers both
			// kinds of failure.
			rowId = mDb.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb);
		}
		return rowId;
	}

	public void deleteData(long id) {
		Log.d(TAG, TABLE_NAME + "-deleteData:" + id);
		try {
			mDb = new DBHelper(mContext, dbName, null).getWritableDatabase();
			mDb.delete(TABLE_NAME, ID + "=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb);
		}
	}

	/** @return MAX(ID) of the table (0 when empty), -1 on failure */
	public long getMaxItemId() {
		long maxId = -1;
		Cursor cursor = null;
		try {
			mDb = new DBHelper(mContext, dbName, null).getWritableDatabase();
			cursor = mDb.rawQuery("SELECT MAX(" + ID + ") FROM " + TABLE_NAME, null);
			// MAX over the whole table yields exactly one row, so a single moveToNext reads it.
			if (cursor.moveToNext()) {
				maxId = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, cursor);
		}
		return maxId;
	}

	protected void closeDb(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * The cursor is closed before the database it reads from.
	 */
	protected void closeDb(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		closeDb(db);
	}
}
