/*
 * Home page: the same single TextView as LiveFragment, fed from DataLoader.data.
 * SopCast.refreshHome sends 1 to handler to redraw it, so this view must already have been
 * created.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.DataLoader;

// SettingsPanel.java 首页: 显示 DataLoader 的数据
public class SettingsPanel extends BaseFragment {
	public static Handler handler;
	public static View focusView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		focusView = new TextView(getContext());
		handler = LiveFragment.showList((TextView) focusView, () -> DataLoader.data);
		return focusView;
	}
}
