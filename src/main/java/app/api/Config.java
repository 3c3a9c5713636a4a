/*
 * Built-in login entries and account-page settings, held as JSON text: selectConfig reads entry n
 * of array "0", and onSignedIn passes settingsJson to AccountFragment.addInfoRow.
 */
package app.api;

// Config.java 登录配置项和账户页设置
public class Config {
	// {"0": [[登录名, 密码, 服务器, 令牌], ...]}: 账户在当前服务器下不存在时依次尝试下一项
	public static String data = "{\"0\":[[\"prime\",\"prime\",\"@prime\",\"\"],"
			+ "[\"prime\",\"prime\",\"@prime2\",\"\"],[\"prime\",\"prime\",\"@prime3\",\"\"]]}";
	// {"2": [[标签], [值]], "3": [[标题], [[分类名, 图片地址, 类型 0/1 首页/2 直播], ...]]}
	public static String settingsJson = "{\"2\":[[\"Support\"],[\"help.flixprime\"]],"
			+ "\"3\":[[\"Categories\"],[[\"Movies\",\"/img/movies.png\",1],[\"Live TV\",\"/img/live.png\",2],"
			+ "[\"News\",\"/img/news.png\",0]]]}";
	/**
	 * signIn uses no instance fields, so this one instance serves every request.
	 */
	public static ApiClient apiClient = new ApiClient();
}
