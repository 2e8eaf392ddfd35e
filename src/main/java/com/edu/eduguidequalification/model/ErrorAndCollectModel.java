/*
 * Singleton front over ErrorAndCollectDataDao for rows keyed by a type value plus subject and
 * chapter ids. It can insert a row, delete by subject and type, count by chapter and type, and
 * look up a row id. Type is passed through unchanged, so insert, delete and the queries must use
 * the same type values to match the same rows.
 */
package com.edu.eduguidequalification.model;

import android.content.ContentValues;
import android.content.Context;

import com.edu.eduguidequalification.data.ErrorAndCollectDataDao;

public class ErrorAndCollectModel {
	private static ErrorAndCollectModel instance;
	private Context mContext;

	public static synchronized ErrorAndCollectModel getInstance(Context context) {
		if (instance == null) {
			instance = new ErrorAndCollectModel(context);
		}
		return instance;
	}

	private ErrorAndCollectModel(Context context) {
		mContext = context;
	}

	/**
	 * No existence check is made before inserting, so any duplicate handling is left to the DAO.
	 */
	public void insertSetCollect(int type, int subjectID, int chapterID) {
		ContentValues values = new ContentValues();
		values.put("SUBJECT_ID", subjectID);
		values.put("TYPE", type);
		values.put("CHAPTER_ID",chapterID);
		ErrorAndCollectDataDao.getInstance(mContext).insertData(values);

	}

	public void deleteDataBySubjectId(int subjectId, int type) {
		ErrorAndCollectDataDao.getInstance(mContext).deleteDataBySubjectId(subjectId,type);
	}
	
	/**
	 * Counts by chapter rather than by subject, so it relies on the CHAPTER_ID stored at insert
	 * time.
	 */
	public  int getchaptertTotal(int chapterID,int type){
		return  ErrorAndCollectDataDao.getInstance(mContext).getNumByChapterCollect( chapterID, type);
	}

	public  int getId(int subjectID,int type){
		return  ErrorAndCollectDataDao.getInstance(mContext).getId( subjectID, type);
	}
}
