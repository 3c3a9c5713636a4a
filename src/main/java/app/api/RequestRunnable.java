/*
 * Runs one sign-in off the main thread. The reply's "code" is stored in preferences and posted to
 * SopCast.handler as LOGIN_RESULT with arg1 set to it. The code is -1 when the server can't be
 * reached or the reply is not JSON holding a code.
 */
package app.api;

import app.TabIndex;
import app.util.CacheUtil;

import com.lzy.okgo.model.HttpParams;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.sopcast.android.SopCast;
import org.sopcast.android.beans.AuthInfo;

// RequestRunnable.java 后台登录, 结果交给 SopCast.handler
public class RequestRunnable implements Runnable {
	private final ApiClient client;
	private final HttpParams params;

	public RequestRunnable(ApiClient client, HttpParams params) {
		this.client = client;
		this.params = params;
	}

	@Override
	public void run() {
		int code;
		try {
			JSONObject answer = client.signIn(params);
			code = answer.getInt("code");
			// A reply without "user" leaves the previous authInfo in place.
			if (answer.has("user")) {
				ApiClient.authInfo = new AuthInfo(answer);
			}
		} catch (IOException | JSONException e) {
			code = -1; // 无法连接服务器
		}
		CacheUtil.put(TabIndex.errorKey, code);
		CacheUtil.put(TabIndex.loginCodeKey, code);
		SopCast.handler.obtainMessage(SopCast.LOGIN_RESULT, code, 0).sendToTarget();
	}
}
