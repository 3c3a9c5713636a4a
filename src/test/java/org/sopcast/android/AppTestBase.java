/*
 * Each test gets a fresh SignInServer on a free port, ApiClient.servers pointed at its three
 * paths, and the static fields a new process would start with reset, because all tests share one
 * JVM and statics outlive a test. launch() first waits out requests still running, then builds the
 * launcher activity. The helpers below reach the user page's fragments and fill its user-name
 * form. waitFor runs the main looper while it polls, so results that background threads post get
 * handled.
 */
package org.sopcast.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.api.ApiClient;
import app.data.AppConfig;
import app.fragment.UserFragment;
import app.fragment.page.AccountFragment;
import app.fragment.page.LoginFragment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import signin.SignInServer;
import ui.tab.registry.ButtonRegistry;

/** Starts the stand-in server, points the app's server setting at it and opens the app as its launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected SignInServer server;
	protected ActivityController<SopCast> controller;
	protected SopCast app;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which url() reads back.
		server = new SignInServer(0);
		ApiClient.servers = new String[]{server.url() + "/main", server.url() + "/backup1", server.url() + "/backup2"};
		// what a new process starts with
		ApiClient.authInfo = null;
		AppConfig.versionInfo = null;
		LoginFragment.pageIndex = 0;
		AccountFragment.imageLoaded = "0";
		ButtonRegistry.buttons.clear();
		ButtonRegistry.imageUrls.clear();
		SopCast.userStatus = "";
	}

	@After
	public void stopServer() throws InterruptedException {
		finishRequests();
		server.stop();
	}

	/** Waits until the app's own threads (sign-in, version check, download) have ended and their results are handled. */
	protected static void finishRequests() throws InterruptedException {
		// Unnamed Java threads are called Thread-N, as GetRequest's downloads are; the check
		// passes only when none is alive and the main looper has nothing queued.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("Thread-"))
				&& shadowOf(Looper.getMainLooper()).isIdle()); // threads first: what an ended one posted is queued
	}

	protected SopCast launch() throws InterruptedException {
		finishRequests();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		controller = Robolectric.buildActivity(SopCast.class, intent).setup();
		return app = controller.get();
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 10 s; each round idles the main looper before the check, and
		// the assert fails the test once the deadline has passed.
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	protected UserFragment userPage() {
		return app.pages.userPage;
	}

	protected LoginFragment login() {
		return userPage().loginFragment;
	}

	protected AccountFragment account() {
		return userPage().accountFragment;
	}

	/** Fills the user-name form and submits it. */
	protected void submit(String name, String password) {
		login().usernameLoginButton.performClick();
		login().usernameInput.setText(name);
		login().passwordInput.setText(password);
		login().submitButton.performClick();
	}

	protected void signIn(String name, String password) throws InterruptedException {
		submit(name, password);
		// Item 1 of the login pager is where a successful sign-in leads.
		waitFor(() -> userPage().loginPager.getCurrentItem() == 1);
	}
}
