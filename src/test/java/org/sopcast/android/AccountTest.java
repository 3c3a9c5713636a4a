/*
 * Robolectric tests of the account page after a sign-in against the test base's server. Each test
 * registers an account on "@prime", launches the activity and signs in through the user tab. It
 * then checks status and time texts, the category tabs built from Config.settingsJson, clicks and
 * D-pad moves, or logout. Pending main-looper work is run with shadowOf(...).idle() before
 * asserting on posted results.
 */
package org.sopcast.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.TabIndex;
import app.api.ApiClient;
import app.data.DataLoader;
import app.fragment.LiveFragment;
import app.fragment.SettingFragment;
import app.fragment.SettingsPanel;
import app.fragment.page.AccountFragment;
import app.fragment.page.LoginFragment;
import app.util.CacheUtil;

import com.lzy.okgo.db.CacheManager;

import java.security.Permission;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.sopcast.android.beans.AuthInfo;

import ui.tab.registry.ButtonRegistry;

public class AccountTest extends AppTestBase {
	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600_000L;

	private AccountFragment signedIn(int status, long endTime, int serviceType) throws InterruptedException {
		// Registers the account under "@prime", the server of the first Config entry, with the
		// given status, end time and service type.
		server.addAccount("@prime", "alice", "secret", status, endTime, serviceType);
		launch().userTab.setChecked(true);
		signIn("alice", "secret");
		return account();
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	@Test
	public void pageShowsTheAccountAndTheDaysOrHoursLeft() throws Exception {
		// 74 hours is 3 days and 2 hours; the text counts whole days, so it reads "3 days left".
		AccountFragment page = signedIn(1, System.currentTimeMillis() + 74 * HOUR, 0);
		assertEquals("alice", text(page.usernameText));
		assertEquals("Enabled", text(page.userStatusText));
		assertEquals("3 days left", text(page.expireNoticeText));
		assertEquals(View.VISIBLE, page.serviceNameText.getVisibility());

		ApiClient.authInfo = new AuthInfo(new JSONObject("{\"user\":{\"user_name\":\"alice\",\"user_status\":1,\"EndTime\":"
				+ (System.currentTimeMillis() + 5 * HOUR + 60_000) + "},\"service\":{\"type\":0}}"));
		page.refreshAccountInfo();
		assertEquals("5 hours left", text(page.expireNoticeText));
	}

	@Test
	public void disabledAccountShowsItsStatusAfterTheSignInAtStart() throws InterruptedException {
		// This first sign-in saves login code 0, so the next launch signs in again by itself.
		signedIn(1, 0, 0);
		// Re-registers the account with status 0 before that relaunch.
		server.addAccount("@prime", "alice", "secret", 0, 0, 0);
		launch();
		finishRequests();
		// Even when disabled, the account page (index 1) stays shown, with the status in red.
		assertEquals(1, userPage().loginPager.getCurrentItem());
		assertEquals("Disabled", text(account().userStatusText));
		assertEquals(0xFFFF0000, account().userStatusText.getCurrentTextColor());
		assertEquals("0", SopCast.userStatus);
	}

	@Test
	public void noEndTimeIsNoLimitAndADemoSaysSo() throws InterruptedException, JSONException {
		// An EndTime of 0 means no limit, and service type 1 replaces the notice with the demo
		// text.
		AccountFragment page = signedIn(-1, 0, 1);
		assertEquals("Registered", text(page.userStatusText));
		assertEquals("No limit", text(page.expireTimeText));
		assertEquals("Demo service", text(page.expireNoticeText));
	}

	@Test
	public void signInBuildsTheTabsOnceAndTheInfoRow() throws InterruptedException {
		AccountFragment page = signedIn(1, 0, 0);
		// The urls come from the "3" entry of Config.settingsJson, in that order.
		assertEquals(Arrays.asList("/img/movies.png", "/img/live.png", "/img/news.png"), ButtonRegistry.imageUrls);
		assertEquals(2, page.buttonContainer.getChildCount()); // the title and the row of tabs
		assertTrue(ButtonRegistry.buttons.get(0).isSelected());
		assertNotNull(page.stackImage.getDrawable());
		assertEquals(View.VISIBLE, page.dynamicPanel.getVisibility());
		assertEquals("Support", text((TextView) page.firstPanel.getChildAt(0)));
		assertEquals("help.flixprime", text((TextView) page.secondPanel.getChildAt(0)));
		// A second onSignedIn must not add tabs again, since the container is no longer empty.
		app.onSignedIn(userPage());
		assertEquals(2, page.buttonContainer.getChildCount());
	}

	@Test
	public void tabClickSelectsItHidesTheShadeAndRefreshesHome() throws InterruptedException {
		signedIn(1, 0, 0);
		app.sdw.setVisibility(View.VISIBLE);
		DataLoader.data = Arrays.asList("Featured");
		Button live = ButtonRegistry.buttons.get(1);
		Object moviesImage = account().stackImage.getDrawable();
		live.performClick();
		// Runs work posted to the main looper by the click before asserting.
		shadowOf(app.getMainLooper()).idle();
		assertTrue(live.isSelected());
		assertFalse(ButtonRegistry.buttons.get(0).isSelected());
		assertEquals("/img/live.png", AccountFragment.selectedImageUrl);
		assertNotSame(moviesImage, account().stackImage.getDrawable()); // the new tab's image is loaded
		assertEquals(View.GONE, app.sdw.getVisibility());
		// The home page now shows the list set above, so it was reloaded.
		assertEquals("Featured", text((TextView) SettingsPanel.focusView));
	}

	@Test
	public void stackImageAndCategoryRowMoveToTheirPages() throws InterruptedException {
		AccountFragment page = signedIn(1, 0, 0);
		// Tab kinds come from settingsJson: 1 opens home (page 0), 2 opens live (page 1), and 0
		// leaves the current page.
		page.stackImage.performClick(); // Movies: kind 1, home
		assertEquals(0, app.viewPager.getCurrentItem());
		assertTrue(SettingsPanel.focusView.isFocused());
		ButtonRegistry.buttons.get(1).performClick(); // Live TV: kind 2
		page.stackImage.performClick();
		assertEquals(1, app.viewPager.getCurrentItem());
		assertTrue(LiveFragment.focusView.isFocused());
		ButtonRegistry.buttons.get(2).performClick(); // News: kind 0 stays
		page.stackImage.performClick();
		assertEquals(1, app.viewPager.getCurrentItem());
		AccountFragment.categoryLayout.performClick();
		// The category row jumps to the settings page and also checks its menu tab.
		assertEquals(TabIndex.settingsPage, app.viewPager.getCurrentItem());
		assertTrue(app.settingsTab.isChecked());
		assertTrue(SettingFragment.playerLayout.isFocused());
	}

	@Test
	public void dpadMovesAmongTabsImageLogoutAndCategoryRow() throws InterruptedException {
		AccountFragment page = signedIn(1, 0, 0);
		// One ACTION_UP event object is reused; the direction is passed as the keyCode argument.
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(page.onKey(page.selectedButton, KeyEvent.KEYCODE_DPAD_DOWN, up));
		assertTrue(page.stackImage.isFocused());
		assertTrue(page.onKey(page.stackImage, KeyEvent.KEYCODE_DPAD_UP, up));
		assertTrue(page.selectedButton.isFocused());
		page.logoutButton.requestFocus();
		assertTrue(page.onKey(page.logoutButton, KeyEvent.KEYCODE_DPAD_LEFT, up));
		assertTrue(AccountFragment.categoryLayout.isFocused());
		page.stackImage.requestFocus();
		// At the right edge the key is still consumed, and focus stays on the image.
		assertTrue(page.onKey(page.stackImage, KeyEvent.KEYCODE_DPAD_RIGHT, up)); // the right edge
		assertTrue(page.stackImage.isFocused());
	}

	@Test
	public void logoutClearsTheSessionAndShowsTheLoginPage() throws InterruptedException {
		AccountFragment page = signedIn(1, 0, 0);
		CacheManager.getInstance().cache.put("/channels", "cached");
		// Logout ends in System.exit(0); this manager turns that into a SecurityException so the
		// test keeps running, and it allows every other permission check.
		SecurityManager exitTrap = new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		};
		System.setSecurityManager(exitTrap);
		try {
			page.logoutButton.performClick();
			// Reached only if logout never tries to exit.
			throw new AssertionError("no exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Removed in finally so later tests run without the trap.
			System.setSecurityManager(null);
		}
		// Lets main-looper work queued before the exit run before the cleared state is checked.
		shadowOf(app.getMainLooper()).idle();
		assertTrue(CacheManager.getInstance().cache.isEmpty());
		assertTrue(SopCast.engine.released);
		assertNull(ApiClient.authInfo);
		// The default comes back, so the saved login code was removed.
		assertEquals(-65535, CacheUtil.getInt(TabIndex.loginCodeKey, -65535));
		assertEquals(TabIndex.userPage, app.viewPager.getCurrentItem());
		assertTrue(app.userTab.isChecked());
		assertEquals(0, userPage().loginPager.getCurrentItem());
		assertEquals("", text(login().passwordInput));
		assertEquals(View.GONE, page.logoutButton.getVisibility());
		assertEquals("0", LoginFragment.readSavedPageIndex());
	}
}
