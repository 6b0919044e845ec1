/*
 * trim() removes every character up to U+0020, so text made only of spaces, tabs or newlines
 * counts as blank.
 */
package com.dalnelix.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null、空串或只有空白字符时返回 true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
