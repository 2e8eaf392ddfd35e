/*
 * Reads and writes question rows in the TB_SUBJECT table of the GuideTest.db SQLite database, and
 * parseCursor turns each row into a SubjectData. Most methods open a new writable database through
 * DBHelper and keep it in the inherited mDb field. They run SQL built by joining strings, then
 * close the database and cursor in a finally block, so any list is fully built before that.
 * Methods that take an SQLiteDatabase argument use the caller's database and leave it open. Errors
 * are printed and swallowed, so callers get null, a partial list or a default count;
 * inSertQuesById is the one method that lets them through.
 */
package com.edu.eduguidequalification.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.edu.library.data.BaseDataDao;
import com.edu.library.data.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class SubjectDataDao extends BaseDataDao {

	/**
	 * The one shared instance, created on the first getInstance call.
	 */
	private static SubjectDataDao instance = null;

	public static final String IS_COLLECT = "IS_COLLECT";// 是否收藏
	public static final String IS_CORRECT = "IS_CORRECT";// 0未做，1正确，2错误
	public static final String PRACTICE_UANSWER = "PRACTICE_UANSWER";// 练习回答的答案

	protected SubjectDataDao(Context context, String database) {

		super(context, database);
	}

	/**
	 * The first call builds the instance with its Context; later calls return that instance and do
	 * not use their Context argument.
	 */
	public static SubjectDataDao getInstance(Context context) {
		if (instance == null) {
			instance = new SubjectDataDao(context, "GuideTest.db");
		}
		return instance;
	}

	/**
	 * TABLE_NAME is inherited from BaseDataDao. Statements built here read it, while the join
	 * queries name TB_SUBJECT directly.
	 */
	@Override
	public void setTableName() {
		TABLE_NAME = "TB_SUBJECT";

	}

	/**
	 * 根据章节ID取数据，按题型 1、2 依次排列。
	 *
	 */

	public List<SubjectData> getDatasByChapter(int chapterid) {
		List<SubjectData> datas = null;
		Cursor curs = null;
		try {
			DBHelper dbHelper = new DBHelper(mContext,
					"GuideTest.db", null);
			mDb = dbHelper.getWritableDatabase();

			// The list is created before any query, so a chapter with no rows returns an empty
			// list rather than null; after an exception, the rows added so far are returned.
			datas = new ArrayList<SubjectData>();
			
			// The counter runs across both type passes, so three type-1 rows and two type-2 rows
			// get indices 1, 2, 3 and then 4, 5.
			int indexQues = 1;
			
			// One query per type puts every type-1 question before every type-2 question; rows
			// with any other TYPE are never returned.
			for (int i = 1; i <= 2; i++) {

				String sql = "SELECT * FROM " + TABLE_NAME
						+ " WHERE CHAPTER_ID = " + chapterid + " AND TYPE = " + i;
				Log.d("BaseDataDao", "sql:" + sql);
				// Each pass closes the previous pass's cursor before reassigning curs; finally closes
				// the last one.
				if (curs != null) {
					curs.close();
				}
				curs = mDb.rawQuery(sql, null);

				if (curs != null && curs.getCount() != 0) {
					while (curs.moveToNext()) {

						SubjectData data = parseCursor(curs);
						data.setIndexQues(indexQues++);
						datas.add(data);

						Log.i("BaseDataDao", "data:" + data);

					}
				
				}
			}
			return datas;
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}
		return datas;

	}
	/**
	 * 根据Chapterid 和TYPE获取收藏列表
	 */
	public List<SubjectData> getDatasByChapterCollect(int chapterid,int TYPE) {
		List<SubjectData> datas = null;
		Cursor curs = null;
		try {
			DBHelper dbHelper = new DBHelper(mContext,
					"GuideTest.db", null);
			mDb = dbHelper.getWritableDatabase();

			datas = new ArrayList<SubjectData>();
			
			int indexQues = 1;
			
			// Same two-pass order and numbering as getDatasByChapter, but the inner join keeps
			// only questions that have a TB_ERROR_COLLECT row of the given TYPE; a question with
			// two such rows would appear twice.
			for (int i = 1; i <= 2; i++) {

				String sql="SELECT TB_SUBJECT.ID,TB_SUBJECT.ANALYSIS,TB_SUBJECT.TEST_UANSWER," +
						"TB_SUBJECT.ANSWER,TB_SUBJECT.CHAPTER_ID, TB_SUBJECT.IS_COLLECT, TB_SUBJECT.IS_CORRECT,TB_SUBJECT.OPTION, " +
						"TB_SUBJECT.PRACTICE_UANSWER, TB_SUBJECT.QUESTION, TB_SUBJECT.SERVER_ID,  TB_SUBJECT.TYPE  FROM TB_SUBJECT " +
						"INNER JOIN TB_ERROR_COLLECT ON   TB_ERROR_COLLECT.SUBJECT_ID=TB_SUBJECT.ID WHERE  TB_SUBJECT.CHAPTER_ID="
						+ chapterid + "  AND TB_SUBJECT.TYPE = " + i+" AND TB_ERROR_COLLECT.TYPE= "+ TYPE;
				Log.d("BaseDataDao", "sql:" + sql);
				if (curs != null) {
					curs.close();
				}
				curs = mDb.rawQuery(sql, null);

				if (curs != null && curs.getCount() != 0) {
					while (curs.moveToNext()) {

						SubjectData data = parseCursor(curs);
						data.setIndexQues(indexQues++);
						datas.add(data);

						Log.i("BaseDataDao", "data:" + data);

					}
				
				}
			}
			return datas;
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}
		return datas;

	}

	//根据章节ID 获取错误列表
	public List<SubjectData> getDatasByChapterError(int chapterid) {
		List<SubjectData> datas = null;
		Cursor curs = null;
		try {
			DBHelper dbHelper = new DBHelper(mContext,
					"GuideTest.db", null);
			mDb = dbHelper.getWritableDatabase();
			// IS_CORRECT = 2 picks wrongly answered questions, and the inner join keeps only those
			// that also have a TB_ERROR_COLLECT row of any type. No indexQues is set here, and the
			// row order is left to SQLite.
			String sql="SELECT TB_SUBJECT.ID,TB_SUBJECT.ANALYSIS,TB_SUBJECT.TEST_UANSWER," +
					"TB_SUBJECT.ANSWER,TB_SUBJECT.CHAPTER_ID, TB_SUBJECT.IS_COLLECT, TB_SUBJECT.IS_CORRECT,TB_SUBJECT.OPTION, " +
					"TB_SUBJECT.PRACTICE_UANSWER, TB_SUBJECT.QUESTION, TB_SUBJECT.SERVER_ID,  TB_SUBJECT.TYPE  FROM TB_SUBJECT " +
					"INNER JOIN TB_ERROR_COLLECT ON   TB_ERROR_COLLECT.SUBJECT_ID=TB_SUBJECT.ID WHERE  TB_SUBJECT.CHAPTER_ID="
					+ chapterid + " AND TB_SUBJECT.IS_CORRECT=2 ";
			Log.d("BaseDataDao", "sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			// The list is created only when rows exist, so a chapter with no matching wrong
			// answers returns null, not an empty list.
			if (curs != null && curs.getCount() != 0) {
				datas = new ArrayList<SubjectData>();
				while (curs.moveToNext()) {
					SubjectData data = parseCursor(curs);
					datas.add(data);


					Log.i("BaseDataDao", "data:" + data);

				}

			}
				
			
			return datas;
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}
		return datas;

	}




	public void resetData(int chapterid) {

		Cursor curs = null;
		try {
			DBHelper dbHelper = new DBHelper(mContext,
					"GuideTest.db", null);
			mDb = dbHelper.getWritableDatabase();

		
			// Clears the practice state of every question in the chapter: not answered, not
			// collected, and an empty practice answer. Afterwards getDoneCount counts none of them
			// as done. TEST_UANSWER is not touched.
			String sql = "UPDATE  " + TABLE_NAME
					+ " SET IS_CORRECT = 0,IS_COLLECT = 0,PRACTICE_UANSWER = ''"
					+" WHERE CHAPTER_ID = " + chapterid;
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

	
	// 获取手机端存储的题库数据

	public List<SubjectData> getSubjectData(int count, int typeInt, int proclassid,int indexQuesdata)
					 {
		List<SubjectData> datas = null;
		Cursor curs = null;
		try {
			DBHelper dbHelper = new DBHelper(mContext,
					"GuideTest.db", null);
			mDb = dbHelper.getWritableDatabase();

			// The inner query takes the first count questions by ID that are of the given type and
			// whose chapter belongs to class proclassid. The outer ORDER BY RANDOM() then shuffles
			// only that subset. The WHERE test on TB_CHAPTER.CLASS_ID drops questions with no
			// matching chapter, as an inner join would.
			String sql ="SELECT * FROM ( "
					+"SELECT TB_SUBJECT.ID,TB_SUBJECT.ANALYSIS,TB_SUBJECT.TEST_UANSWER,TB_SUBJECT.ANSWER,TB_SUBJECT.CHAPTER_ID, TB_SUBJECT.IS_COLLECT, TB_SUBJECT.IS_CORRECT,TB_SUBJECT.OPTION, TB_SUBJECT.PRACTICE_UANSWER, TB_SUBJECT.QUESTION, TB_SUBJECT.SERVER_ID,  TB_SUBJECT.TYPE  FROM TB_SUBJECT"
							+" LEFT JOIN TB_CHAPTER ON  TB_CHAPTER.SERVER_ID=TB_SUBJECT.CHAPTER_ID "
							+" WHERE  TB_SUBJECT.TYPE= " + typeInt + " AND TB_CHAPTER.CLASS_ID= "+proclassid
							+ "  ORDER BY TB_SUBJECT.ID LIMIT " + count+" ) ORDER BY RANDOM() ";
			Log.d("BaseDataDao", "sql:" + sql);
			curs = mDb.rawQuery(sql, null);
			// No matching rows leaves datas null, and that null is returned.
			if (curs != null && curs.getCount() != 0) {
				datas = new ArrayList<SubjectData>();
				while (curs.moveToNext()) {
					SubjectData data = parseCursor(curs);
					// Numbering starts at indexQuesdata, so indexQuesdata = 11 with ten rows gives
					// indices 11 to 20 in shuffled order; the advanced value is not passed back to
					// the caller.
					data.setIndexQues(indexQuesdata++);
					datas.add(data);


					Log.i("BaseDataDao", "data:" + data);

				}
			}
			return datas;
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}
		return datas;

	}

	/**
	 * 插入题库
	 */
	public void inSertQues(List<SubjectData> subjectDatas) {
		Cursor curs = null;
		try {
			DBHelper dbhelper = new DBHelper(mContext,
					"GuideTest.db", null);
			mDb = dbhelper.getWritableDatabase();
			// Each new row starts with IS_CORRECT and IS_COLLECT at 0. The server id, type and
			// chapter id go in as numeric literals. There is no surrounding transaction, so a
			// failure stops the loop but the rows already inserted stay.
			for (int i = 0; i < subjectDatas.size(); i++) {
				// String.valueOf turns a null text field into the four-letter text "null" before
				// it is bound.
				String sql = " INSERT INTO "
						+ TABLE_NAME
						+ " ( SERVER_ID,TYPE,QUESTION,OPTION,ANSWER,PRACTICE_UANSWER,TEST_UANSWER,ANALYSIS,"
						+ "IS_CORRECT,IS_COLLECT,CHAPTER_ID )  values ( "
						+ subjectDatas.get(i).getServerId() + " , " 
						+ subjectDatas.get(i).getType() + " , "
						+ "? ,? ,? ,? ,? ,? , " 
						+ "0 , 0 ," + subjectDatas.get(i).getChapterId() +")";
				// 文本字段以参数绑定，避免引号破坏语句
				mDb.execSQL(sql, new Object[] {
						String.valueOf(subjectDatas.get(i).getQuestion()),
						String.valueOf(subjectDatas.get(i).getOption()),
						String.valueOf(subjectDatas.get(i).getAnswer()),
						String.valueOf(subjectDatas.get(i).getPracticeUanswer()),
						String.valueOf(subjectDatas.get(i).getTestUanswer()),
						String.valueOf(subjectDatas.get(i).getAnalysis()) });

			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}

	}
	
	/**
	 * 使用传入的数据库插入单条题目
	 */
	public void inSertQuesById(SubjectData subjectData, SQLiteDatabase mDb) {

			// Uses the caller's database and does not close it. Nothing is caught, so an
			// SQLException reaches the caller. Column values follow the same rules as in
			// inSertQues.
			String sql = " INSERT INTO "
					+ TABLE_NAME
					+ " ( SERVER_ID,TYPE,QUESTION,OPTION,ANSWER,PRACTICE_UANSWER,TEST_UANSWER,ANALYSIS,"
					+ "IS_CORRECT,IS_COLLECT,CHAPTER_ID )  values ( "
					+ subjectData.getServerId() + " , " 
					+ subjectData.getType() + " , "
					+ "? ,? ,? ,? ,? ,? , " 
					+ "0 , 0 ," + subjectData.getChapterId() +")";
			// 文本字段以参数绑定，避免引号破坏语句
			mDb.execSQL(sql, new Object[] {
					String.valueOf(subjectData.getQuestion()),
					String.valueOf(subjectData.getOption()),
					String.valueOf(subjectData.getAnswer()),
					String.valueOf(subjectData.getPracticeUanswer()),
					String.valueOf(subjectData.getTestUanswer()),
					String.valueOf(subjectData.getAnalysis()) });
	}
	
	/**
	 * 删除题库
	 */
	public void delByIDques(String idsString) {
		try {
			DBHelper dbhelper = new DBHelper(mContext,
					"GuideTest.db", null);
			mDb = dbhelper.getWritableDatabase();
			// One ? placeholder is added per id, and the same id array is bound into both
			// statements below.
			String[] ids = splitIds(idsString);
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				if (i > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
			}
			String sql = " DELETE FROM  " + TABLE_NAME
					+ "  WHERE SERVER_ID IN (  " + placeholders +"  ) ";
			// SUBJECT_ID in TB_ERROR_COLLECT holds the local TB_SUBJECT.ID, so it is matched against
			// the ids of the rows with those server ids.
			String sql1 = " DELETE FROM  " + "TB_ERROR_COLLECT"
					+ "  WHERE SUBJECT_ID IN ( SELECT ID FROM " + TABLE_NAME
					+ " WHERE SERVER_ID IN (  " + placeholders +"  ) ) ";
			// The TB_ERROR_COLLECT delete must run first, because its subquery can find the
			// subject ids only while those TB_SUBJECT rows still exist.
			mDb.execSQL(sql1, ids);
			mDb.execSQL(sql, ids);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb);
		}
	}
	
	/**
	 * Splits on commas, trims each part and drops blank ones: " 3, ,5," gives {"3", "5"}, and null
	 * gives an empty array.
	 */
	private static String[] splitIds(String idsString) {
		List<String> ids = new ArrayList<String>();
		if (idsString != null) {
			for (String id : idsString.split(",")) {
				String trimmed = id.trim();
				if (trimmed.length() > 0) {
					ids.add(trimmed);
				}
			}
		}
		return ids.toArray(new String[ids.size()]);
	}
	
	/**
	 * @return 题库总数
	 */
	public int getListCount() {
		int counts = 0;
		Cursor curs = null;
		try {
			DBHelper dbhelper = new DBHelper(mContext,
					"GuideTest.db", null);
			mDb = dbhelper.getWritableDatabase();
			// Counts every question in the table with no filter; the result stays 0 if the query
			// fails or gives no row.
			String sql = "SELECT COUNT ( id ) as count FROM  " + TABLE_NAME;
			curs = mDb.rawQuery(sql, null);

			if (curs != null && curs.getCount() != 0) {
				curs.moveToFirst();
				int countColumn = curs.getColumnIndex("count");
				counts = curs.getInt(countColumn);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb, curs);
		}


		return counts;
	}
	
	/**
	 * @return 题库做过的题数
	 */
	public int getDoneCount(int chapterId, SQLiteDatabase mDb) {
		int counts = 0;
		Cursor curs = null;
		try {
			// Counts questions of the chapter whose PRACTICE_UANSWER is not empty; under SQL
			// rules, a NULL answer fails the != test and is not counted either. Only the cursor is
			// closed, so the caller's database stays open.
			String sql = "SELECT COUNT ( id ) as count FROM  " + TABLE_NAME
					+" where CHAPTER_ID="+chapterId+" and PRACTICE_UANSWER!=''";
			curs = mDb.rawQuery(sql, null);

			if (curs != null && curs.getCount() != 0) {
				curs.moveToFirst();
				int countColumn = curs.getColumnIndex("count");
				counts = curs.getInt(countColumn);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (curs != null) {
				curs.close();
			}
		}


		return counts;
	}
	
	/**
	 * 查询最大ID
	 */
	public void getMaxId() {
		try {
			DBHelper dbhelper = new DBHelper(mContext,
					"GuideTest.db", null);
			mDb = dbhelper.getWritableDatabase();
			String sql = " SELECT MAX ( ID ) FROM " + TABLE_NAME;
			mDb.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(mDb);
		}
	}

	
	/**
	 * 获取最大ID
	 */
	public long getMaxItemsId(SQLiteDatabase db) {
		// Stays -1 when no row could be read or the query throws.
		long maxItemsId = -1;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT MAX(" + BaseDataDao.ID + ") FROM " + TABLE_NAME,
					null);

			if (cursor != null && cursor.moveToNext()) {
				maxItemsId = cursor.getLong(0);
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return maxItemsId;
	}

	/**
	 * Columns are looked up by name, so every query that feeds this method must return the
	 * TB_SUBJECT column names, as the explicit select lists in the join queries do.
	 */
	@Override
	public SubjectData parseCursor(Cursor c) {

		SubjectData data = new SubjectData();

		 data.setId(c.getInt(c.getColumnIndex(BaseDataDao.ID)));
		 data.setServerId(c.getInt(c
					.getColumnIndex("SERVER_ID")));
		data.setType(c.getInt(c.getColumnIndex("TYPE")));
		data.setQuestion(c.getString(c.getColumnIndex("QUESTION")));
		data.setOption(c.getString(c.getColumnIndex("OPTION")));
		data.setAnswer(c.getString(c.getColumnIndex("ANSWER")));
		data.setPracticeUanswer(c.getString(c
				.getColumnIndex("PRACTICE_UANSWER")));
		data.setTestUanswer(c.getString(c
				.getColumnIndex("TEST_UANSWER")));
		data.setAnalysis(c.getString(c.getColumnIndex("ANALYSIS")));
		data.setIsCollect(c.getInt(c
				.getColumnIndex("IS_COLLECT")));
		data.setIsCorrect(c.getInt(c
				.getColumnIndex("IS_CORRECT")));
		data.setChapterId(c.getInt(c
				.getColumnIndex("CHAPTER_ID")));
		return data;
	}



}
