/*
 * Drives the login fragment of a launched activity: showing and hiding the user-name form, the
 * checks that keep an incomplete form from being sent, sign-in by name and by device id, the text
 * of each refusal, falling through config entries for an unknown account, and D-pad focus.
 * Accounts are added to the server before launch, and error() waits for the error view because
 * replies arrive from a background thread.
 */
package org.sopcast.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.AppFlags;
import app.TabIndex;
import app.api.ApiClient;
import app.fragment.page.LoginFragment;
import app.util.CacheUtil;

import com.flix.prime.R;

import org.junit.Test;

public class LoginTest extends AppTestBase {
	private String error() throws InterruptedException {
		waitFor(() -> login().errorView.getVisibility() == View.VISIBLE);
		return login().errorView.getText().toString();
	}

	@Test
	public void buttonsShowAndHideTheUserNameForm() throws InterruptedException {
		launch();
		LoginFragment login = login();
		assertEquals(View.VISIBLE, login.deviceLoginButton.getVisibility());
		login.usernameLoginButton.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.VISIBLE, login.usernameLoginLayout.getVisibility());
		assertEquals(View.VISIBLE, LoginFragment.formLayout.getVisibility());
		assertEquals(View.GONE, login.deviceLoginButton.getVisibility()); // on the first show too
		assertTrue(login.onKey(login.usernameInput, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, login.usernameLoginLayout.getVisibility());

		// With device login off, a pause and resume hides both buttons and keeps the form open;
		// the finally puts the static flag back for the tests that follow in the same JVM.
		AppFlags.deviceLoginEnabled = false;
		try {
			controller.pause().resume();
			assertEquals(View.GONE, login.deviceLoginButton.getVisibility());
			assertEquals(View.GONE, login.usernameLoginButton.getVisibility());
			assertEquals(View.VISIBLE, login.usernameLoginLayout.getVisibility());
		} finally {
			AppFlags.deviceLoginEnabled = true;
		}
	}

	@Test
	public void inputChecksSendOnlyAFullForm() throws InterruptedException {
		launch();
		submit("", "secret");
		assertEquals(View.VISIBLE, login().errorView.getVisibility());
		login().errorView.setVisibility(View.INVISIBLE);
		// Both bob (name) and abc (password) are three characters long; neither form is sent or
		// reported, so the error stays hidden and lastLoginPath stays null.
		submit("bob", "secret");
		submit("alice", "abc");
		assertEquals(View.INVISIBLE, login().errorView.getVisibility());
		assertTrue(login().submitButton.isEnabled());
		assertNull(server.lastLoginPath);
		// A full form stores login type 1, the name and the password at submit time; the device
		// sign-in below stores type 0.
		submit("alice", "secret");
		assertEquals(1, (int) CacheUtil.get(TabIndex.loginType, -1));
		assertEquals("alice", CacheUtil.get(TabIndex.usernameKey, ""));
		assertEquals("secret", CacheUtil.get(TabIndex.passwordKey, ""));
		waitFor(() -> server.lastLoginPath != null);
	}

	@Test
	public void signInShowsTheAccountPageAndIsRestoredAtStart() throws InterruptedException {
		server.addAccount("@prime", "alice", "secret", 1, 0, 0);
		launch();
		signIn("alice", "secret");
		assertEquals("alice", ApiClient.authInfo.user.user_name);
		// Entry 0 ("@prime") served this sign-in; the unknown-account test sees "2" after entry
		// "@prime3" answers.
		assertEquals("0", LoginFragment.readSavedPageIndex());

		// Clearing authInfo and launching again shows the saved name filled in and a sign-in made
		// at start from the stored credentials.
		ApiClient.authInfo = null;
		launch();
		assertEquals("alice", login().usernameInput.getText().toString());
		waitFor(() -> ApiClient.authInfo != null);
		waitFor(() -> "alice".contentEquals(account().usernameText.getText()));
	}

	@Test
	public void deviceSignInSendsTheDeviceId() throws InterruptedException {
		server.addAccount("@prime", "tv-1", null, 1, 0, 0);
		launch();
		// With an empty ANDROID_ID the device sign-in still goes out; the blank id is refused
		// before any account lookup.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		login().deviceLoginButton.performClick();
		assertEquals(app.getString(R.string.no_input_data_err), error()); // the server's -2
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tv-1");
		login().deviceLoginButton.performClick();
		waitFor(() -> userPage().loginPager.getCurrentItem() == 1);
		assertEquals(0, (int) CacheUtil.get(TabIndex.loginType, -1));
	}

	@Test
	public void refusalsShowTheirTexts() throws InterruptedException {
		server.addAccount("@prime", "alice", "secret", 1, 0, 0);
		server.addAccount("@prime", "carol", "secret", 0, 0, 0);
		// An end time one second in the past makes dave expired although his status is enabled.
		server.addAccount("@prime", "dave", "secret", 1, System.currentTimeMillis() - 1000, 0);
		String[][] cases = {{"alice", "wrong", "password_err"}, {"carol", "secret", "disabled_or_expired_err"},
				{"dave", "secret", "disabled_or_expired_err"}};
		for (String[] c : cases) {
			launch();
			submit(c[0], c[1]);
			// c[0] is the assert message, naming the failing case; the string resource is looked
			// up by its name at run time.
			assertEquals(c[0], app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName())), error());
			assertTrue(login().submitButton.isEnabled());
		}
		server.stop();
		launch();
		submit("alice", "secret");
		assertEquals(app.getString(R.string.server_err), error());
	}

	@Test
	public void unknownAccountTriesEachConfigEntryThenShowsTheDialog() throws InterruptedException {
		// The account exists only under "@prime3", so sign-in tries each config entry until entry
		// 2 answers; that entry then becomes the default server and is saved.
		server.addAccount("@prime3", "alice", "secret", 1, 0, 0);
		launch();
		signIn("alice", "secret");
		assertEquals(2, LoginFragment.pageIndex);
		assertEquals("@prime3", AppFlags.defaultServer);
		assertEquals("2", LoginFragment.readSavedPageIndex());

		launch();
		finishRequests(); // alice signs in again at start, on entry 2
		// bob1 exists under no entry: once every entry refuses, the dialog shows and pageIndex and
		// defaultServer return to entry 0.
		submit("bob1", "secret");
		waitFor(() -> SopCast.dialog.isShowing());
		assertEquals(0, LoginFragment.pageIndex);
		assertEquals("@prime", AppFlags.defaultServer);
	}

	@Test
	public void dpadLeftGoesToTheUserTabUnlessTheCursorCanMove() throws InterruptedException {
		launch().userTab.setChecked(true);
		LoginFragment login = login();
		KeyEvent left = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		login.usernameInput.setText("alice");
		// With the cursor at 2 inside "alice" it can still move, so onKey returns false for left
		// and right and leaves the key to the field; on a button, left is consumed and focus moves
		// to the checked user tab.
		login.usernameInput.setSelection(2);
		assertEquals(false, login.onKey(login.usernameInput, KeyEvent.KEYCODE_DPAD_LEFT, left));
		assertEquals(false, login.onKey(login.usernameInput, KeyEvent.KEYCODE_DPAD_RIGHT, left));
		assertTrue(login.onKey(login.deviceLoginButton, KeyEvent.KEYCODE_DPAD_LEFT, left));
		assertTrue(app.userTab.hasFocus());
	}
}
