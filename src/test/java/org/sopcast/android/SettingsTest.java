/*
 * Checks the settings page's rows: auto start, which BootReceiver reads at boot; the server row,
 * which picks the ApiClient.servers path sign-in uses; the player row, which sets the engine's
 * player; clearing data; the about dialog; and D-pad focus. settings() launches anew on each call,
 * so calling it again shows what a restart keeps.
 */
package org.sopcast.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.data.ChannelLoader;
import app.data.DataLoader;
import app.data.HistoryCache;
import app.fragment.LiveFragment;
import app.fragment.SettingFragment;
import app.fragment.SettingsPanel;

import com.flix.prime.R;
import com.lzy.okgo.db.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {
	private SettingFragment settings() throws InterruptedException {
		launch().settingsTab.setChecked(true);
		return app.pages.settingPage;
	}

	/**
	 * Delivers BOOT_COMPLETED to BootReceiver directly and returns the activity it started, or
	 * null when it started none.
	 */
	private static Intent bootStarts() {
		new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void autoStartTogglesIsKeptAndStartsTheAppAtBoot() throws InterruptedException {
		assertNull(bootStarts());
		settings().autoStartLayout.performClick();
		assertEquals("Auto start: On", settings().autoStartText.getText().toString()); // kept across a restart
		assertEquals(SopCast.class.getName(), bootStarts().getComponent().getClassName());
		// app.pages belongs to the activity settings() launched last, so this clicks the row on
		// the relaunched page.
		app.pages.settingPage.autoStartLayout.performClick();
		assertEquals("Auto start: Off", settings().autoStartText.getText().toString());
		assertNull(bootStarts());
	}

	@Test
	public void serverCyclesAndPicksTheSignInAddress() throws InterruptedException {
		SettingFragment settings = settings();
		settings.serverLayout.performClick();
		// One click moves Main to Backup 1, and the next sign-in goes to the second
		// ApiClient.servers entry, /backup1; two more clicks wrap round to Main, so the row cycles
		// through three values.
		assertEquals("Server: Backup 1", settings.serverText.getText().toString());
		submit("alice", "secret");
		waitFor(() -> server.lastLoginPath != null);
		assertEquals("/backup1/login", server.lastLoginPath);
		settings.serverLayout.performClick();
		settings.serverLayout.performClick();
		assertEquals("Server: Main", settings.serverText.getText().toString());
		assertEquals("Server: Main", settings().serverText.getText().toString());
	}

	@Test
	public void playerCyclesAndTellsTheEngine() throws InterruptedException {
		SettingFragment settings = settings();
		settings.playerLayout.performClick();
		assertEquals("Player: Exo", settings.playerText.getText().toString());
		// The engine's player field holds 1 for Exo and 0 for System, and the last choice survives
		// a relaunch.
		assertEquals(1, SopCast.engine.player);
		settings.playerLayout.performClick();
		assertEquals("Player: System", settings.playerText.getText().toString());
		assertEquals(0, SopCast.engine.player);
		assertEquals("Player: System", settings().playerText.getText().toString());
	}

	@Test
	public void clearDataEmptiesCachesHistoriesAndLoadersAndReloadsPages() throws Exception {
		// Fills the loaders, the history and the response cache before launch, so the live page
		// shows "News 24" and clearing has something to empty.
		DataLoader.data = Arrays.asList("Featured");
		ChannelLoader.channels = Arrays.asList("News 24");
		HistoryCache.liveHistory.put("News 24", "watched");
		CacheManager.getInstance().cache.put("/channels", "cached");
		SettingFragment settings = settings();
		assertEquals("News 24", ((TextView) LiveFragment.focusView).getText().toString());
		settings.clearDataLayout.performClick();
		// Idles the looper so work the clear posts, such as the page reload and the toast, has run
		// before the checks.
		shadowOf(app.getMainLooper()).idle();
		assertTrue(CacheManager.getInstance().cache.isEmpty());
		assertTrue(HistoryCache.liveHistory.isEmpty());
		assertNull(DataLoader.data);
		assertNull(ChannelLoader.channels);
		assertEquals("", ((TextView) LiveFragment.focusView).getText().toString());
		assertEquals("", ((TextView) SettingsPanel.focusView).getText().toString());
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		// The emptied history is also written to disk/liveHistory in the cache dir, as an array
		// whose first element is the map.
		File saved = new File(app.getCacheDir(), "disk/liveHistory");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
			assertTrue(((Map<?, ?>) ((Object[]) in.readObject())[0]).isEmpty());
		}
	}

	@Test
	public void aboutOpensItsDialogAndVersionRowDoesNothing() throws InterruptedException {
		SettingFragment settings = settings();
		// The version row shows the installed 1.0 and opens no dialog when clicked.
		assertEquals("Current version:1.0", settings.updateText.getText().toString());
		settings.updateLayout.performClick();
		assertNull(ShadowDialog.getLatestDialog());
		settings.aboutLayout.performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("About us", ((TextView) about.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals(app.getString(R.string.about_us_text), ((TextView) about.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals(View.VISIBLE, about.findViewById(R.id.dialog_icon).getVisibility());
		Button close = about.findViewById(R.id.dialog_positive);
		close.performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void dpadMovesToTheMenuStopsAtTheEndsAndShowsArrows() throws InterruptedException {
		SettingFragment settings = settings();
		assertEquals(View.GONE, settings.mediaTypeLayout.getVisibility());
		assertEquals(View.GONE, settings.connTypeLayout.getVisibility());
		settings.serverLayout.requestFocus();
		// Focus shows the focused row's arrows: moving from server to player makes the server's
		// left arrow INVISIBLE, so it keeps its space, and shows the player's right arrow.
		assertEquals(View.VISIBLE, settings.serverLeftArrow.getVisibility());
		settings.playerLayout.requestFocus();
		assertEquals(View.INVISIBLE, settings.serverLeftArrow.getVisibility());
		assertEquals(View.VISIBLE, settings.playerRightArrow.getVisibility());
		// The event is always DPAD_UP and onKey goes by its keyCode argument: up on auto start and
		// down on update are consumed so focus stays at the ends, down from server is left to the
		// system, and left goes to the menu.
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(settings.onKey(settings.autoStartLayout, KeyEvent.KEYCODE_DPAD_UP, down));
		assertTrue(settings.onKey(settings.updateLayout, KeyEvent.KEYCODE_DPAD_DOWN, down));
		assertFalse(settings.onKey(settings.serverLayout, KeyEvent.KEYCODE_DPAD_DOWN, down));
		assertTrue(settings.onKey(settings.playerLayout, KeyEvent.KEYCODE_DPAD_LEFT, down));
		assertTrue(app.menuView.hasFocus());
	}
}
