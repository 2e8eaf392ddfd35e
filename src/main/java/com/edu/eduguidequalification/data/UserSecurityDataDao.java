/*
 * Reads security questions from the TB_SECURITY table of GuideTest.db through one shared instance.
 * Each query method opens the database through a new DBHelper, runs a raw query, turns each row
 * into a UserSecurity with parseCursor, and closes database and cursor in its finally block.
 * getDatas lists the questions of one type, while getTitle and getQid map a question id to its
 * title and a title back to its id. Errors are printed and give a null result rather than being
 * thrown.
 */
package com.edu.eduguidequalification.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.edu.library.data.BaseDataDao;
import com.edu.library.data.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 密保数据库操作类
 * 
 * 
 */
public class UserSecurityDataDao extends BaseDataDao {

	// 密保题ID
	public static final String PASSQID = "pass_q_id";

	// 密保题标题
	public static final String PASSQTITLE = "pass_q_title";
	
	/**
	 * Column holding the question type that getDatas filters on.
	 */
	public static final String QUESTYPE ="ques_type";
	

	@Override
	public void setTableName() {
		// Sets the table name that all three queries build their SQL from.
		TABLE_NAME = "TB_SECURITY";
	}

	private static UserSecurityDataDao instance = null;

	protected UserSecurityDataDao(Context mContext, String db) {
		super(mContext, db);
	}

	/**
	 * 生成较单例模式
	 * 
	 * @return
	 */
	public static UserSecurityDataDao getInstance(Context mContext) {
		// The first call's Context is kept, and later calls return the same instance whatever
		// Context they pass.
		if (instance == null) {
			instance = new UserSecurityDataDao(mContext,
					"GuideTest.db");
		}
		return instance;
	}


	/**
	 * 获取密码题库
	 * 
	 * @return
	 */
	public List<UserSecurity> getDatas(int type) {
		// Stays null when the query returns no rows or fails, so callers get null rather than an
		// empty list.
		List<UserSecurity> datas = null;
		Cursor curs = null;
		try {
			DBHelper mDBHelper = new DBHelper(mContext, "GuideTest.db", null);
			mDb = mDBHelper.getWritableDatabase();

			// type is an int, so concatenation yields a numeric literal; type 2 gives "... WHERE
			// QUES_TYPE =  2".
			String sql = "SELECT * FROM " + TABLE_NAME +" WHERE QUES_TYPE =  "+type;
			Log.d("BaseDataDao", "sql:" + sql);
			curs = mDb.rawQuery(sql, null);

			if (curs != null && curs.getCount() != 0) {
				datas = new ArrayList<UserSecurity>();

				while (curs.moveToNext()) {
					UserSecurity data = parseCursor(curs);
					datas.add(data);
					Log.i("BaseDataDao", "data:"+data);
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on error alike, so the connection opened above is released after
			// every call.
			closeDb(mDb, curs);
		}

		return datas;
	}

	/**
	 * 获取标题
	 * 
	 * @param quesNum
	 * @return
	 */
	public String getTitle(String quesNum){
		UserSecurity data = null;
		Cursor curs = null;
		try {
			DBHelper mDBHelper = new DBHelper(mContext, "GuideTest.db", null);
			mDb = mDBHelper.getWritableDatabase();
			
			// The id is bound through selectionArgs, so it is passed as a string value rather than
			// spliced into the SQL text.
			String sql = "SELECT " + "  * "
					+ " FROM " + TABLE_NAME + " WHERE pass_q_id = "
					+ "  ?" ;
			Log.d("BaseDataDao", "sql:" + sql);
			String[] selectionArgs = {
				quesNum
				
			};

			curs = mDb.rawQuery(sql, selectionArgs);
			if (curs != null && curs.getCount() != 0) {
				data = new UserSecurity();
				// If several rows share the id, each overwrites the one before and only the last
				// row's title is returned.
				while(curs.moveToNext()){
				data = parseCursor(curs);
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}
		// Null when no row matched or the query threw.
		return data == null ? null : data.getPassTitle();
	}
	/**
	 * 获取ID
	 * 
	 * @param quesTitle
	 * @return
	 */
	public String getQid(String quesTitle){
		UserSecurity data = null;
		Cursor curs = null;
		try {
			DBHelper mDBHelper = new DBHelper(mContext, "GuideTest.db", null);
			mDb = mDBHelper.getWritableDatabase();
			
			String sql = "SELECT " + "  * "
					+ " FROM " + TABLE_NAME + " WHERE pass_q_title = "
					+ "  ?" ;
			Log.d("BaseDataDao", "sql:" + sql);
			String[] selectionArgs = {
					quesTitle
				
			};

			curs = mDb.rawQuery(sql, selectionArgs);
			if (curs != null && curs.getCount() != 0) {
				data = new UserSecurity();
				// As in getTitle, duplicate titles resolve to the id of the last matching row.
				while(curs.moveToNext()){
				data = parseCursor(curs);
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}
		return data == null ? null : data.getPassQid();
	}
	@Override
	public UserSecurity parseCursor(Cursor curs) {
		UserSecurity data = new UserSecurity();
		// 获得各列的索引
		int idIndex = curs.getColumnIndex(ID);
		int passQidIndex = curs.getColumnIndex(PASSQID);
		int passQtitleIndex = curs.getColumnIndex(PASSQTITLE);
		int quesTypeIndex = curs.getColumnIndex(QUESTYPE);
		
		data.setId(curs.getInt(idIndex));
		data.setPassQid(curs.getString(passQidIndex));
		data.setPassTitle(curs.getString(passQtitleIndex));
		data.setQuesType(curs.getInt(quesTypeIndex));
		

		return data;
	}

}
