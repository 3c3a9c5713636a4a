/*
 * Publishes a release on the server before launch, at which point the app checks the version and
 * shows its update dialog; the tests then press its buttons: Later closes it, Now downloads the
 * APK and starts the installer, and a download from a stopped server shows server_err.
 */
package org.sopcast.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.flix.prime.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestBase {
	private static final byte[] APK = "PK new release".getBytes();

	private Dialog updateDialog() throws InterruptedException {
		launch();
		// The version check runs on a background thread at start, so the dialog appears only after
		// its reply is handled.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void newerReleaseShowsTheDialogAndLaterClosesIt() throws InterruptedException {
		server.publishRelease(2, "1.1", "Faster start", 0, APK);
		Dialog dialog = updateDialog();
		assertEquals("Update", text(dialog, R.id.dialog_title));
		assertEquals("Latest version: 1.1\nFaster start", text(dialog, R.id.dialog_message));
		assertEquals("Now", text(dialog, R.id.dialog_positive));
		assertEquals("Later", text(dialog, R.id.dialog_negative));
		dialog.findViewById(R.id.dialog_negative).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void nowDownloadsTheApkAndStartsItsInstall() throws Exception {
		server.publishRelease(2, "1.1", "Faster start", 1, APK);
		Dialog dialog = updateDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative).getVisibility()); // no "later" for an incompatible version
		dialog.findViewById(R.id.dialog_positive).performClick();
		waitFor(() -> !dialog.isShowing());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download lands in external storage as prime-1.1.apk and is handed to the installer
		// through a content URI of the app's provider.
		assertEquals("content://com.flix.prime.provider/external/prime-1.1.apk", install.getData().toString());
		assertArrayEquals(APK, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "prime-1.1.apk").toPath()));
	}

	@Test
	public void failedDownloadShowsTheServerError() throws InterruptedException {
		server.publishRelease(2, "1.1", "Faster start", 0, APK);
		Dialog dialog = updateDialog();
		// Stopping the server after the dialog shows makes the APK request fail, so GetRequest
		// posts onError.
		server.stop();
		dialog.findViewById(R.id.dialog_positive).performClick();
		waitFor(() -> !dialog.isShowing());
		assertEquals(app.getString(R.string.server_err), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noReleaseOrNoNewerOneShowsNothing() throws InterruptedException {
		launch();
		// With nothing published, /version answers 404; then versionCode 1, the installed 1.0, is
		// not newer, so neither check shows a dialog.
		SopCast.checkUpdate();
		server.publishRelease(1, "1.0", "Same", 0, APK);
		SopCast.checkUpdate();
		shadowOf(app.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
