package com.garlalix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private static final String HOME_TRY = "Please try our Doodle Fire app also!";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private UpdateServer server;

	@Before
	public void runTasksInline() {
		// doInBackground runs inside execute(); onPostExecute still goes through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void clearProxy() {
		if (server != null)
			server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void homeStartShowsUpdateDialogsAndNotice() throws IOException {
		serve("38\n", "<p>News</p>");
		startHome();
		assertEquals(Arrays.asList(HOME_TRY, s(R.string.newVersionTitle), s(R.string.notificationTitle)), titles());
	}

	@Test
	public void onlyFirstClearShowsUpdateDialogsAndNotice() throws IOException {
		serve("38\n", "<p>News</p>");
		Main main = Robolectric.setupActivity(Main.class);
		clear(main);
		List<String> shown = Arrays.asList(s(R.string.confirmcleartitle), s(R.string.trydtxttitle),
				s(R.string.newVersionTitle), s(R.string.notificationTitle));
		assertEquals(shown, titles());
		clear(main);
		assertEquals(shown.size() + 1, titles().size());
	}

	@Test
	public void equalVersionAndMissingNoticeShowNothing() throws IOException {
		// Both checks compare versionCode 10037 without its first three digits: 37.
		serve("37\n", null);
		startHome();
		clear(Robolectric.setupActivity(Main.class));
		assertEquals(Arrays.asList(s(R.string.confirmcleartitle)), titles());
	}

	@Test
	public void noServerShowsNothing() throws IOException {
		serve("38\n", "<p>News</p>");
		String port = System.getProperty("http.proxyPort");
		server.stop();
		server = null;
		// The proxy now points at a closed loopback port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		startHome();
		clear(Robolectric.setupActivity(Main.class));
		assertEquals(Arrays.asList(s(R.string.confirmcleartitle)), titles());
	}

	private void serve(String version, String notice) throws IOException {
		Path dir = tmp.getRoot().toPath();
		Files.writeString(dir.resolve("dtoyapi9plus.v37"), version);
		Files.writeString(dir.resolve("version.txt"), version);
		if (notice != null) {
			Files.writeString(dir.resolve("dtoynotifyapi9plus37.html"), notice);
			Files.writeString(dir.resolve("notify.html"), notice);
		}
		server = new UpdateServer(dir);
		server.useAsProxy();
	}

	private static void startHome() {
		Robolectric.setupActivity(HomeActivity.class);
		idle();
	}

	/** Clicks the clear button and YES in the confirm dialog. */
	private static void clear(Main main) {
		main.findViewById(R.id.main_clear_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// Runs the 100 ms delayed check and the posted results.
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static List<String> titles() {
		List<String> t = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog)
				t.add(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
		return t;
	}
}
