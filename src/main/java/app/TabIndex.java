/*
 * Page positions and preference keys shared by SopCast, the user pages and CacheUtil callers;
 * settingsPage and userPage must match the fragment order in SopCast's pager adapter.
 */
package app;

// TabIndex.java 页面下标和缓存键
public class TabIndex {
	public static final int[] pageIndexes = {0, 1}; // 用户页: 登录页, 账户页
	public static final int settingsPage = 2, userPage = 3;
	public static final String loginCodeKey = "LOGIN_CODE", errorKey = "LOGIN_ERROR", loginType = "LOGIN_TYPE",
			usernameKey = "USERNAME", passwordKey = "PASSWORD", deviceIdKey = "DEVICE_ID";
	public static final String loginCache = "loginCache", accountCache = "accountCache", channelCache = "channelCache",
			groupCache = "groupCache", guideCache = "guideCache";
}
