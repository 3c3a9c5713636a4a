/*
 * checkUpdate opens the upgrade dialog only when the server's release versionCode is greater than
 * versionCode.
 */
package app;

// BuildInfo.java 版本信息, 与 AndroidManifest.xml 一致
public class BuildInfo {
	public static final String versionName = "1.0";
	public static final int versionCode = 1;
}
