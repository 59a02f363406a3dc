package com.garlalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app until they have rated it or declined; the answer is kept in the
 * preferences.
 */
final class AppRater {
	static final String PREF_DONE = "apprater_done";

	/**
	 * Shows the rate dialog when it is due.
	 * @return whether the dialog is shown
	 */
	static boolean openAppRater(final Activity act) {
		if (Utils.getPrefBool(act, PREF_DONE, false) || act.isFinishing()) {
			return false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("Rate " + act.getString(R.string.app_name));
		builder.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!");
		builder.setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Utils.savePref(act, PREF_DONE, true);
				dialog.dismiss();
				String id = act.getPackageName();
				try {
					act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
				} catch (ActivityNotFoundException e) {
					act.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
				}
			}
		});
		builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Utils.savePref(act, PREF_DONE, true);
				dialog.dismiss();
			}
		});
		builder.create().show();
		return true;
	}
}
