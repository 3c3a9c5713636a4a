/*
 * Returns its argument unchanged, so login page text is used as given.
 */
package app.fragment.page;

// PageStrings.java 登录页文字: 原样返回参数
public class PageStrings {
	public static String get(String text) {
		return text;
	}
}
