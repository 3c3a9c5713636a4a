/*
 * Builds a remote-driven settings screen where each row cycles through a short list of options on
 * click and stores the chosen index or flag in CacheUtil under a fixed key. onCreateView reads the
 * stored values, fills each row's text and registers this fragment as click, key and focus
 * listener on every row. onClick advances the selection and writes it back, onFocusChange shows
 * arrows on the focused row, and onKey holds focus inside the list. showUpdateDialog, downloadApk
 * and installApk cover offering, fetching and installing an upgrade package, with button and
 * download results handed to listener and callback objects built with this fragment.
 */
package app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.AppFlags;
import app.BuildInfo;
import app.Logger;
import app.data.AppConfig;
import app.data.ChannelLoader;
import app.data.DataLoader;
import app.data.HistoryCache;
import app.util.CacheUtil;
import app.util.LruCache;
import app.widget.dialog.MessageDialog;

import app.fragment.page.AccountFragment;

import com.flix.prime.R;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.util.ArrayList;

import org.sopcast.android.SopApplication;
import org.sopcast.android.SopCast;

// SettingFragment.java 设置页
public class SettingFragment extends BaseFragment
			implements View.OnKeyListener, View.OnClickListener, View.OnFocusChangeListener {
	public static final String logTag = "BSSetting";// 日志TAG

	public View rootView;

	// 视图对象 和 数据字典
	public RelativeLayout autoStartLayout,serverLayout,mediaTypeLayout,
			connTypeLayout,firstItemLayout;
	public RelativeLayout updateLayout, aboutLayout;
	public TextView updateText;
	public ArrayList<String> autoStartNames,serverNames,mediaTypeNames,
			connTypeNames;
	public TextView autoStartText,serverText,mediaTypeText,connTypeText;
	public ImageView autoStartLeftArrow,autoStartRightArrow,serverLeftArrow,
			serverRightArrow,connTypeLeftArrow,connTypeRightArrow;
	/**
	 * Static so other classes can reach these views without an instance; each onCreateView run
	 * overwrites them with the views of the newest layout.
	 */
	public static RelativeLayout playerLayout,bannerView,clearDataLayout; // 静态引用
	/**
	 * Instance copies of the same player and clear-data views, used for the id comparisons in the
	 * listeners.
	 */
	public RelativeLayout playerLayoutRef,clearDataLayoutRef;
	public AppConfig appConfig;
	// 播放器 数据和视图
	public ArrayList<String> playerNames;
	public TextView playerText; // 播放器文本
	public ImageView playerLeftArrow, playerRightArrow; // 播放器左右指示标
	// 选择项的下标
	public int playerIndex = 0,mediaTypeIndex = 0,connTypeIndex = 0,serverIndex = 0;
	public boolean autoStart=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting, null);

		// 开机启动的视图和数据
		autoStartNames = new ArrayList<String>();
		autoStartNames.add(getString(R.string.auto_start_on));//开机启动-开启
		autoStartNames.add(getString(R.string.auto_start_off));//开机启动-关闭
		autoStartLayout = rootView.findViewById(R.id.auto_start_bg);
		autoStartText = rootView.findViewById(R.id.poweron_text);
		autoStartLeftArrow = rootView.findViewById(R.id.poweron_left);
		autoStartRightArrow = rootView.findViewById(R.id.poweron_right);
		bannerView = rootView.findViewById(R.id.sjgh);
		autoStartLayout.setOnClickListener(this);
		autoStartLayout.setOnKeyListener(this);
		autoStartLayout.setOnFocusChangeListener(this);
		// The AppFlags default applies only while the key has never been written.
		autoStart = CacheUtil.getBoolean("SP_IS_AUTO_START", AppFlags.autoStartDefault );  // 是否开机启动
		if(autoStart)
			autoStartText.setText(R.string.auto_start_on);
		else
			autoStartText.setText(R.string.auto_start_off);

		// 服务器设置的视图和数据
		serverNames = new ArrayList<String>();
		serverNames.add(getString(R.string.server_main)); //主服务器
		serverNames.add(getString(R.string.server_bk)+" 1"); //备用服务器N
		serverNames.add(getString(R.string.server_bk)+" 2"); //备用服务器N
		serverLayout = rootView.findViewById(R.id.server_bg);
		serverText = rootView.findViewById(R.id.server_text);
		serverLeftArrow = rootView.findViewById(R.id.server_left);
		serverRightArrow = rootView.findViewById(R.id.server_right);
		serverLayout.setOnClickListener(this);
		serverLayout.setOnKeyListener(this);
		serverLayout.setOnFocusChangeListener(this);
		// The stored value is used directly as a list index, so it must be 0, 1 or 2; onClick only
		// ever writes values in that range.
		serverIndex = CacheUtil.getInt("SERVER", 0);
		serverText.setText(serverNames.get(serverIndex));
		// Even when the row is hidden, its stored index is still read and shown.
		if(!AppFlags.serverSwitchEnabled){ //未开启服务器切换则隐藏
				serverLayout.setVisibility(View.GONE);
		}

		// 点播正在使用的流类型
		mediaTypeNames = new ArrayList<String>();
		// Index 0 shows an empty label and index 1 shows TS.
		mediaTypeNames.add("");
		mediaTypeNames.add("TS");
		mediaTypeLayout = rootView.findViewById(R.id.media_type_bg);
		mediaTypeText = rootView.findViewById(R.id.media_type_text);
		ImageView mediaTypeLeftArrow = rootView.findViewById(R.id.media_type_left);
		ImageView mediaTypeRightArrow = rootView.findViewById(R.id.media_type_right);
		mediaTypeLayout.setOnClickListener(this);
		mediaTypeLayout.setOnKeyListener(this);
		mediaTypeLayout.setOnFocusChangeListener(this);
		mediaTypeIndex = CacheUtil.getInt("VOD_MEDIA_TYPE", 0);
		mediaTypeText.setText(mediaTypeNames.get(mediaTypeIndex));
		// Hidden unconditionally; nothing later in this method makes it visible.
		mediaTypeLayout.setVisibility(View.GONE);// 隐藏

		// 点播链接所使用的type 0-自动 1-tcp 2-udp
		connTypeNames = new ArrayList<String>();
		connTypeNames.add(getString(R.string.vod_conn_type_auto));
		connTypeNames.add(getString(R.string.vod_conn_type_tcp));
		connTypeNames.add(getString(R.string.vod_conn_type_udp));
		connTypeLayout = rootView.findViewById(R.id.vod_conn_type_bg);
		connTypeText = rootView.findViewById(R.id.vod_conn_type_text);
		connTypeLeftArrow = rootView.findViewById(R.id.vod_conn_type_left);
		connTypeRightArrow = rootView.findViewById(R.id.vod_conn_type_right);
		connTypeLayout.setOnClickListener(this);
		connTypeLayout.setOnKeyListener(this);
		connTypeLayout.setOnFocusChangeListener(this);
		connTypeIndex = CacheUtil.getInt("VOD_CONN_TYPE", 0);
		connTypeText.setText(connTypeNames.get(connTypeIndex));
		// Hidden regardless of AppFlags.connTypeEnabled; the later flag check can only hide it
		// again.
		connTypeLayout.setVisibility(View.GONE);

		// 播放器视图和数据
		playerNames = new ArrayList<String>();
		playerNames.add(getString(R.string.player_system));      //播放器-系统
		playerNames.add(getString(R.string.player_exo));  		 //播放器-exo
		// The chained assignment puts the same view into both the static and the instance field.
		playerLayoutRef = playerLayout = rootView.findViewById(R.id.player_bg);
		playerText = rootView.findViewById(R.id.player_text);
		playerLeftArrow = rootView.findViewById(R.id.player_left);
		playerRightArrow = rootView.findViewById(R.id.player_right);
		playerLayoutRef.setOnClickListener(this); // 设置OnClick事件
		playerLayoutRef.setOnKeyListener(this); // 设置按键事件
		playerLayoutRef.setOnFocusChangeListener(this); // 设置焦点监听
		// The stored value is used unchanged as an index into the two-entry list, defaulting to
		// AppFlags.defaultPlayer.
		playerIndex = CacheUtil.getInt("SP_PLAYER", AppFlags.defaultPlayer); // 0系统，1 exo
		playerText.setText(playerNames.get(playerIndex));

		clearDataLayout = clearDataLayoutRef =
							rootView.findViewById(R.id.clear_data_bg); // 清除缓存
		clearDataLayoutRef.setOnKeyListener(this);
		clearDataLayoutRef.setOnClickListener(this);
		clearDataLayoutRef.setOnFocusChangeListener(this);

		// 版本更新和关于我们
		updateLayout = rootView.findViewById(R.id.update_bg);
		updateText = rootView.findViewById(R.id.update_text);
		String versionText = getContext().getResources().getString(R.string.current_version);
		// Shows the current_version label, a colon and BuildInfo.versionName, for example "Current
		// version:1.2.0".
		updateText.setText(new StringBuilder(versionText).append(":").append(BuildInfo.versionName).toString()); // 设置当前版本
		updateLayout.setOnKeyListener(this);
		updateLayout.setOnClickListener(this);
		updateLayout.setOnFocusChangeListener(this);
		aboutLayout = rootView.findViewById(R.id.aboutus_bg);
		aboutLayout.setOnKeyListener(this);
		aboutLayout.setOnClickListener(this);
		aboutLayout.setOnFocusChangeListener(this);
		// The about row starts hidden and is made visible only when AppFlags.aboutEnabled is set.
		aboutLayout.setVisibility(View.GONE);

		// onKey compares against this row to block UP at the top of the list.
		firstItemLayout = autoStartLayout;// 设置第一个Item
		if(!AppFlags.connTypeEnabled)
				connTypeLayout.setVisibility(View.GONE);
		if(AppFlags.aboutEnabled)
				aboutLayout.setVisibility(View.VISIBLE);

		playerLayoutRef.setBackground(AccountFragment.buildStrokeBackground(SopCast.playerShape));
		updateLayout.setBackground(AccountFragment.buildStrokeBackground(SopCast.updateShape));
		// The banner bitmap is applied with the application context, not this fragment's context.
		SopCast.applyBackground(SopApplication.instance.getApplicationContext(), SopCast.bannerBitmap, bannerView);
		return rootView;
	}

	@Override public void C() {
		super.C();
	}

	@Override public void D() {
		super.D();
	}

	/**
		安装apk
	 */
	public final void installApk(File file) {
		// A plain file URI serves older releases; from Android N on, sharing a file URI with
		// another app throws, so a FileProvider content URI with authority package name plus
		// ".provider" replaces it.
		Uri uri = Uri.fromFile(file);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// setFlags replaces all flags, so it must come before addFlags; in the other order the
		// read grant for the content URI would be lost.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		getActivity().startActivity(intent);
	}

	/**
		下载apk
	 */
	public final void downloadApk(String downApkUrl, final MessageDialog upgradeDialog, DialogInterface dialog) {
		// NO_CACHE makes OkGo fetch the package from the network instead of a cached response.
		GetRequest<File> request = new GetRequest<File>(downApkUrl).cacheMode( CacheMode.NO_CACHE);
		// The file lands in the external storage root, named after the text following the last
		// slash: ".../app-2.apk" gives "app-2.apk", and a URL without a slash keeps the whole
		// string.
		request.execute(new DownloadCallback(this, Environment.getExternalStorageDirectory().getAbsolutePath(),
				downApkUrl.substring(downApkUrl.lastIndexOf("/") + 1), downApkUrl, dialog, upgradeDialog));
	}

	/**
		展示升级弹窗
	 */
	public void showUpdateDialog() {
		final MessageDialog upgradeDialog = new MessageDialog(getContext());
		// The message reads "latest_version: <versionName>" followed by a newline and the change
		// log.
		StringBuffer message = new StringBuffer();
		String result = getResources().getString(R.string.latest_version);
		message.append(result).append(": ").append(AppConfig.versionInfo.release.versionName).append("\n");
		result = AppConfig.versionInfo.release.changeLog;
		message.append(result);
		upgradeDialog.message = message.toString();
		upgradeDialog.setTitle(R.string.update_info);
		String later = getResources().getString(R.string.update_later);
		String now = getResources().getString(R.string.update_now);
		// The "later" button is added only when the installed versionCode is above
		// incompatibleVersion; with versionCode 10 and incompatibleVersion 12, only "update now"
		// is offered.
		if (BuildInfo.versionCode > AppConfig.versionInfo.incompatibleVersion) {
			UpdateCancelListener updateCancelListener = new UpdateCancelListener(this);
			upgradeDialog.negativeText = later;
			upgradeDialog.negativeListener = updateCancelListener;
		}
		UpdateConfirmListener updateConfirmListener = new UpdateConfirmListener(this, upgradeDialog);
		upgradeDialog.positiveText = now;
		upgradeDialog.positiveListener = updateConfirmListener;
		upgradeDialog.create().show();
		// Focus is requested after show so the remote can act on the dialog at once.
		upgradeDialog.focusView.requestFocus();
	}

	// 按键事件
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getRepeatCount() == 0) {
			event.getAction();
		}
		int viewId =v.getId();
		// Every left press, on any row, sends focus back to the activity's menu and is consumed.
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) { // 向左
			SopCast activity = (SopCast) getActivity();
			activity.menuView.requestFocus();
			return true;
		}
		else if(viewId == firstItemLayout.getId() && keyCode == KeyEvent.KEYCODE_DPAD_UP){ //向上
			return true;
		}
		else if(viewId == updateLayout.getId() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN){ //向下
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return true;
		}
		return super.onKey(v,keyCode,event);
	}

	// 点击事件
	@Override public void onClick(View v) {
		int clickId = v.getId(); //获取id
		if (clickId == playerLayoutRef.getId()) {	// 切换播放器
			// playerIndex itself is not wrapped; display and storage use it modulo the list size.
			// With two players, index 1 becomes 2, and both the shown and stored value become 0.
			playerIndex= (playerIndex + 1);
			playerText.setText(playerNames.get((playerIndex%playerNames.size())));
			CacheUtil.putInt("SP_PLAYER", playerIndex % playerNames.size()); //存值
			SopCast.onPlayerChanged();
		}
		else if(v.getId() == autoStartLayout.getId()){//切换开机启动
			//并存值
			CacheUtil.putBoolean("SP_IS_AUTO_START", autoStart=!autoStart);
			autoStartText.setText(autoStart?autoStartNames.get(0):autoStartNames.get(1));
		}
		else if (clickId == mediaTypeLayout.getId()) {
			// Wraps to the start, so with two types index 1 returns to 0.
			mediaTypeIndex = (mediaTypeIndex + 1) % mediaTypeNames.size();
			mediaTypeText.setText(mediaTypeNames.get(mediaTypeIndex));
			CacheUtil.putInt("VOD_MEDIA_TYPE", mediaTypeIndex); }
		else if (clickId == serverLayout.getId()) {
			// With three servers, index 2 wraps back to the main server at 0.
			serverIndex = (serverIndex + 1) % serverNames.size();
			serverText.setText(serverNames.get(serverIndex));
			CacheUtil.putInt("SERVER", serverIndex); }
		else if (clickId == clearDataLayoutRef.getId()) {
			// Clears OkGo's cached responses before the histories and loaders are reset.
			CacheManager.getInstance().clear();
			Logger.format("");
			// Fresh empty caches with capacities 100 and 1000 replace both histories and are
			// written to disk under their keys, so old entries do not return on the next load.
			HistoryCache.liveHistory = new LruCache<>(100);
			HistoryCache.vodHistory = new LruCache<>(1000);
			SopCast.diskCache.put("liveHistory", HistoryCache.liveHistory, 315360000);
			SopCast.diskCache.put("vodHistory", HistoryCache.vodHistory, 315360000);
			// Flush forces the empty histories to disk now instead of at a later write.
			SopCast.diskCache.flush();
			DataLoader.clear();
			Logger.format("");
			// Message what=1 is sent to LiveFragment's handler after DataLoader.clear, and the
			// same code goes to SettingsPanel after ChannelLoader.clear.
			Message liveMessage = new Message();
			liveMessage.what = 1;
			LiveFragment.handler.sendMessage(liveMessage);
			ChannelLoader.clear();
			Logger.format("");
			Message panelMessage = new Message();
			panelMessage.what = 1;
			SettingsPanel.handler.sendMessage(panelMessage);
			SopCast.showMessage(R.string.done); }
		else if (clickId == updateLayout.getId()) {
			// 不做点击处理
		}
		else if(v.getId() == aboutLayout.getId()){
			// The about dialog has a single close button and shows the about_us_text string with
			// an info icon.
			final MessageDialog aboutDialog = new MessageDialog(getContext());
			aboutDialog.setTitle(R.string.about_us);
			aboutDialog.message = (String)aboutDialog.context.getText(R.string.about_us_text);
			aboutDialog.iconRes = R.mipmap.info_l;
			String close = getContext().getResources().getString(R.string.close);
			AboutCloseListener closeListener = new AboutCloseListener(this);
			aboutDialog.positiveText = close;
			aboutDialog.positiveListener = closeListener;
			aboutDialog.create().show();
			aboutDialog.focusView.requestFocus();
		}
	}

	// 焦点改变监听，左右箭头的显示与隐藏
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the player, auto-start, connection-type and server rows toggle arrows; focus on any
		// other row falls through with no change.
		int clickId = v.getId(); //获取id
		if(clickId == playerLayoutRef.getId()) {
			if(hasFocus) {
				playerLeftArrow.setVisibility(View.VISIBLE);
				playerRightArrow.setVisibility(View.VISIBLE);
			}else {
				playerLeftArrow.setVisibility(View.INVISIBLE);
				playerRightArrow.setVisibility(View.INVISIBLE); } }
		else if(clickId == autoStartLayout.getId()){
			if(hasFocus) {
				autoStartLeftArrow.setVisibility(View.VISIBLE);
				autoStartRightArrow.setVisibility(View.VISIBLE);
			}else {
				autoStartLeftArrow.setVisibility(View.INVISIBLE);
				autoStartRightArrow.setVisibility(View.INVISIBLE);
			}
		}
		else if (clickId == connTypeLayout.getId()) {
			if(hasFocus) {
				connTypeLeftArrow.setVisibility(View.VISIBLE);
				connTypeRightArrow.setVisibility(View.VISIBLE);
			}else {
				connTypeLeftArrow.setVisibility(View.INVISIBLE);
				connTypeRightArrow.setVisibility(View.INVISIBLE);
			}
		}
		else if(clickId == serverLayout.getId()){
			Logger.format("");
			if(hasFocus) {
				serverLeftArrow.setVisibility(View.VISIBLE);
				serverRightArrow.setVisibility(View.VISIBLE);
			}else {
				serverLeftArrow.setVisibility(View.INVISIBLE);
				serverRightArrow.setVisibility(View.INVISIBLE); } }
	}
}
