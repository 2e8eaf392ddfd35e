/*
 * Holds one version-check answer together with the progress of its download. DownLoadService
 * writes percent, filePath and downloadState on the main thread and sends a broadcast after each
 * change, so a receiver of that broadcast can read current values from the shared instance.
 */
package com.edu.library.upgrade;

/**
 * Answer of the version check plus the state of the apk download (DownLoadService).
 */
public class ApkDownloadInfo {
	/** downloadState: 0 未下载/取消/失败, 1 下载中, 2 下载完成 */
	public static final int STATE_NONE = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DONE = 2;

	/** "Success" 表示有新版本 */
	private String state;
	/**
	 * DownLoadService fetches apkUrl and saves the file under UpgradeUtil.APK_PATH, using apkName
	 * as the file name.
	 */
	private String apkUrl;
	private String apkName;
	private int downloadState;
	/**
	 * Set to 0 when a download starts and to 100 when it completes.
	 */
	private int percent;
	private String filePath;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
