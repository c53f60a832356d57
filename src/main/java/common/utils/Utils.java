/*
 * Lets text fit inside a single-quoted SQL literal: null becomes empty, and it's becomes it''s.
 */
package common.utils;

public class Utils {

	//单引号加倍，使值可放入SQL字符串常量中
	public static String pasteStr(String s) {
		return s == null ? "" : s.replace("'", "''");
	}
}
