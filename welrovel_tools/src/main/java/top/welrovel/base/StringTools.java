package top.welrovel.base;

/**
 * 字符串工具类
 *
 */
public class StringTools {

	/**
	 * 判断字符串是否为空：null、空串或只含空白字符
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() < 1;
	}

	/**
	 * 判断字符串是否不为空
	 * @param str
	 * @return
	 */
	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
