/*
 * Hosts a pager with a login page and an account page placed at positions from
 * TabIndex.pageIndexes. On creation it reads the cached login code and opens on the account page
 * for 0 or -12, otherwise on the login page.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.TabIndex;
import app.adapter.TabPagerAdapter;
import app.util.CacheUtil;

import app.fragment.page.AccountFragment;
import app.fragment.page.LoginFragment;

import com.flix.prime.R;

import java.util.ArrayList;
import java.util.List;

import org.sopcast.android.view.MyViewPager;

// UserFragment.java 用户页
public class UserFragment extends BaseFragment implements View.OnTouchListener {
	public static final String logTag = "BSUserFra"; // 日志TAG

	public MyViewPager loginPager;
	public LoginFragment loginFragment; public AccountFragment accountFragment;
	public List<Fragment> fragments;
	public TabPagerAdapter pagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user, null);
		loginPager = view.findViewById(R.id.page_login);
		loginFragment = new LoginFragment(); accountFragment = new AccountFragment();
		fragments = new ArrayList<>();
		// add(index, element) needs each position to be no larger than the list's current size, so
		// the first index must be 0 and the second 0 or 1.
		fragments.add(TabIndex.pageIndexes[0], loginFragment);
		fragments.add(TabIndex.pageIndexes[1], accountFragment);
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
		loginPager.setAdapter(pagerAdapter); 	//设置适配器
		// A limit of 2 keeps both pages loaded, so switching does not recreate either fragment.
		loginPager.setOffscreenPageLimit(2);	//设置预加载数量
		// The default -65535 applies when no code has been stored, which opens the login page.
		int code = CacheUtil.getInt(TabIndex.loginCodeKey,-65535);
		if (code == 0 || code == -12)
			loginPager.setCurrentItem(TabIndex.pageIndexes[1]);
		else
			loginPager.setCurrentItem(TabIndex.pageIndexes[0]);
		return view;
	}

	@Override
	public void A() {
		super.A();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on the views this listener is attached to, so they
		// never reach those views' own handlers.
		return true; //拦截事件
	}
}
