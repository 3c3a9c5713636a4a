/*
 * Parses the optional "user" and "service" objects of a login reply. A field stays null when its
 * object is absent. Missing values inside default to a null name, status 0, EndTime 0 and type 0.
 */
package org.sopcast.android.beans;

import org.json.JSONObject;

// AuthInfo.java 登录应答中的账户和服务信息
public class AuthInfo {
	public User user;
	public Service service;

	public AuthInfo(JSONObject answer) {
		JSONObject userJson = answer.optJSONObject("user"), serviceJson = answer.optJSONObject("service");
		if (userJson != null) {
			user = new User();
			user.user_name = userJson.optString("user_name", null);
			user.user_status = userJson.optInt("user_status");
			user.EndTime = userJson.optLong("EndTime");
		}
		if (serviceJson != null) {
			service = new Service();
			service.type = serviceJson.optInt("type");
		}
	}

	public static class User {
		public String user_name;
		public int user_status; // 1 启用, -1 已注册, 0 停用
		public long EndTime;    // 到期时间(毫秒), 0 为不限
	}

	public static class Service {
		public int type; // 1 为试用服务
	}
}
