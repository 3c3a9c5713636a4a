/*
 * Click handler for the about dialog's close button; it only dismisses the dialog it was invoked
 * on.
 */
package app.fragment;

import android.content.DialogInterface;

// AboutCloseListener.java 关于我们: 关闭
public class AboutCloseListener implements DialogInterface.OnClickListener {
	public final SettingFragment fragment;

	public AboutCloseListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
