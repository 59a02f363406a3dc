package com.garlalix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import updateserver.UpdateServer;

/** The new-version and notice checks, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private UpdateServer server;

	@Before
	public void runTasksInline() {
		// doInBackground runs inside execute(); onPostExecute still goes through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void aHigherVersionAndANoticeShowTheirDialogsAtHomeStartAndOnlyAtTheFirstClear() throws IOException {
		serve("38\n", "<p>News</p>");
		assertEquals("[Please try our Doodle Fire app also!, New version available, News, Clear the drawing?, "
				+ "Try DoodleText, New version available, News, Clear the drawing?]", startHomeAndClearTwice());
	}

	@Test
	public void theSameVersionNoNoticeOrAnUnreachableServerShowNothingAndNoticesComeOverHttps() throws IOException {
		// Both checks compare versionCode 10037 without its first three digits: 37.
		serve("37\n", null);
		assertEquals("[Clear the drawing?, Clear the drawing?]", startHomeAndClearTwice());
		// an unreachable server: the proxy points at a closed port
		String port = System.getProperty("http.proxyPort");
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		ShadowDialog.reset();
		assertEquals("[Clear the drawing?, Clear the drawing?]", startHomeAndClearTwice());
		// the notices come over HTTPS: with only the plain route closed they still show
		serve("38\n", "<p>News</p>");
		System.setProperty("http.proxyPort", port);
		ShadowDialog.reset();
		assertEquals("[News, Clear the drawing?, News, Clear the drawing?]", startHomeAndClearTwice());
	}

	private void serve(String version, String notice) throws IOException {
		Path dir = Files.createTempDirectory("updates");
		Files.writeString(dir.resolve("dtoyapi9plus.v37"), version);
		Files.writeString(dir.resolve("version.txt"), version);
		if (notice != null) {
			Files.writeString(dir.resolve("dtoynotifyapi9plus37.html"), notice);
			Files.writeString(dir.resolve("notify.html"), notice);
		}
		server = new UpdateServer(dir);
		server.useAsProxy();
	}

	/** The titles of the dialogs that Home's start and two clears of Main show. */
	private static String startHomeAndClearTwice() {
		Robolectric.setupActivity(HomeActivity.class);
		idle();
		Main main = Robolectric.setupActivity(Main.class);
		for (int i = 0; i < 2; i++) {
			main.findViewById(R.id.main_clear_button).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		List<String> t = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog)
				t.add(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
		return t.toString();
	}

	// Runs the 100 ms delayed check and the posted results.
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}
}
