/*
 * Produces lowercase hex MD5 digests of strings and of files, with both paths going through toHex.
 * A missing MD5 algorithm becomes an IllegalStateException, while an unreadable file yields null.
 */
package com.edu.eduguidequalification.conmmon;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具：字符串和文件的32位小写MD5
 */
public class Md5EncryptionUtil {

	public Md5EncryptionUtil(Context context) {
		// 计算不需要Context，保留调用方的构造方式
	}

	/**
	 * 字符串（UTF-8）的MD5
	 */
	public String getMD5Str(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes with a charset name declares UnsupportedEncodingException, a subclass of
			// IOException, which the second catch handles.
			return toHex(digest.digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 文件的MD5，读不到文件返回null
	 */
	public String md5sum(String filePath) {
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			// Reads in 8 KB chunks so large files are hashed without loading them whole.
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff keeps each byte non-negative. For example, byte -1 prints as ff
			// instead of a sign-extended value.
			sb.append(String.format("%02x", bytes[i] & 0xff));
		}
		return sb.toString();
	}
}
