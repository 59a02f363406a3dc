package com.garlalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import updateserver.UpdateServer;

/**
 * The app's start under Robolectric, its host here (README: `mvn test -Dtest=StartApp`; not a
 * test, and plain `mvn test` leaves it out). With the update server stand-in serving
 * stubs/updateserver/files, it launches the LAUNCHER activity, runs its looper, follows in turn
 * each activity of this app that it starts, and writes a PNG of each screen and of each dialog
 * shown to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		UpdateServer server = new UpdateServer(Paths.get("stubs/updateserver/files"));
		server.useAsProxy();
		try {
			File screens = new File("target/screens");
			screens.mkdirs();
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			launch.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()
					.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
			for (int n = 1; launch != null; n++) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
						.setup().get();
				Intent next = null;
				for (int step = 0; step < 30 && next == null; step++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(100); // lets the app's background tasks answer
					next = shadowOf(activity).getNextStartedActivity();
				}
				String name = n + "-" + activity.getClass().getSimpleName();
				write(activity.getWindow().getDecorView(), new File(screens, name + ".png"));
				int d = 0;
				for (Dialog dialog : ShadowDialog.getShownDialogs())
					if (dialog.isShowing())
						write(dialog.getWindow().getDecorView(), new File(screens, name + "-dialog" + ++d + ".png"));
				ShadowDialog.reset();
				launch = next != null && next.getComponent() != null
						&& activity.getPackageName().equals(next.getComponent().getPackageName()) ? next : null;
			}
		} finally {
			server.stop();
		}
	}

	static void write(View view, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
