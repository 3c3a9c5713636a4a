/*
 * When the finger lifts, it shows the username login layout and lets the fragment update
 * visibility. Returning false leaves the touch unconsumed, so normal click and focus handling
 * still run.
 */
package app.fragment.page;

import android.view.MotionEvent;
import android.view.View;

// LoginTouchListener.java 触摸用户名登录按钮: 显示用户名登录表单
public class LoginTouchListener implements View.OnTouchListener {
	public final LoginFragment fragment;

	public LoginTouchListener(LoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			LoginFragment.getUsernameLoginLayout(fragment).setVisibility(View.VISIBLE);
			fragment.updateLayoutVisibility();
		}
		return false;
	}
}
