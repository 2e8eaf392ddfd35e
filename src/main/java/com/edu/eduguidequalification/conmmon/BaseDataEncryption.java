/*
 * Decrypts Base64 text with DES in CBC mode and PKCS5 padding, using a fixed 8-byte ASCII key and
 * a fixed IV. The plaintext is returned as UTF-8.
 */
package com.edu.eduguidequalification.conmmon;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 题目、选项、解析文本的解密（Base64 + DES/CBC/PKCS5Padding，与.NET端兼容）
 */
public class BaseDataEncryption {
	private static final String KEY = "EduGuide";
	private static final byte[] IV = { (byte) 0x12, (byte) 0x34, (byte) 0x56,
			(byte) 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };

	public static String DecryptDoNet(String message) throws Exception {
		// Bad Base64, bad padding or a wrong length surfaces as an exception to the caller,
		// because the method declares throws Exception.
		byte[] bytes = Base64.decode(message, Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec keySpec = new DESKeySpec(KEY.getBytes("US-ASCII"));
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(keySpec), new IvParameterSpec(IV));
		return new String(cipher.doFinal(bytes), "UTF-8");
	}
}
