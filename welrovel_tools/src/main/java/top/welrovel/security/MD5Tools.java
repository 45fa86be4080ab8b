/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits.
 */
package top.welrovel.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 *
 */
public class MD5Tools {

	/**
	 * 获取字符串（UTF-8）的小写十六进制MD5值
	 * @param str
	 * @return
	 */
	public static String getLowMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder result = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps the signed byte to 0–255, so -1 prints as ff; %02x pads 10 to 0a.
				result.append(String.format("%02x", b & 0xff));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
