/*
 * Converts an int to four bytes, least significant first, and back. For example, 258 gives
 * {2,1,0,0}, and bytesToInt turns that back into 258.
 */
package com.veltelix.wifihotmessage.util;

public class ToolUtil {

	// int数值转换为4个字节,存到byte数组中
	public static byte[] intToByte(int i) {
		byte[] result = new byte[4];
		result[0] = (byte) (i & 0xFF);
		result[1] = (byte) ((i & 0xFF00) >> 8);
		result[2] = (byte) ((i & 0xFF0000) >> 16);
		result[3] = (byte) ((i & 0xFF000000) >> 24);
		return result;
	}

	public static int bytesToInt(byte[] result) {
		int intDate = 0;
		intDate = result[0] & 0xff;
		intDate |= ((result[1] << 8) & 0xff00);
		intDate |= ((result[2] << 16) & 0xff0000);
		intDate |= ((result[3] << 24) & 0xff000000);
		return intDate;
	}
}
