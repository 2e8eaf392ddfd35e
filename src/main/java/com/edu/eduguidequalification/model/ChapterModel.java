/*
 * Wraps chapter table access in a process-wide singleton, and each method delegates to the
 * ChapterDataDao singleton, fetched again with the stored context on every call. The context from
 * the first getInstance call is kept for the life of the process, and later calls ignore their
 * argument.
 */
package com.edu.eduguidequalification.model;

import android.content.ContentValues;
import android.content.Context;

import com.edu.eduguidequalification.data.ChapterData;
import com.edu.eduguidequalification.data.ChapterDataDao;

import java.util.List;

public class ChapterModel {

	private Context mContext;
	private static ChapterModel instance;
	private static final String TAG ="ChapterModel";
	
	public static synchronized ChapterModel getInstance(Context context) {
        if (instance == null) {
            instance = new ChapterModel(context);
        }
        return instance;
    }
	private ChapterModel(Context context) {
		mContext = context;
	}
	public List<ChapterData> getClassDatas(int classID){
		return ChapterDataDao.getInstance(mContext).getDatas(classID);
	}
	 /**
	  * Builds a ContentValues holding only DONE_COUNT and matches the row by server id rather than
	  * by local row id.
	  */
	 public void updateDoneGount( int serverid,int gount){
		 ContentValues cv =new ContentValues();
	     cv.put("DONE_COUNT", gount);
	     ChapterDataDao.getInstance(mContext).updateDataByServerId(serverid, cv);
	 }
	 public ChapterData getDataByServerId(int serverId){
		return  ChapterDataDao.getInstance(mContext).getDataByServerId( serverId) ;
	 }
}
