/*
 * Shows a stored picture with a caption box, signs in to Facebook as soon as the screen is
 * created, and posts the picture when OK is pressed. onCreate builds the ad banner and buttons,
 * then calls LoginToFacebook, whose dialog listener later turns the status line green. Only after
 * that does it resolve the file name passed in the intent and decode a reduced preview. Cancel
 * closes the screen, and LogOut starts a sign-out and closes it. Every click handler uses the
 * facebook field that login sets.
 */
package com.garlalix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookPage extends Activity implements View.OnClickListener {
	/**
	 * TOKEN and EXPIRES name the entries read from the private preferences file named by KEY;
	 * PERMISSIONS is the list requested at sign-in.
	 */
	final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	final String[] PERMISSIONS = new String[] {"publish_stream"};
	final String TOKEN = "access_token";
	final String EXPIRES = "expires_in";
	final String KEY = "facebook-credentials";
	Facebook facebook;
	
	private ImageView fbPic;
	
	/**
	 * Full path of the picture in the app's private files directory, read by the preview decode in
	 * onCreate and again by the upload in onClick.
	 */
	String stringFile;
	
	private String filename;
	
	private AdView adView;
	
	private Button OK,Cancel,LogOut;
	
	private TextView fbStatus;
	
	private EditText photoCaption;

	Handler hRefresh = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View v = LayoutInflater.from(this).inflate(R.layout.facebook_page, null);
		setContentView(v);	
		
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID_FACEBOOK_PAGE");
		adView.setAdSize(AdSize.SMART_BANNER);
		LinearLayout aDLayout = (LinearLayout) findViewById(R.id.adsr);
		aDLayout.addView(adView);
		adView.bringToFront();
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.bringToFront( );
		
		OK = (Button) findViewById(R.id.facebookOK);
		Cancel = (Button) findViewById(R.id.facebookCancel);
		LogOut = (Button) findViewById(R.id.facebookLogOut);
		OK.setOnClickListener(this);
		Cancel.setOnClickListener(this);
		LogOut.setOnClickListener(this);
		photoCaption =  (EditText) findViewById(R.id.photoCaption);
		
		fbStatus = (TextView) findViewById(R.id.fbStatus);
		// Starts red; LoginDialogListener.onComplete replaces it with the green signed-in text.
		// Html.fromHtml turns the font tags into colored spans.
		String status = "<font color='#FFFFFF'>Facebook status: </font>"
				+ "<font color='#FF0000'>Not Connected</font>";
		fbStatus.setText(Html.fromHtml(status), TextView.BufferType.SPANNABLE);
		
		LoginToFacebook();
		
		Bundle param = getIntent( ).getExtras( );
		
		if( param != null) {
			filename = param.getString("filename");
			// getFileStreamPath resolves the bare name against the app's private files directory,
			// so the intent carries only a name, not a path.
			File file = getFileStreamPath(filename);
			stringFile = file.toString(); 		
			}
		
		fbPic = (ImageView) findViewById(R.id.fbPic);
		// Preview only: inSampleSize 2 decodes at half width and half height, so a 1200x800 file
		// shows as 600x400, and RGB_565 stores two bytes per pixel.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = true;
		opt.inSampleSize = 2;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		fbPic.setImageBitmap(BitmapFactory.decodeFile(stringFile,opt));
	}

	@Override
    public void onDestroy() {		
        // Releases the banner before the activity is torn down.
        adView.destroy();
        super.onDestroy();
	}		
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {			
		case R.id.facebookCancel:
			finish();
			break;

		case R.id.facebookOK:			
			// The upload re-reads the file without sampling and encodes it as JPEG at quality 100,
			// so the posted bytes come from the full-size image, not the preview.
			Bitmap bi = BitmapFactory.decodeFile(stringFile);
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	        byte[] data = baos.toByteArray();

			Bundle params = new Bundle();
		    params.putString("method", "photos.upload");
		    params.putString("caption", photoCaption.getText().toString());
		    params.putByteArray("picture", data);
		    // A null graph path sends the request to the SDK's REST endpoint, where the method
		    // entry names the call. The runner works on its own thread, so finish() follows at
		    // once without waiting for the response.
		    AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
		    mAsyncRunner.request(null, params, "POST",new AsyncFacebookRunner.RequestListener() {
				
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
				}
				
				@Override
				public void onIOException(IOException e, Object state) {
				}
				
				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) {
				}
				
				@Override
				public void onFacebookError(FacebookError e, Object state) {
				}
				
				@Override
				public void onComplete(String response, Object state) {
				}
			}, null);		    
			finish();
			break;
			
		case R.id.facebookLogOut:
    		AsyncFacebookRunner mAsyncRunner2 = new AsyncFacebookRunner(facebook);			
    		// Sign-out also runs on the runner's thread; the activity closes right after starting
    		// it.
    		mAsyncRunner2.logout(getBaseContext(), new AsyncFacebookRunner.RequestListener() {
				
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
				}
				
				@Override
				public void onIOException(IOException e, Object state) {
				}
				
				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) {
				}
				
				@Override
				public void onFacebookError(FacebookError e, Object state) {
				}
				
				@Override
				public void onComplete(String response, Object state) {
				}
			});
			finish();
			break;				
		}
	}

	private void LoginToFacebook(){
		// Each call creates a new Facebook object and gives it the stored token and expiry; with
		// nothing stored, the defaults null and 0 apply. The activity code -1 makes authorize skip
		// single sign-on and use the login dialog, whose outcome arrives in LoginDialogListener.
		facebook = new Facebook(APP_ID);
		
		SharedPreferences saveSession = getApplicationContext().getSharedPreferences(KEY, MODE_PRIVATE);
		facebook.setAccessToken(saveSession.getString(TOKEN, null));
		facebook.setAccessExpires(saveSession.getLong(EXPIRES, 0));
		facebook.authorize(this, PERMISSIONS, -1, new LoginDialogListener());
		
		}
	
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  } 
	  
	  /**
	   * bLong picks Toast.LENGTH_LONG over LENGTH_SHORT; every caller here passes true.
	   */
	  public void showToast( boolean bLong, String msg )
		{
		  
		  if ( bLong ){
	    		Toast.makeText(getApplicationContext(),
	    				msg , 
	    				Toast.LENGTH_LONG).show();	    	
	    	}
	    	else{
	    		Toast.makeText(getApplicationContext(),
	    				msg , 
	    				Toast.LENGTH_SHORT).show();	
	    	}
	    	 
		}
	  
	  
	  /**
	   * Receives the result of the authorize dialog. Success updates the status line and shows a
	   * toast; cancellation and both error kinds only show a toast, and the two errors share the
	   * same text.
	   */
	  class LoginDialogListener implements Facebook.DialogListener {
	    	
	        @Override
			public void onComplete(Bundle values) {
		    	showToast(true,"Authentication with Facebook SUCCESS!");
		    	String status = "<font color='#FFFFFF'>Facebook status: </font>"
						+ "<font color='#00FF00'>Logged IN</font>";
				fbStatus.setText(Html.fromHtml(status), TextView.BufferType.SPANNABLE);				
			}
	        
	        @Override
			public void onCancel() {	               
	        	showToast(true,"Authentication with Facebook cancelled!");				
			}

	        @Override
			public void onFacebookError(FacebookError error) {	                
				showToast(true,"Authentication with Facebook failed!");
			}
			
	        @Override
			public void onError(DialogError error) {
				showToast(true,"Authentication with Facebook failed!");
			}    
	    }
	  
}
