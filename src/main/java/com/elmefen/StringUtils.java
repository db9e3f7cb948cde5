/*
 * Null-or-empty string checks, where isNotEmpty simply negates isEmpty.
 */
package com.elmefen;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null or "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
