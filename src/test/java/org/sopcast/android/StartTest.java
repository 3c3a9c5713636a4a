/*
 * Launches the app and checks its first state: every menu tab selects its page in order, the
 * settings rows show their defaults, and the stored login code picks the user pager's page.
 */
package org.sopcast.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.TabIndex;
import app.fragment.SettingFragment;
import app.util.CacheUtil;

import com.flix.prime.R;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void launcherOpensEveryScreen() throws InterruptedException {
		launch();
		assertEquals(4, app.menuView.getChildCount());
		int[] tabs = {R.id.first_tab, R.id.second_tab, R.id.third_tab, R.id.fourth_tab};
		for (int i = 0; i < tabs.length; i++) {
			app.menuView.check(tabs[i]);
			assertEquals(i, app.viewPager.getCurrentItem());
		}
		SettingFragment settings = app.pages.settingPage;
		assertEquals("Player: System", settings.playerText.getText().toString());
		assertEquals("Current version:1.0", settings.updateText.getText().toString());
		assertEquals(0, userPage().loginPager.getCurrentItem());
		assertEquals(View.VISIBLE, login().deviceLoginButton.getVisibility());
		assertNotNull(account().logoutButton);
		assertTrue(app.pages.userPage.isAdded() && account().isAdded());
	}

	@Test
	public void userPagerPicksItsPageFromTheStoredCode() throws InterruptedException {
		// Codes 0 (success) and -12 (disabled or expired) open item 1, while -10 and -65535 open
		// item 0, so a -12 refusal still opens the account side.
		int[][] codeAndPage = {{-65535, 0}, {-10, 0}, {0, 1}, {-12, 1}};
		for (int[] pair : codeAndPage) {
			finishRequests(); // the sign-in again at start of the round before
			CacheUtil.put(TabIndex.loginCodeKey, pair[0]);
			launch();
			assertEquals("code " + pair[0], pair[1], userPage().loginPager.getCurrentItem());
		}
	}
}
