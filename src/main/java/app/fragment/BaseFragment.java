package app.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

// BaseFragment.java 页面基类
public class BaseFragment extends Fragment {
	public FragmentActivity g() {
		return getActivity();
	}

	public Context k() {
		return getContext();
	}

	public Resources r() {
		return getResources();
	}

	public FragmentManager j() {
		return getChildFragmentManager();
	}

	public String a(int resId) {
		return getString(resId);
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	// 页面显示且视图已创建时调用
	public void onVisible() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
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
