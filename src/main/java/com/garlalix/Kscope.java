/*
 * Shows a KscopeView, created with Main.player, inside a layout next to a banner ad, and feeds it
 * accelerometer events while the activity is in front. The button copies the layout's drawing
 * cache into a bitmap, vibrates, and returns the picture with RESULT_OK. The picture is returned
 * as the name of a PNG written by Utils.saveImage, or as PNG bytes in the intent when saving
 * throws.
 */
package com.garlalix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;

public class Kscope extends Activity
{
	KscopeView view;
	LinearLayout KlayoutImage;
	private AdView kadView;
	
	private Activity getThis(){return this;}
	
	SensorManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maink);
		view = new KscopeView(this, Main.player);
		KlayoutImage=(LinearLayout)findViewById(R.id.mainKContent);
		// The drawing cache must be enabled for getDrawingCache in the click handler to return the
		// layout's rendering.
		KlayoutImage.setDrawingCacheEnabled(true);
		KlayoutImage.measure(  
			     View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
			     View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
			   	KlayoutImage.layout(0, 0, KlayoutImage.getWidth(), KlayoutImage.getHeight());
				KlayoutImage.buildDrawingCache();
		KlayoutImage.addView(view);
		
		kadView = new AdView(this);
		kadView.setAdUnitId("YOUR_AD_UNIT_ID_KSCOPE");
		kadView.setAdSize(AdSize.SMART_BANNER);
		LinearLayout kaDLayout = (LinearLayout) findViewById(R.id.kaDView);
		kaDLayout.addView(kadView);
		kadView.bringToFront();
		
		
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		kadView.loadAd(adRequest);
		kadView.bringToFront( );		
		
		
		Button back = (Button) findViewById(R.id.kscope_btn);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{ 	
				try {
				Bitmap bmview = Bitmap.createBitmap(KlayoutImage.getDrawingCache());
				vibrateAsync();

					Intent result = new Intent();
					try {
						// PNG is lossless, so Bitmap.compress ignores the quality value 50.
						Utils.saveImage(getThis(), bmview, Bitmap.CompressFormat.PNG, 50, "kscoperesult.png");
						result.putExtra("file", "kscoperesult.png");
					} catch (Exception e) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bmview.compress(Bitmap.CompressFormat.PNG, 50, bos);
						result.putExtra("rbmpArray", bos.toByteArray());
						} 
					setResult(RESULT_OK, result);
					KlayoutImage.setDrawingCacheEnabled(false);
					bmview.recycle();
					finish();
				} catch (Exception e) {
					Toast.makeText(getThis(), "Sorry, we could not complete this action: " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
			}
		});
		manager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}
	
	void vibrateAsync()
	{
		// Runs vibrate on an AsyncTask worker thread, off the click handler.
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>(){
			@Override
			protected String doInBackground(String... params)
			{
				vibrate();
				return null;
			}
		};
		task.execute();	
		}
	
	void vibrate()
	{
		// Vibrates for 100 ms only when Main.vibrateEnabled is set.
		if(Main.vibrateEnabled)
		{
			Vibrator v = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
			v.vibrate(100);
		}
	}	
	
	@Override
    public void onDestroy() {
        kadView.destroy();
        super.onDestroy();
	}	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The view gets accelerometer events at game rate only between onResume and onPause, where
		// the listener is removed again.
		manager.registerListener(view, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME); 
		}

	@Override
	protected void onPause()
	{
		super.onPause();
		manager.unregisterListener(view);
		}
}
