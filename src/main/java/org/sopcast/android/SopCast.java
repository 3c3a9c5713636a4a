/*
 * Main activity and hub of shared static state. onCreate builds the handler, disk cache, dialog,
 * drawables and bitmaps, and binds the four menu radio buttons to a four-page ViewPager. Once the
 * pages exist, it repeats a saved successful login and starts the update check on a background
 * thread. Other classes reach the activity through instance and send work to handler.
 * RequestRunnable posts LOGIN_RESULT, which updates the login and account pages and runs
 * onSignedIn on code 0. selectConfig copies a Config entry into AppFlags, which later login
 * parameters and user name formatting read.
 */
package org.sopcast.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.AppFlags;
import app.BuildInfo;
import app.TabIndex;
import app.adapter.TabPagerAdapter;
import app.api.ApiClient;
import app.api.Config;
import app.data.AppConfig;
import app.fragment.LiveFragment;
import app.fragment.SettingFragment;
import app.fragment.SettingsPanel;
import app.fragment.UserFragment;
import app.fragment.page.AccountFragment;
import app.fragment.page.LoginFragment;
import app.util.CacheUtil;

import com.flix.prime.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sopcast.engine.StreamEngine;

// SopCast.java 主界面: 左侧四个菜单标签, 右侧对应的页面
public class SopCast extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	public static final int LOGIN_RESULT = 10; // RequestRunnable 的登录结果, arg1 为结果码
	public static SopCast instance;
	/**
	 * Main-looper handler routed to handleMessage; background threads post login results and
	 * update checks through it.
	 */
	public static Handler handler;
	public static Dialog dialog;          // 所有配置项都找不到账户时显示
	public static DiskCache diskCache;
	/**
	 * Shared engine whose player onPlayerChanged sets from the stored choice.
	 */
	public static StreamEngine engine = new StreamEngine();
	public static String dd = "0", noticeMessage = "", userStatus = "", currentUserName = "", expireDateText = "";
	public static View JJ, panelView;
	public static GradientDrawable menuTabShape, categoryTabShape, infoPanelShape, logoutShape, submitFocusedShape, submitShape,
			categoryShape, playerShape, updateShape;
	public static Bitmap bannerBitmap, footerBitmap, panelBitmap, backgroundBitmap;

	/**
	 * Holds the setting and user fragments; accountFragment is filled only by getPageHolder.
	 */
	public Pages pages = new Pages();
	public ViewPager viewPager;
	public RadioGroup menuView;
	public RadioButton homeTab, guideTab, settingsTab, userTab;
	public View sdw;

	public static class Pages {
		public UserFragment userPage;
		public SettingFragment settingPage;
		public AccountFragment accountFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Created before the pages and the background work below, which post to it.
		handler = new Handler(Looper.getMainLooper(), this::handleMessage);
		diskCache = new DiskCache(new File(getCacheDir(), "disk"));
		dialog = new AlertDialog.Builder(this).setMessage(R.string.all_servers_failed)
				.setPositiveButton(R.string.close, null).create();
		// 占位颜色
		menuTabShape = shape("#1E88E5"); categoryTabShape = shape("#FB8C00"); infoPanelShape = shape("#37474F");
		logoutShape = shape("#E53935"); submitFocusedShape = shape("#43A047"); submitShape = shape("#546E7A");
		categoryShape = shape("#8E24AA"); playerShape = shape("#00897B"); updateShape = shape("#3949AB");
		bannerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.banner);
		footerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.footer);
		panelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.panel);
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background);

		setContentView(R.layout.activity_main);
		JJ = findViewById(R.id.jj);
		panelView = findViewById(R.id.po);
		sdw = findViewById(R.id.sdw);
		menuView = findViewById(R.id.menu);
		homeTab = findViewById(R.id.first_tab);
		guideTab = findViewById(R.id.second_tab);
		settingsTab = findViewById(R.id.third_tab);
		userTab = findViewById(R.id.fourth_tab);
		pages.settingPage = new SettingFragment();
		pages.userPage = new UserFragment();
		viewPager = findViewById(R.id.view_pager);
		viewPager.setOffscreenPageLimit(3); // 四个页面都创建
		// The list order defines page indexes 0 to 3, which onCheckedChanged and TabIndex rely on.
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
				Arrays.asList(new SettingsPanel(), new LiveFragment(), pages.settingPage, pages.userPage)));
		menuView.setOnCheckedChangeListener(this);
		// The listener is attached first, so checking the home tab also selects page 0.
		homeTab.setChecked(true);

		AccountFragment.restoreSettings();
		// Without a saved code, the default -65535 matches neither retry case below.
		int code = CacheUtil.getInt(TabIndex.loginCodeKey, -65535);
		viewPager.post(() -> { // 页面都已创建
			if (code == 0 || code == -12) { // 用保存的登录方式重新登录
				// Loads the saved config entry into AppFlags before message 13 starts the request,
				// so the params carry its server.
				selectConfig(LoginFragment.pageIndex);
				handler.sendEmptyMessage(13);
			}
			// The version check does network work, so it runs on its own thread; checkUpdate hands
			// its result back through handler.
			new Thread(SopCast::checkUpdate).start();
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Example: checking the RadioGroup's fourth child shows page 3, the user page, so the menu
		// children must stay in adapter order.
		viewPager.setCurrentItem(group.indexOfChild(findViewById(checkedId)));
	}

	public boolean handleMessage(Message msg) {
		UserFragment user = pages.userPage;
		switch (msg.what) {
			case 9: // 设备登录
				// Device login stores type 0 and the device's ANDROID_ID; the case has no break,
				// so it continues into case 13, which sends the request with them.
				CacheUtil.put(TabIndex.loginType, 0);
				CacheUtil.put(TabIndex.deviceIdKey, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			case 13: // 用户名登录 (设备登录同样发出请求)
				user.accountFragment.startBackgroundRequest();
				break;
			case 83: // 已退出登录
				userTab.setChecked(true);
				break;
			case LOGIN_RESULT:
				// Runs for every result code, including failures, before the success-only step
				// below.
				user.loginFragment.handleLoginResponse();
				user.accountFragment.refreshAccountInfo(); // 账户页已显示时更新, 停用或过期的账户也显示其状态
				if (msg.arg1 == 0) {
					onSignedIn(user);
				}
				break;
		}
		// Every message counts as handled, including unknown ones.
		return true;
	}

	// 登录成功: 保存配置项, 显示账户页, 第一次时建立分类标签
	public void onSignedIn(UserFragment user) {
		LoginFragment.saveDefaultLogin();
		LoginFragment.saveDefaultPassword();
		LoginFragment.saveDefaultServer();
		LoginFragment.saveDefaultToken();
		LoginFragment.savePageIndex();
		AccountFragment account = user.accountFragment;
		user.loginPager.setCurrentItem(TabIndex.pageIndexes[1]); // 显示时 onVisible 更新账户信息
		// An empty container means the tabs were never built; a second sign-in keeps the existing
		// ones, as signInBuildsTheTabsOnceAndTheInfoRow checks.
		if (account.buttonContainer.getChildCount() == 0) {
			AccountFragment.buildTabs(account, account.buttonContainer);
			AccountFragment.selectFirstTab();
			AccountFragment.addInfoRow(this, Config.settingsJson, account.firstPanel, account.secondPanel);
		}
	}

	// 后台检查新版本, 有较新版本时设置页弹出升级对话框
	public static void checkUpdate() {
		AppConfig.VersionInfo info = ApiClient.fetchVersionInfo();
		// Example: a release with versionCode 2 against local 1 opens the dialog; an equal code
		// does nothing.
		if (info != null && info.release.versionCode > BuildInfo.versionCode) {
			// Storing versionInfo and opening the dialog both run on the main thread, in that
			// order, because UpdateConfirmListener later reads the stored url.
			handler.post(() -> {
				AppConfig.versionInfo = info;
				instance.pages.settingPage.showUpdateDialog();
			});
		}
	}

	public static SopCast getInstance() {
		return instance;
	}

	public static Pages getPageHolder(SopCast activity) {
		// Copies the user page's account fragment into pages on each call, so it always matches
		// the current UserFragment.
		activity.pages.accountFragment = activity.pages.userPage.accountFragment;
		return activity.pages;
	}

	public static GradientDrawable shape(String color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor(color));
		return drawable;
	}

	// 菜单标签背景: 选中时为 checked, 焦点时为琥珀色
	public static StateListDrawable menuTabBackground(GradientDrawable checked) {
		StateListDrawable drawable = new StateListDrawable();
		// The first matching state wins, so focus is added before checked and a focused checked
		// tab shows amber; with neither state, nothing is drawn.
		drawable.addState(new int[]{android.R.attr.state_focused}, shape("#FFC107"));
		drawable.addState(new int[]{android.R.attr.state_checked}, checked);
		return drawable;
	}

	public static void applyBackground(Context context, Bitmap bitmap, View view) {
		view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
	}

	public static String nbs(int index) {
		return String.valueOf(index);
	}

	// 配置项 index 的登录名, 密码, 服务器, 令牌
	public static void selectConfig(int index) {
		try {
			// Example: index 1 reads the second entry of "0". A missing index or malformed JSON is
			// only logged, and fields not yet read keep their previous values.
			JSONArray entry = new JSONObject(Config.data).getJSONArray("0").getJSONArray(index);
			AppFlags.defaultLogin = entry.getString(0);
			AppFlags.defaultPassword = entry.getString(1);
			AppFlags.defaultServer = entry.getString(2);
			AppFlags.defaultToken = entry.getString(3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void retryLogin(LoginFragment fragment) {
		// Reaches the account fragment through getPageHolder, which refreshes the pages reference
		// first.
		getPageHolder(instance).accountFragment.startBackgroundRequest();
	}

	public static void resetSession(int index) {
		// The page index and config are set together, so the next login reads the same entry.
		LoginFragment.pageIndex = index;
		selectConfig(index);
	}

	public static String formatUserName(String name) {
		// Removes every occurrence of the current server text, e.g. "alice@prime" with server
		// "@prime" gives "alice".
		return name.replace(AppFlags.defaultServer, "");
	}

	public static void refreshHome(SopCast activity) {
		// Message 1 makes SettingsPanel reload DataLoader.data; the panel must have created its
		// view, since its handler is set there.
		SettingsPanel.handler.sendEmptyMessage(1);
	}

	public static void onPlayerChanged() {
		// Falls back to AppFlags.defaultPlayer when "SP_PLAYER" was never stored.
		engine.setPlayer(CacheUtil.getInt("SP_PLAYER", AppFlags.defaultPlayer));
	}

	public static void showMessage(int resId) {
		// Both overloads need a created activity, since they use instance as the Toast context.
		showMessage(instance.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showMessage(String text, int duration) {
		Toast.makeText(instance, text, duration).show();
	}

	// 磁盘缓存: put 记下值和有效期(秒), flush 写入磁盘
	public static class DiskCache {
		private final File dir;
		private final Map<String, Object[]> pending = new HashMap<>();

		public DiskCache(File dir) {
			this.dir = dir;
			dir.mkdirs();
		}

		public void put(String key, Serializable value, int seconds) {
			// The expiry is an absolute time in ms; 1000L makes the product long, so 60 seconds at
			// time T gives T + 60000, and large second counts don't overflow int.
			pending.put(key, new Object[]{value, System.currentTimeMillis() + seconds * 1000L});
		}

		public void flush() {
			// Each key becomes one file under dir holding the [value, expiry] array; a later put
			// for the same key before flush replaces the earlier one.
			for (Map.Entry<String, Object[]> entry : pending.entrySet()) {
				try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, entry.getKey())))) {
					out.writeObject(entry.getValue());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Cleared even when some writes failed, so failed entries are not retried.
			pending.clear();
		}
	}
}
