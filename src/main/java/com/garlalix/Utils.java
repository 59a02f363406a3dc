/*
 * Static helpers used across the app: a cached camera check, the version code, ints and booleans
 * in default shared preferences, and bitmaps saved to and read from private app files. There are
 * also a URL text fetch, an HTML dialog, pixel recolouring and a probe for broken WebView
 * databases on some SDK levels. Only the camera flag keeps state between calls.
 */
package com.garlalix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

class Utils {
	/**
	 * Null until the first hasCamera call, after which it caches the answer for the life of the
	 * process.
	 */
	static Boolean hasCamera = null;

	static boolean hasCamera(Context context) {
		if (null != hasCamera)
			return hasCamera;
		// Finds getPackageManager and hasSystemFeature by reflection; any failure is treated as
		// having a camera.
		try {
			Class cls = context.getClass();
			Object pm = cls.getMethod("getPackageManager").invoke(context);
			Method method = pm.getClass().getMethod("hasSystemFeature",
					String.class);
			hasCamera = (Boolean) method.invoke(pm, "android.hardware.camera");
		} catch (Exception any) {
			hasCamera = true;
		}
		return hasCamera;
	}

	static int getVersionNumber(Context context) {
		// Stays -1 when the package info can't be read.
		int versionNumber = -1;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo pinfo = manager.getPackageInfo(context.getPackageName(),
					0);
			versionNumber = pinfo.versionCode;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return versionNumber;
	}

	static boolean savePref(Context context, String key, int value) {
		Context app = context.getApplicationContext();
		// Uses the application context and commits synchronously, returning whether the write
		// succeeded.
		return PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt(key, value).commit();
	}

	static int getPrefInt(Context context, String key, int defValue) {
		Context app = context.getApplicationContext();
		return PreferenceManager.getDefaultSharedPreferences(app).getInt(key,
				defValue);
	}

	static boolean savePref(Context context, String key, boolean value) {
		Context ctx = context.getApplicationContext();
		return PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putBoolean(key, value).commit();
	}

	static boolean getPrefBool(Context context, String key, boolean defValue) {
		Context ctx = context.getApplicationContext();
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(
				key, defValue);
	}

	static void saveImage(Context context, Bitmap bitmap,
			Bitmap.CompressFormat format, int quality, String fileName)
			throws FileNotFoundException {
		Context ctx = context.getApplicationContext();
		FileOutputStream out = null;
		try {
			// Writes to the app's private files directory and replaces any existing file. A
			// FileNotFoundException from opening reaches the caller, while errors on close are
			// ignored.
			out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			bitmap.compress(format, quality, out);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	static Bitmap restoreImage(Context context, String fileName) {
		// Decodes at full size into RGB_565, which drops alpha; decodeFile returns null if the
		// file is missing or unreadable.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		File file = context.getFileStreamPath(fileName);
		return BitmapFactory.decodeFile(file.toString(), options);
	}

	static String readURL(final String url) throws Exception {
		URL fURL = new URL(url);
		URLConnection conn = fURL.openConnection();

		// Gives up after 20 s connecting or 30 s waiting for data.
		conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(30 * 1000);

		conn.setDoOutput(false);
		conn.connect();

		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[64];
		// Reads 64-char chunks in the platform default charset until end of stream, and closes the
		// reader even on error.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				conn.getInputStream()), buffer.length);
		try {
			for (int c = reader.read(buffer); c != -1; c = reader.read(buffer)) {
				sb.append(buffer, 0, c);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

	static void popupHtml(Context context, int title, String s) {
		String t = context.getResources().getString(title);
		popupHtml(context, t, s);
	}

	static void popupHtml(Context context, String title, String s) {
		AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(context);
		aboutBuilder.setTitle(title);
		aboutBuilder.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
					}
				});
		WebView wv = new WebView(context);
		// The HTML string becomes the dialog body in a WebView, and tapping outside dismisses the
		// dialog.
		wv.loadData(s, "text/html", "UTF-8");
		aboutBuilder.setView(wv);
		AlertDialog aboutDialog = aboutBuilder.create();
		aboutDialog.setCanceledOnTouchOutside(true);
		aboutDialog.show();
	}

	static Bitmap replaceColorWithTransparency(Bitmap bitmap, int color) {
		return replaceColorWithAlpha(bitmap, color, 0);
	}

	/**
	 * Compares only red, green and blue, so a pixel matches whatever its alpha is. Matches get
	 * newAlpha and other pixels keep their ARGB; with rgb 0xFFFFFF and alpha 0, a white pixel
	 * becomes 0x00FFFFFF. The result is a new ARGB_8888 bitmap.
	 */
	static Bitmap replaceColorWithAlpha(Bitmap bitmap, int rgb, int newAlpha) {
		int r = Color.red(rgb);
		int g = Color.green(rgb);
		int b = Color.blue(rgb);
		int picw = bitmap.getWidth();
		int pich = bitmap.getHeight();
		// Holds every pixel at once, width times height ints.
		int[] pix = new int[picw * pich];
		bitmap.getPixels(pix, 0, picw, 0, 0, picw, pich);

		for (int y = 0; y < pich; y++) {
			for (int x = 0; x < picw; x++) {
				int index = y * picw + x;
				int pixel = pix[index];
				int red = Color.red(pixel);
				int green = Color.green(pixel);
				int blue = Color.blue(pixel);
				if (red == r && green == g && blue == b) {
					pix[index] = Color.argb(newAlpha, red, green, blue);
				}
			}
		}
		return Bitmap.createBitmap(pix, picw, pich, Bitmap.Config.ARGB_8888);
	}

	public static final boolean isWebViewProbablyCorrupt(final Context context) {
		final int currentSdk = Build.VERSION.SDK_INT;

		// Probes only SDK levels 11 to 15; every other level returns false.
		if (currentSdk > 10 && currentSdk < 16) {
			// Try to open one of the webview DBs. If that fails and
			// recreating webview.db fails too, assume WebViews can't
			// be created in this application.
			
			SQLiteDatabase db = null;

			try {
				db = context.openOrCreateDatabase("webviewCache.db",
						Context.MODE_PRIVATE, null);
			} catch (final Throwable anyt) {
				// If webviewCache.db can't be opened, webview.db is deleted and recreated; if that
				// also throws, the method reports true.
				try {
					context.deleteDatabase("webview.db");
					db = context.openOrCreateDatabase("webview.db",
							Context.MODE_PRIVATE, null);
				} catch (final Throwable anyt2) {
					return true;
				}
			}

			// Closes whichever database the probe opened so no handle stays open.
			if (null != db) {
				db.close();
			}
		}
		return false;
	}

}
