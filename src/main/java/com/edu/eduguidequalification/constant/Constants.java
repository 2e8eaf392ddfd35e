/*
 * Central constants: integer codes for question kinds, test kinds, test modes and question marks,
 * plus the server and share addresses, the storage folder under the external SD card path, and the
 * database file name that both DAOs open.
 */
package com.edu.eduguidequalification.constant;

import com.edu.library.util.SdcardPathUtil;

public class Constants {
	
	public static final int SINGLE_TYPE = 1;// 单选题
	
	public static final int MULTI_TYPE = 2;// 多选题
	
	public static final int PRACTICE_TEST = 1;// 章节练习
	
	public static final int CHAPTER_TEST = 2;// 章节测试
	
	public static final int COLLECT_TEST = 4;// 收藏
	
	/**
	 * The test-kind codes are not in declaration order: the error-prone test is 3 and the
	 * collected test is 4.
	 */
	public static final int ERROR_TEST = 3;// 容易错题测试
	
	public static final int SUBJECT_TEST = 5;// 我的题库
	
	public static final int EXAMINATION_TEST = 6;// 模拟考试
	
	public static final int TEST_MODE_WRITE = 1;// 测试模式
	
	public static final int TEST_MODE_LOOK = 2;// 查看模式
	
	public static final int ERROR = 1;// 容易出错
	
	public static final int COLLECT = 2;// 收藏
	
	/** 主服务器地址 */
	public static final String MAIN_SERVER_URL = "http://app.example/";

	/** 本地文件路径 */
	public static final String FILE_PATH = SdcardPathUtil
			.getExternalSdCardPath() + "/" + "EduGuideQualification";

	
	/**
	 * This field is not final, so it can be reassigned at run time.
	 */
	public static String SUBJECT_NAME = "全国基础";
	
	/** 分享链接 */
	public static final String SHARE_URL = "http://app.example/news/newsphone.html";
	
	/** 分享链接 */
	public static final String SHARE_URL_F = "http://app.example/dl/app.html";
	
	/** 数据库名称 */
	public static final String DATABASE_NAME = "GuideTest.db";

}
