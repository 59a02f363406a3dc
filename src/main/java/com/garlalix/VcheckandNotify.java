/*
 * Checks two remote endpoints after a delay and shows the results as dialogs on the given
 * activity. checkandShowVersionNotification schedules the work and runs checkForNewVersion and
 * checkForNotification on background threads through AsyncTask. It passes each result to
 * showNewVersion or showHtmlMessage on the main thread. The network methods swallow every
 * exception and return null, and both display methods treat null or blank input as nothing to
 * show, so a failed check never produces a dialog. The static iscorrupt flag is overwritten from
 * the caller's argument on each run and, when true, suppresses only the HTML notice.
 */
package com.garlalix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

final class VcheckandNotify {

    private static boolean shown=false;
    private static boolean iscorrupt=false;
    /**
     * Fetches the latest version info from the remote server.
     * @return the latest version, or null if any error
     */
    private static String checkForNewVersion(Context context) {
        // Create the remote file URL
        try {

            URL url = new URL("http://d.sketchapp.example/dtoyapi9plus.v37");
            URLConnection conn = url.openConnection();
            /* Set the timeout until a connection is established. */
            conn.setConnectTimeout(20000);
            /* Set the timeout for reading InputStreams. */
            conn.setReadTimeout(30000);
            // A plain read request: nothing is written to the connection, only the response body
            // is read.
            conn.setDoOutput(false);
            conn.connect();
            BufferedReader reader = null;

            try {

                // The reader stays null if getInputStream throws, which is why the finally block
                // checks it before closing.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()), 4096);
                // Only the first line of the response is used; an empty response makes readLine
                // return null, and the resulting NullPointerException, like a non-numeric line's
                // NumberFormatException, ends in the outer catch and a null result.
                String s=reader.readLine().trim();
                int versionN=Integer.parseInt(s);
				// The versionCode of the installed package is the local side of the comparison.
				int thisVersionNumber=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

                // The version code is compared without its first three digits
                String versionSuffix=""+thisVersionNumber;
                // For example, versionCode 10042 becomes "42", and a remote value of 45 returns
                // "45"; a code of exactly three digits leaves an empty string and fewer digits
                // make substring throw, and both paths end in a null result.
                versionSuffix=versionSuffix.substring(3);

                // An equal or higher local suffix falls through to the null return, meaning no
                // update is offered.
                if (Integer.parseInt(versionSuffix)<versionN)
                    return s;



            } finally {
                if (reader != null) {
                    reader.close();
                }
            }

        } catch (Exception e) {



        }
        return null;
    }

    /**
     * Shows a dialog showing that a new version is available, and alerting the user to go to
     * market to update if an update is available.
     * @param res the result of the version check; nothing is shown when null or blank
     */
    static void showNewVersion(final Activity act,String res) {
        if (res!=null){
        if (res.trim().length()<1) return;
        // Skips a finishing activity so no dialog is attached to a window that is going away.
        if (act.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.newVersionTitle);
        builder.setPositiveButton(R.string.newVersionPos, new DialogInterface.OnClickListener() {
            // Send user to the Android Market
            public void onClick(DialogInterface dialog, int item) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market URI opens the store listing for this package id.
                intent.setData(Uri.parse("market://details?id=com.garlalix"));
                dialog.dismiss();
                act.startActivity(intent);
            }
        });
        builder.setNeutralButton("Send Feedback", new DialogInterface.OnClickListener() {
            // Send user to the website
            public void onClick(DialogInterface dialog, int item) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.sketchapp.example"));
                dialog.dismiss();
                act.startActivity(intent);
            }
        });

        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
            }
        });
        
        
        // A second, promotional dialog is built whenever the update dialog is, with its own store
        // link.
        AlertDialog.Builder builder2 = new AlertDialog.Builder(act);
        builder2.setTitle("Please try our Doodle Fire app also!");

        builder2.setPositiveButton("Try DoodleFire!", new DialogInterface.OnClickListener() {
            // Send user to the Android Market
            public void onClick(DialogInterface dialog, int item) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.DoodleFire.GlowDraw"));
                dialog.dismiss();
                act.startActivity(intent);
            }
        });

        builder2.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();

            }
        });


        builder.setMessage("A new version of GarlaLix is available, click on Update to install the new version. Please update!");
        builder2.setMessage("Try our DoodleFire app also! ");
        AlertDialog alert2 = builder2.create();
        AlertDialog alert = builder.create();
        // Both dialogs appear for every non-blank result; the promotion is shown first and the
        // update dialog second.
        alert2.show();
        alert.show();
    }
    }
    
    /**
     * Downloads the whole notification page as text, appending a newline after every line; any
     * failure returns null, while an empty body returns an empty string, which showHtmlMessage
     * then ignores.
     */
    static String checkForNotification() {
        String ret=null;
        StringBuilder sb = new StringBuilder();
        try {
        	URL url = new URL("https://d.sketchapp.example/dtoynotifyapi9plus37.html");
			URLConnection conn = url.openConnection();
            /* Set the timeout until a connection is established. */
			conn.setConnectTimeout(20000);
            /* Set the timeout for reading InputStreams. */
			conn.setReadTimeout(30000);
			conn.setDoOutput(false);
			conn.connect();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()), 4096);
			try {

				String line = rd.readLine();
				while(line != null)
				  {
					sb.append(line).append("\n");
					line=rd.readLine();
				}
			} 
			finally {
				// Closing in finally releases the stream even when a read throws midway.
				rd.close();
			}
			ret= sb.toString();
			
			
        } 
        catch(Exception e){

		}
        return ret;
        }

    
    /**
     * Displays the fetched HTML in a WebView set as the dialog's content; null or blank text, or a
     * finishing activity, shows nothing.
     */
    static void showHtmlMessage(final Activity act,String html) {
        if (html!=null) {

			if (html.trim().length()<1) return;
		if (act.isFinishing()) {
			return;
		} 
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(R.string.notificationTitle);
		
			builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
				}
			});

			WebView wv = new WebView(act);
			// The text is loaded directly as HTML content rather than fetched from a URL.
			wv.loadData(html, "text/html", "UTF-8");
			builder.setView(wv);
			AlertDialog alert = builder.create();
			alert.show();

		}
	}
    
    /**
     * The runnable runs on the looper of the thread that calls this, and AsyncTask.execute must be
     * invoked from the main thread, so call this from the main thread; after delayInMilliseconds
     * both checks start.
     */
    static void checkandShowVersionNotification(final Activity act,long delayInMilliseconds,final boolean corruptornot){

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // doInBackground runs off the main thread for the network call; onPostExecute
                    // runs back on the main thread, where showing a dialog is allowed.
                    new AsyncTask<String, String, String>() {
                        @Override
                        protected String doInBackground(String... params) {

                            return VcheckandNotify.checkForNewVersion(act);
                        }

                        @Override
                        protected void onPostExecute(String result) {

                            VcheckandNotify.showNewVersion(act, result);

                        }

                    }.execute();



                    // This task does not depend on the version result; its notice is shown or
                    // skipped on its own.
                    new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... params) {

                        return checkForNotification();

                    }

                    @Override
                    protected void onPostExecute(String res) {

                        // The flag gates only this HTML notice; the version dialog above is shown
                        // regardless of it.
                        iscorrupt=corruptornot;
                        if (!iscorrupt)
                            VcheckandNotify.showHtmlMessage(act,res);

                    }

                }.execute();



                }
            }, delayInMilliseconds);

    }
		
}
