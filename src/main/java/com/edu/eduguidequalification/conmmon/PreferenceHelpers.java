/*
 * Reads and writes typed values in one private SharedPreferences file through a lazily created
 * singleton. The key constants name settings such as the login flag, user identity, question-bank
 * state and version checks. getInstance must run before any accessor because it stores the Context
 * that every accessor uses, and each call replaces that Context. The setters write with commit,
 * which blocks until the value is saved.
 */
package com.edu.eduguidequalification.conmmon;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PreferenceHelpers设置参数
 * 
 */
public class PreferenceHelpers {
	private static PreferenceHelpers instance;
	/**
	 * Static and overwritten by every getInstance call, so the most recent caller's Context serves
	 * all users of the singleton.
	 */
	private static Context mContext;
	/**
	 * Names the preferences file, not a key inside it; every accessor opens this same file.
	 */
	private static final String PREFERENCE_VALUE_KEY = "value"; 

	public static final String PREFERENCE_LOGIN_FLAG = "login_flag";
	/** 是否注册的SharePreferences**/
	public static final String PREFERENCE_ISREGISTER_KEY = "isRegister";

	/** 密码参数的SharePreferences**/
	public static final String PREFERENCE_PASSWORD = "password";

	/** IMEI的SharePreferences**/
	public static final String PREFERENCE_USERIMEI_KEY = "ustoken";

	/** ID的SharePreferences**/
	public static final String PREFERENCE_USERID_KEY = "usid";

	/** 学号的SharePreferences**/
	public static final String PREFERENCE_USNUM = "usnum";

	/** 姓名的SharePreferences**/
	public static final String PREFERENCE_USNAME = "usname";

	/** 一级题库IDs**/
	public static final String PREFERENCE_QUES_ONE = "user_ques_one";

	/** 二级题库IDs**/
	public static final String PREFERENCE_QUES_TWO = "user_ques_two";

	/** 三级题库IDs**/
	public static final String PREFERENCE_QUES_THREE = "user_ques_three";

	/** 知道重复登陆的按钮状态**/
	public static final String PREFERENCE_BUTTON_GO_ON = "button_go_on";
	
	/** 学生认证状态**/
	public static final String PREFERENCE_USSTUFLAG  = "usstuflag";

	/** 考核是否开启**/
	public static final String PREFERENCE_ISVISIBLE  = "visible";
	
	/** 系统题库版本**/
	public static final String PREFERENCE_CLASSVERSION  = "classVersion";
	/** 临时存贮的系统题库版本**/
	public static final String PREFERENCE_CLASSID = "classid";

	/** 是否下载题库**/
	public static final String PREFERENCE_ISDOWNLOAD = "isDownLoad";

	/** 题库下载地址**/
	public static final String PREFERENCE_DOWNQUES = "downQues";

	public static final String PREFERENCE_SUBJECT_NAME = "subjectName";

	/** 题库md5值**/
	public static final String PREFERENCE_FMD5 = "fmd5";

	/** 题库名称**/
	public static final String PREFERENCE_FILE_NAME = "file_name";

	public static final String PREFERENCE_SUBJECT = "subject";

	public static final String PREFERENCE_SUBJECT_LAST_ID = "subject_last_serverId";

	public static final String PREFERENCE_CHAPTER_LAST_ID = "chapter_last_serverId";

	/** 检查是否升级**/
	public static final String PREFERENCE_CHECK  = "check_version";

	/** 游客**/
	public static final String PREFERENCE_VISITOR = "visitor";
	/** vr加载过的笔记*/
	public static final String PREFERENCE_VRNOTE = "vrnote";
	/** vr所有加载过的笔记*/
	public static final String PREFERENCE_VRALLNOTE = "vrallnote";

	/**安全问题是否设置完成*/
	public static final String PREFERENCE_SET_SECURITY_ISDONE = "is_set_security";

	public static final String USER_SEX = "user";

	/**
	 * The first call creates the instance; later calls only swap in the new Context.
	 */
	public static PreferenceHelpers getInstance(Context context) {
		mContext = context;
		if (null == instance) {
			instance = new PreferenceHelpers();
		}
		return instance;
	}

	private PreferenceHelpers() {
	}

	public boolean getBooleanValue(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_VALUE_KEY, Context.MODE_PRIVATE);
		// A key never stored reads as false, so an unset login flag means not logged in.
		return sp.getBoolean(key, false);
	}

	public void setBooleanValue(String key, boolean value) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCE_VALUE_KEY, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		// commit writes on the calling thread, and its boolean success result is ignored here.
		editor.commit();
	}
	/**
	 * 存贮字符串数据
	 */
	public void setStringValue(String key, String value) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCE_VALUE_KEY, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
	public String getStringValue(String key) {
		// A missing key returns an empty string, not null.
		return mContext.getSharedPreferences(PREFERENCE_VALUE_KEY, Context.MODE_PRIVATE).getString(key, "");
	}

	public void setIntValue(String key, int value) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCE_VALUE_KEY, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getIntValue(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFERENCE_VALUE_KEY, Context.MODE_PRIVATE);
		// A missing key returns 0, the same as a stored 0.
		return sp.getInt(key, 0);
	}

	public int getAfterIntValue(String key) {
		// Same lookup as getIntValue but with a default of 2, so an unset key reads as 0 there and
		// 2 here.
		return mContext.getSharedPreferences(PREFERENCE_VALUE_KEY, Context.MODE_PRIVATE).getInt(key, 2);
	}
	
	public int getIntTestValue(String key) {
		// A missing key yields -1, which lets callers tell a key that was never stored apart from
		// a stored 0.
		return mContext.getSharedPreferences(PREFERENCE_VALUE_KEY, Context.MODE_PRIVATE).getInt(key, -1);
	}
	public void setLongValue(String key, long value) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCE_VALUE_KEY, Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public long getLongValue(String key) {
		// A missing key returns 0L.
		return mContext.getSharedPreferences(PREFERENCE_VALUE_KEY, Context.MODE_PRIVATE).getLong(key, 0);
	}
}
