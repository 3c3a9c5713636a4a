/*
 * Live page made of a single focusable TextView that lists ChannelLoader.channels one per line.
 * showList sets up the view's reload logic and returns a main-looper Handler that reloads on
 * message 1. Both statics point at the most recently created view.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.ChannelLoader;

import java.util.List;
import java.util.function.Supplier;

// LiveFragment.java 直播页: 显示 ChannelLoader 的频道
public class LiveFragment extends BaseFragment {
	public static Handler handler;
	public static View focusView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		focusView = new TextView(getContext());
		handler = showList((TextView) focusView, () -> ChannelLoader.channels);
		return focusView;
	}

	// 显示加载器的数据; 消息 1 重新加载
	public static Handler showList(TextView view, Supplier<List<String>> loader) {
		view.setFocusable(true);
		view.setTextColor(0xFFFFFFFF);
		// A null list shows as empty text; the supplier is read again on each reload, so replacing
		// the list and then sending 1 shows the new content.
		Runnable reload = () -> view.setText(loader.get() == null ? "" : TextUtils.join("\n", loader.get()));
		reload.run();
		return new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == 1) {
				reload.run();
			}
			// Every message is consumed; only what == 1 does anything.
			return true;
		});
	}
}
