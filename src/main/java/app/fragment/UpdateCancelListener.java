/*
 * Click handler for the upgrade dialog's later button; it only dismisses the dialog and leaves
 * AppConfig.versionInfo as it is.
 */
package app.fragment;

import android.content.DialogInterface;

// UpdateCancelListener.java 升级对话框: 以后再说
public class UpdateCancelListener implements DialogInterface.OnClickListener {
	public final SettingFragment fragment;

	public UpdateCancelListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
