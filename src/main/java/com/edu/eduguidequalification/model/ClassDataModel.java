/*
 * Singleton front over ClassDataDao that reads all rows and sets single flag or version columns by
 * row id. Each updater builds a one-entry ContentValues and hands it to ClassDataDao.updateData.
 * downLoadBought chains getAllDatas and downLoad. Only the context from the first getInstance call
 * is kept.
 */
package com.edu.eduguidequalification.model;

import android.content.ContentValues;
import android.content.Context;

import com.edu.eduguidequalification.data.ClassData;
import com.edu.eduguidequalification.data.ClassDataDao;

import java.util.List;

public class ClassDataModel {

    private static ClassDataModel instance;
	private Context mContext;
    private static final String TAG ="ClassDataModel";
	public static synchronized ClassDataModel getInstance(Context context) {
        if (instance == null) {
            instance = new ClassDataModel(context);
        }
        return instance;
    }

    private ClassDataModel(Context context) {
        mContext = context;
    }

    public List<ClassData> getAllDatas(){
    	return ClassDataDao.getInstance(mContext).getDatas();
    }
    
    /**
     * Always writes the fixed value 1, and nothing in this class sets IS_BUY back to another
     * value.
     */
    public void updateIsBuyById(int id){
    	ContentValues cv = new ContentValues();
    	cv.put("IS_BUY", 1);
    	ClassDataDao.getInstance(mContext).updateData(id, cv);
    }

    public void downLoad(int id){
    	ContentValues cv = new ContentValues();
    	cv.put("DOWNLOAD", 1);
    	ClassDataDao.getInstance(mContext).updateData(id, cv);
    }

    /** 把已经买的科目设置为已下载 */
    public void downLoadBought(){
    	// Reads the whole list first, then makes one update per row whose IS_BUY is exactly 1. For
    	// example, three bought rows out of ten mean three separate DAO writes, and rows holding 0
    	// or any other value are skipped.
    	List<ClassData> classDatas = getAllDatas();
    	for (int i = 0; i < classDatas.size(); i++) {
    		if (classDatas.get(i).getIsBuy() == 1) {
    			downLoad(classDatas.get(i).getId());
    		}
    	}
    }
    
    /**
     * Writes SUBJECT_SERVER_VERION, a separate column from the SUBJECT_VERSION that
     * updateLocalVersion writes, so one call never changes the other value.
     */
    public void updateServerVersion(int id,int serverVersion){
    	ContentValues cv = new ContentValues();
    	cv.put("SUBJECT_SERVER_VERION", serverVersion);
    	ClassDataDao.getInstance(mContext).updateData(id, cv);
    }

    public void updateLocalVersion(int id,int LocalVersion){
    	ContentValues cv = new ContentValues();
    	cv.put("SUBJECT_VERSION", LocalVersion);
    	ClassDataDao.getInstance(mContext).updateData(id, cv);
    }
    
}
