/*
 * Singleton front that writes one column of a subject row per call through
 * SubjectDataDao.updateData, keyed by row id. The context from the first getInstance call is the
 * only one kept.
 */
package com.edu.eduguidequalification.model;

import android.content.ContentValues;
import android.content.Context;

import com.edu.eduguidequalification.data.SubjectDataDao;

public class SubjectModel {

	private static SubjectModel instance;
	private Context mContext;
	private static final String TAG = "SubjectModel";

	public static synchronized SubjectModel getInstance(Context context) {
		if (instance == null) {
			instance = new SubjectModel(context);
		}
		return instance;
	}

	private SubjectModel(Context context) {
		mContext = context;
	}

	public void updateCollect(int id, int collect) {
		ContentValues cv = new ContentValues();
		cv.put("IS_COLLECT", collect);
		SubjectDataDao.getInstance(mContext).updateData(id, cv);
	}

	/**
	 * Takes a long id where the other updaters take int, and an int argument widens to long
	 * automatically.
	 */
	public void updateIsRight(long id, int isRight) {
		ContentValues cv = new ContentValues();
		cv.put("IS_CORRECT", isRight);
		SubjectDataDao.getInstance(mContext).updateData(id, cv);
	}

	/**
	 * Stores the answer string exactly as given in PRACTICE_UANSWER. A null uAnswer goes into the
	 * ContentValues as a null value.
	 */
	public void savePractiseUanswer(int id, String  uAnswer) {
		ContentValues cv = new ContentValues();
		cv.put("PRACTICE_UANSWER", uAnswer);
		SubjectDataDao.getInstance(mContext).updateData(id, cv);
	}

}
