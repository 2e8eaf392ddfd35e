package com.edu.library.upgrade;

/**
 * Shared state of the apk upgrade between the check, the dialog and DownLoadService.
 */
public class UpgradeUtil {
	/** apk保存目录 */
	public static String APK_PATH;
	/** 通知栏图标 */
	public static int ICON_RES_ID;
	/** 当前要下载的版本 */
	public static ApkDownloadInfo updateInfo;
}
