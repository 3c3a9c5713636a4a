/*
 * Talks to the selected server for sign-in and version checks. serverAddress loads the server list
 * from resources once and picks the entry whose index is stored under "SERVER"; signIn and
 * fetchVersionInfo append their paths to it. buildParams reads the login fields from preferences,
 * signIn posts them form-encoded and parses the JSON reply, and read drains a response stream as
 * UTF-8 text.
 */
package app.api;

import app.AppFlags;
import app.TabIndex;
import app.data.AppConfig;
import app.util.CacheUtil;

import com.flix.prime.R;
import com.lzy.okgo.model.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.sopcast.android.SopApplication;
import org.sopcast.android.beans.AuthInfo;

// ApiClient.java 登录和版本检查
public class ApiClient {
	public static AuthInfo authInfo; // 登录返回的账户信息
	public static String[] servers;  // 主服务器, 备用 1, 备用 2 (res/values/config.xml)

	// 设置页选中的服务器地址
	public static String serverAddress() {
		// Loaded on first use and then reused; the stored "SERVER" index must lie within the
		// array, so 0 picks the main server and 2 the second backup.
		if (servers == null) {
			servers = SopApplication.getAppContext().getResources().getStringArray(R.array.servers);
		}
		return servers[CacheUtil.getInt("SERVER", 0)];
	}

	// 登录参数: 登录类型, 用户名, 密码, 设备id, 当前配置项的服务器
	public static HttpParams buildParams(ApiClient client) {
		HttpParams params = new HttpParams();
		// The login type is stored as an int and sent as its decimal text, "0" by default.
		params.put("type", String.valueOf(CacheUtil.get(TabIndex.loginType, 0)));
		params.put("username", CacheUtil.get(TabIndex.usernameKey, ""));
		params.put("password", CacheUtil.get(TabIndex.passwordKey, ""));
		params.put("device", CacheUtil.get(TabIndex.deviceIdKey, ""));
		params.put("server", AppFlags.defaultServer);
		return params;
	}

	// 登录, 返回服务器的应答
	public JSONObject signIn(HttpParams params) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		// Keys are appended as they are and values are URL-encoded as UTF-8; pairs are joined with
		// '&', with no separator before the first.
		for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
			body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(serverAddress() + "/login").openConnection();
		// Turning on output makes this a POST carrying the body built above.
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new JSONObject(read(conn.getInputStream()));
	}

	// 服务器提供的版本信息, 没有发布版本或无法连接时为 null
	public static AppConfig.VersionInfo fetchVersionInfo() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serverAddress() + "/version").openConnection();
			// Any status other than 200 counts as no release available.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			JSONObject json = new JSONObject(read(conn.getInputStream()));
			// A reply without "release" throws JSONException and ends in null; incompatibleVersion
			// and changeLog fall back to 0 and an empty string when absent.
			JSONObject release = json.getJSONObject("release");
			AppConfig.VersionInfo info = new AppConfig.VersionInfo();
			info.incompatibleVersion = json.optInt("incompatibleVersion");
			info.release = new AppConfig.Release();
			info.release.versionCode = release.getInt("versionCode");
			info.release.versionName = release.getString("versionName");
			info.release.changeLog = release.optString("changeLog");
			info.release.url = release.getString("url");
			return info;
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies 4 KB chunks until read returns -1 or 0.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
