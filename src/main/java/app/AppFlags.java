/*
 * Global mutable switches and defaults shared by the app; the default* login strings start empty
 * until SopCast.selectConfig copies a Config entry into them.
 */
package app;

// AppFlags.java 功能开关和默认值
public class AppFlags {
	/**
	 * BootReceiver uses this when no "SP_IS_AUTO_START" preference is stored.
	 */
	public static boolean autoStartDefault = false;   // 开机启动默认值
	public static boolean serverSwitchEnabled = true; // 服务器切换
	public static boolean connTypeEnabled = true;     // 点播连接类型
	public static boolean aboutEnabled = true;        // 关于我们
	public static boolean deviceLoginEnabled = true;  // 设备登录
	public static boolean showServicePeriod = true;   // 服务期
	public static boolean showLogout = true;          // 退出登录
	public static int defaultPlayer = 0;              // 0系统，1 exo
	// 当前配置项: 登录名, 密码, 服务器, 令牌
	public static String defaultLogin = "", defaultPassword = "", defaultServer = "", defaultToken = "";
	// 保存的登录信息
	public static String savedLogin, savedPassword, savedServer, savedToken;
}
