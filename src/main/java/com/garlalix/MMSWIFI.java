/*
 * Sends an image file to a phone number through a carrier's MMS email gateway. onCreate shows a
 * banner ad, keeps the "filename" extra and wires the OK and Cancel buttons. OK builds the address
 * from the typed number and the checked carrier buttons, gives the file to an ACTION_SEND chooser
 * and closes the screen. Cancel only closes it.
 */
package com.garlalix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MMSWIFI extends Activity implements View.OnClickListener {

	private EditText teleNumber;
	private RadioButton rbATT, rbVERIZON, rbSPRINT, rbTMOBILE;
	private String filename;
	private Button MMSOK;
	private Button MMSCancel;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater li = LayoutInflater.from(this);
		View peView = li.inflate(R.layout.mmsiwif, null);

		setContentView(peView);

		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.SMART_BANNER);
		// The layout must provide a LinearLayout with id ad to hold the banner.
		LinearLayout aDLayout = (LinearLayout)findViewById(R.id.ad);
		aDLayout.addView(adView);
		aDLayout.bringToFront();

		AdRequest adRequest = new AdRequest.Builder().build(); // get an
																// AdRequest
																// builder and
																// build an
																// adRequest
																// with it
		adView.loadAd(adRequest);
		adView.bringToFront();


		Bundle extras = getIntent().getExtras();
		
		// Without extras, filename stays null.
		if(extras != null) {
		     filename = extras.getString("filename");
		 
		}
		
		MMSOK = (Button) findViewById(R.id.MMSOK);
		MMSCancel = (Button) findViewById(R.id.MMSCancel);
		MMSOK.setOnClickListener(this);
		MMSCancel.setOnClickListener(this);
		teleNumber = (EditText) findViewById(R.id.mmsNumber);

		rbATT = (RadioButton) findViewById(R.id.rbATT);
		rbVERIZON = (RadioButton) findViewById(R.id.rbVERIZON);
		rbSPRINT = (RadioButton) findViewById(R.id.rbSPRINT);
		rbTMOBILE = (RadioButton) findViewById(R.id.rbTMOBILE);

	}

	public void onDestroy() {
		// Tears down the ad view before the activity is destroyed.
		adView.destroy();
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MMSOK:

			// carrier MMS gateway address for the entered number
			String tempPhoneNumber = teleNumber.getText().toString()+ "@";

		
			if ( rbATT.isChecked() ){
				tempPhoneNumber += "mms.att.net";
			} 
			if (rbVERIZON.isChecked() ) {
				tempPhoneNumber += "vzwpix.com";
			}
			if (rbSPRINT.isChecked()){
				tempPhoneNumber += "pm.sprint.com";
			}
			if(rbTMOBILE.isChecked() ){
				tempPhoneNumber += "tmomail.net";
			}
			
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("image/jpeg");
			// EXTRA_EMAIL takes an array of recipients, here a single one.
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { tempPhoneNumber });

			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					"A Doodle Text for you!");
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					"Sent via DoodleText");
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
					+ filename));
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			// Finishing right after the chooser opens means the user does not return to this form.
			finish();
			break;
		case R.id.MMSCancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageData) {
		super.onActivityResult(requestCode, resultCode, imageData);
		switch (requestCode) {
		// Handles only request 300 with a successful result. It queries the returned URI through
		// managedQuery, which ties the cursor to this activity, and reads the name and number_key
		// columns of the first row.
		case 300:
			if (resultCode == RESULT_OK) {
				Uri contactData = imageData.getData();
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				if (cursor.moveToFirst()) {
					cursor.getString(cursor
							.getColumnIndexOrThrow("name"));
					cursor.getString(cursor
							.getColumnIndexOrThrow("number_key"));

				}
			}
			break;
		}
	}
}
