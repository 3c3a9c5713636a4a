/*
 * Starts the main activity after device boot, but only when the stored "SP_IS_AUTO_START"
 * preference is true, or AppFlags.autoStartDefault when none is stored. NEW_TASK is needed because
 * a receiver has no activity task.
 */
package org.sopcast.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.AppFlags;
import app.util.CacheUtil;

// BootReceiver.java 开机启动: 设置中开启时打开主界面
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& CacheUtil.getBoolean("SP_IS_AUTO_START", AppFlags.autoStartDefault)) {
			context.startActivity(new Intent(context, SopCast.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
