/*
 * Three pass-through helpers; each returns its argument unchanged, so calls add no formatting or
 * output.
 */
package app;

// Logger.java 日志: 原样返回参数
public class Logger {
	public static String log(String text) {
		return text;
	}

	public static String format(String text) {
		return text;
	}

	public static String decode(String text) {
		return text;
	}
}
