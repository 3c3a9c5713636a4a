/*
 * Base page that calls onVisible once it is both visible and has a view, whichever of the two
 * becomes true last; onKey reports keys as not handled unless a subclass overrides it.
 */
package app.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

// BaseFragment.java 页面基类
public class BaseFragment extends Fragment {
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	// 页面显示且视图已创建时调用
	public void onVisible() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The view check keeps onVisible from running before the view exists when the hint arrives
		// first; onViewCreated covers that order.
		if (isVisibleToUser && getView() != null) {
			onVisible();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getUserVisibleHint()) {
			onVisible();
		}
	}

	public void A() {
	}

	public void C() {
	}

	public void D() {
	}
}
