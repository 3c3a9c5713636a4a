/*
 * Holds version data parsed by ApiClient.fetchVersionInfo; checkUpdate stores a newer one in
 * versionInfo on the main thread before the upgrade dialog opens.
 */
package app.data;

// AppConfig.java 版本升级信息
public class AppConfig {
	public static VersionInfo versionInfo; // 服务器提供的较新版本

	public static class VersionInfo {
		public Release release;
		public int incompatibleVersion; // 不高于此版本号时必须升级
	}

	public static class Release {
		public int versionCode;
		public String versionName, changeLog, url; // url: apk 下载地址
	}
}
