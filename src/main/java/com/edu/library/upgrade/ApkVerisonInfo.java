/*
 * Carries the fields of a version-check request: the installed apk's name, its package and version
 * code, and the current user's id.
 */
package com.edu.library.upgrade;

/**
 * Body of the version check (softup.ashx): the installed apk and the user.
 */
public class ApkVerisonInfo {
	private String apkName;
	private String packageName;
	private int apkVersionCode;
	private int userId;

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getApkVersionCode() {
		return apkVersionCode;
	}

	public void setApkVersionCode(int apkVersionCode) {
		this.apkVersionCode = apkVersionCode;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Leaves out apkName. For example, package a.b, version code 12 and user 5 print as
		// ApkVerisonInfo[a.b 12, user 5].
		return "ApkVerisonInfo[" + packageName + " " + apkVersionCode + ", user " + userId + "]";
	}
}
