/*
 * Confirm button of the upgrade dialog: hands the release url, the MessageDialog and the clicked
 * dialog to SettingFragment.downloadApk. AppConfig.versionInfo must already be set, which
 * checkUpdate does before it opens the dialog.
 */
package app.fragment;

import android.content.DialogInterface;

import app.data.AppConfig;
import app.widget.dialog.MessageDialog;

// UpdateConfirmListener.java 升级对话框: 立即升级, 下载新版本
public class UpdateConfirmListener implements DialogInterface.OnClickListener {
	public final SettingFragment fragment;
	public final MessageDialog upgradeDialog;

	public UpdateConfirmListener(SettingFragment fragment, MessageDialog upgradeDialog) {
		this.fragment = fragment;
		this.upgradeDialog = upgradeDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.downloadApk(AppConfig.versionInfo.release.url, upgradeDialog, dialog);
	}
}
