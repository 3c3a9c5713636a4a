/*
 * Receives okgo download events for the apk written to destDir/destName. Progress text goes into
 * the upgrade dialog's message view. Success dismisses the dialog and passes the file to
 * SettingFragment.installApk. Failure dismisses it and shows the server error toast.
 */
package app.fragment;

import android.content.DialogInterface;

import app.widget.dialog.MessageDialog;

import com.flix.prime.R;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;

import org.sopcast.android.SopCast;

// DownloadCallback.java 下载 apk: 在升级对话框显示进度, 完成后安装
public class DownloadCallback extends FileCallback {
	public final SettingFragment fragment;
	public final String url;
	public final DialogInterface dialog;
	public final MessageDialog upgradeDialog;

	public DownloadCallback(SettingFragment fragment, String destDir, String destName, String url,
							DialogInterface dialog, MessageDialog upgradeDialog) {
		super(destDir, destName);
		this.fragment = fragment;
		this.url = url;
		this.dialog = dialog;
		this.upgradeDialog = upgradeDialog;
	}

	@Override
	public void downloadProgress(long current, long total) {
		// The percent uses long math, e.g. 512 of 2048 bytes gives 512*100/2048 = 25%; an unknown
		// total (0 or less) shows the raw byte count instead.
		upgradeDialog.messageView.setText(total > 0 ? current * 100 / total + "%" : current + " B");
	}

	@Override
	public void onSuccess(File file) {
		dialog.dismiss();
		fragment.installApk(file);
	}

	@Override
	public void onError(Exception e) {
		dialog.dismiss();
		SopCast.showMessage(R.string.server_err);
	}
}
