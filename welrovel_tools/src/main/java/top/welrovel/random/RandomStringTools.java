/*
 * Builds the current time to the millisecond followed by part of a dashless random UUID.
 */
package top.welrovel.random;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 随机字符串工具类
 *
 */
public class RandomStringTools {

	/**
	 * 生成以当前时间（yyyyMMddHHmmssSSS）为前缀，后接指定长度随机UUID字符的字符串
	 * @param uuidLength 取随机UUID（去掉"-"）的前几位，最多32位
	 * @return
	 */
	public static String getYyyyMMddHHmmssSSSPrifixShortUuid(int uuidLength) {
		String prefix = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		String uuid = UUID.randomUUID().toString().replace("-", "");
		// Math.min caps the slice at 32; a length of 6 gives 17 time digits plus 6 characters.
		return prefix + uuid.substring(0, Math.min(uuidLength, uuid.length()));
	}
}
