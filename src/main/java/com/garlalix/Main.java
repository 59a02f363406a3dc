/*
 * Runs the main drawing screen. onCreate sizes the canvas from the display, loads sound, vibration
 * and colour settings, wraps a new bitmap in a DrawableImageView and wires each toolbar button to
 * it. Buttons and options-menu items call the same on...Clicked helpers, which change the view's
 * modes, open dialogs or start other activities. Camera, gallery and Kscope results come back
 * through onActivityResult, are decoded at a reduced sample size, turned to match the display and
 * set as the view's background. Static fields such as the player, the feature flags,
 * Dwidth/Dheight, the background colour and the second button row outlive any one activity
 * instance, so onDestroy resets some of them.
 */
package com.garlalix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Besides being the activity, this class receives callbacks from both colour picker dialogs
 * (colour and stroke size) and from DrawableImageView, which calls hideActionBarmethod through the
 * hideActionbarindrawview field set in onCreate.
 */
@SuppressLint("ParserError")
public class Main extends Activity implements AdvancedColorPickerDialog.OnColorChangedListener,
		ColorPickerDialog.OnColorChangedListener,
		ColorPickerDialog.OnSizeChangedListener, DrawableImageView.hideActionBarListener {
	
	/**
	 * Dialog ids handled by onCreateDialog; both of them, like any other id, produce a null dialog
	 * there.
	 */
	static final int DIALOG_SIZE = 2;
	static final int DIALOG_COLOR = 1;

	public static boolean Kback = false;
	/**
	 * Target drawing size in pixels. Set once in onCreate and used as the requested size for
	 * sampling and as the orientation test in scaleBitmap; static, so it keeps the last value
	 * across activity instances.
	 */
	public static int Dwidth = 0;
	public static int Dheight = 0;
	/**
	 * Path of the file the camera is asked to write. It is kept between startActivityForResult and
	 * onActivityResult request 100, which decodes the photo from this path.
	 */
	private static String dtoycamfilename = null;

	/**
	 * Shared sound player. It stays null if SoundPlayer construction throws, which is why every
	 * use is guarded by a null check.
	 */
	static SoundPlayer player;
	/**
	 * Each save...Enabled flag decides whether the matching setting is read from and written to
	 * the activity's private preferences; when it is false the setting only lives in the static
	 * field for this process.
	 */
	static boolean saveSoundEnabled = true;
	static boolean soundEnabled = true;
	static boolean saveVibrateEnabled = true;
	static boolean vibrateEnabled = true;
	static boolean saveAdvancedColorsEnabled = false;
	static boolean advancedColors = false;
	static boolean saveStrokeWidthEnabled = false;
	
	/**
	 * One-shot flag: when true, the next colorChanged call also repaints the background and then
	 * clears the flag. The background chooser and onColorPickerClicked set it; a cancelled
	 * background picker clears it again.
	 */
	private static boolean changeBgColor;
	/**
	 * Last background colour picked. clearDisplay compares it against white to choose the colours
	 * passed to clearb.
	 */
	private static int backgroundColor = Color.WHITE;

	DrawableImageView drawableImageView;
	private AdView adView;
	/**
	 * Filled by loadColors with one parsed colour per line of the raw colours resource.
	 */
	private List<Integer> colors;
	private Resources res;

	LinearLayout layoutImage;
	static HorizontalScrollView SecondButtonLayout;

	/**
	 * True while the plain colour mode is active. The rainbow/effect button only switches the
	 * rainbow on from its first state when this is true.
	 */
	private boolean colorsON = true;
	/**
	 * Lets the menu and the update/notification checks in clearDisplay run only once per activity
	 * instance.
	 */
	private boolean showmenu = true;
	private boolean ifkindle = false;
	/**
	 * Position in the mirror button's 11-state cycle (0..10).
	 */
	int mirrorCount = 0;
	/**
	 * Position in the FX button's 5-state cycle (0..4).
	 */
	int fxCount;
	/**
	 * Position in the rainbow/effect button's 4-state cycle (0..3).
	 */
	int colorFXcount = 0;
	private boolean warnOnClear = true;
	private int soundSet = 0;
	/**
	 * Scale handed to DrawableImageView and the colour picker. onCreate picks it from the screen
	 * resolution; it stays 1.0 only on the smallest screens.
	 */
	private float mZoom = 1.0f;
	/**
	 * Platform API level, or 0 if parsing fails; every action bar call is guarded by apiversion >
	 * 10 because the action bar only exists from API 11.
	 */
	int apiversion=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Display width and height in pixels. Below 600 wide and 980 tall the compact layout is
		// used, otherwise the seven-button layout; for example 480x800 gets main and 720x1280 gets
		// main7buttons because 1280 is not below 980.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
	if (width < 600 && height < 980) {	
		setContentView(R.layout.main);
		}
		else
			setContentView(R.layout.main7buttons);

		// Hides the title bar container when the window has one; where there is no such view the
		// lookup throws and the exception is ignored.
		try {
			((View)findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);
		} catch (Exception e) {}
		
		// Asks for full screen and removes any flag that would force the window out of full
		// screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Reads the API level from the string form of the SDK version; on a parse failure
		// apiversion stays 0, which makes the code take its pre-API-11 paths.
		try
		{
			apiversion = Integer.parseInt(Build.VERSION.SDK);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if (apiversion>10)
		getActionBar().hide();

		WindowManager w = getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		w.getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// Height of a smart banner in pixels, raised to at least 50, so the drawing area always
		// leaves room for the ad.
		int adsize = AdSize.SMART_BANNER.getHeightInPixels(this);
		if (adsize < 50)
		{
			adsize = 50;
		}
		// Example of the portrait case below: on a 480x800 screen with a 50 px banner, Dwidth
		// becomes 480 and Dheight 750; in landscape Dheight keeps the full height.
		Dwidth = width;
		Dheight = height;
		// in portrait the ad banner takes room from the drawing height
		if (height >= width)
			Dheight = height - adsize;

		colors = new ArrayList<Integer>();
		res = getResources();

        // SoundPlayer construction may fail; the activity still runs without sound, with player
        // left null.
        try {
        	player = new SoundPlayer(this);
        } catch (Exception e) {
        	// do nothing
        }
        
        // Sound set index from the Utils preference store (0 by default); any value other than 1
        // or 2 loads the default set in setupSoundSet.
        try {
        	soundSet = Utils.getPrefInt(this, "sound_set", 0);
        } catch (Exception e) {
        	// do nothing
        }
        setupSoundSet(soundSet);

		// Each of these reads only happens when its save flag is set. A read that fails keeps the
		// current value of the static field.
		if (saveSoundEnabled) {
			try {
				soundEnabled = getPreferences(MODE_PRIVATE).getBoolean(
						"soundEnabled", true);
			} catch (Exception e) {
			}
		}
		if (saveVibrateEnabled) {
			try {
				vibrateEnabled = getPreferences(MODE_PRIVATE).getBoolean(
						"vibrateEnabled", true);
			} catch (Exception e) {
			}
		}

		if (saveAdvancedColorsEnabled) {
			try {
				advancedColors = getPreferences(MODE_PRIVATE).getBoolean(
						"advancedColorsEnabled", false);
			} catch (Exception e) {
			}
		}

		// Must run after res is assigned above, since loadColors reads the raw resource through
		// it.
		loadColors();

		// The canvas bitmap uses the full display size, not Dheight, with RGB_565 pixels (no alpha
		// channel).
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		// zoom factor grows with the screen resolution
		if (screenWidth < 2000 && screenHeight < 3000)
			if (screenWidth < 1600 && screenHeight < 2500)
				if (screenWidth < 1280 && screenHeight < 2200)
					if (screenWidth < 1080 && screenHeight < 1920)
						if (screenWidth < 800 && screenHeight < 1280)
							if (screenWidth < 400 && screenHeight < 800)
								if (screenWidth < 300 && screenHeight < 480)
									mZoom = 1.0f; // default
								else
									mZoom = 1.3f;
							else
								mZoom = 1.7f;
						else
							mZoom = 2.3f;
					else
						mZoom = 3.3f;
				else
					mZoom = 3.7f;
			else
				mZoom = 4.0f;
		else
			mZoom = 5.0f;
		
		// mZoom from the cascade above. For example 720x1280 passes the tests down to 1080x1920
		// but fails the test for below 800x1280, so mZoom is 2.3; 480x800 fails the test for below
		// 400x800 and gets 1.7; only screens below 300x480 keep 1.0.
		drawableImageView = new DrawableImageView(this, b, player, mZoom);
		// Registers this activity so the drawing view can ask it to hide the action bar.
		drawableImageView.hideActionbarindrawview=this;
		// A stored stroke width percent is restored only when saving it is enabled; otherwise the
		// view starts at its own default.
		if (saveStrokeWidthEnabled) {
			try {
				drawableImageView.setStrokeWidthChangePercent(getPreferences(MODE_PRIVATE).getInt("strokeWidth", 0));
			} catch (Exception e) {
			}
		}
		// The clear-confirmation setting lives in the Utils preference store, not in
		// getPreferences like the sound and vibration flags.
		warnOnClear = Utils.getPrefBool(this, "warn_on_clear", true);

		layoutImage = (LinearLayout) findViewById(R.id.mainContent);
		
		layoutImage.addView(drawableImageView);
		
		// Ads are created later on the UI thread; see initAdsInBackground.
		try {
			initAdsInBackground();
		} catch (Exception e) {
			//do nothing 
		}
		
		// Each press runs the branch for the current state and then moves colorFXcount on,
		// wrapping from 3 to 0: state 0 turns the rainbow on (only if colorsON), 1 switches to
		// setDanRainBow, 2 turns both off and shows "Off", 3 brings back plain colours.
		final Button nextBtn = (Button) findViewById(R.id.nextButton);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// If colorsON is already false in state 0, nothing changes but the counter still
				// advances, so the next press goes to state 1.
				if(colorFXcount==0)
				{
					if (colorsON) {
						nextBtn.setBackgroundResource(R.drawable.rainb1);
						nextBtn.setText(""); // no text
						colorsON = false;
						drawableImageView.setRainbow(true);
						drawableImageView.enablekids();
					}
				}
				else
				if(colorFXcount==1)
				{
						nextBtn.setBackgroundResource(R.drawable.rainbow);
						colorsON = false;
						drawableImageView.setRainbow(false);
						drawableImageView.setDanRainBow(true, false);
				}
				else
				if(colorFXcount==2)
				{
					drawableImageView.setRainbow(false);
					nextBtn.setBackgroundResource(R.drawable.mirror_btn);
					nextBtn.setText("Off");
					colorsON = false;
					drawableImageView.setRainbow(false);
					drawableImageView.setDanRainBow(false, false);
				}
				else
				if(colorFXcount==3)
				{
					nextBtn.setBackgroundResource(R.drawable.next_btn_on);
					nextBtn.setText(""); // no text
					colorsON = true;
					drawableImageView.setRainbow(false);
					drawableImageView.setDanRainBow(false, false);
					drawableImageView.enablekids();
				}
				
				colorFXcount++;
				if (colorFXcount>3)
					colorFXcount=0;
				
				// Every button press plays the next sound from the current set, if the player
				// exists.
				if (player != null) {
					player.playNextSoundAsync();
				}
				vibrate();
			}
		});
		
		// Opens the colour picker for the pen. The dialog starts from the view's current override
		// colour and reports back to this activity's colorChanged; changeBgColor is not set here,
		// so only the pen colour changes unless the flag is already set.
		Button greyBtn = (Button) findViewById(R.id.greyButton);
		greyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					vibrate();
						if (advancedColors) 
						{
							AdvancedColorPickerDialog acpd = new AdvancedColorPickerDialog(Main.this, Main.this, drawableImageView.getOverrideColor(), true);
							acpd.setCanceledOnTouchOutside(true);
							acpd.show();
						}
						else {
							// The simple picker also carries the stroke size slider, so it
							// receives mZoom and the view's stroke range and current zero-based
							// value; size changes come back through strokeSizeChanged.
							ColorPickerDialog cpd = new ColorPickerDialog(Main.this, Main.this, Main.this,  drawableImageView.getOverrideColor(), mZoom, drawableImageView.getStrokeWidthChangePercentRange(), drawableImageView.getStrokeWidthChangePercentUsingZeroMin());
							
							cpd.setCanceledOnTouchOutside(true);
							cpd.show();
						}
					if (player != null) {
						player.playNextSoundAsync();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		// Eleven states, 0..10, each setting a button image and one combination of the six
		// setMirroring flags; state 10 turns all six flags off, and the counter then wraps back to
		// 0.
		final Button mirrorBtn = (Button) findViewById(R.id.mirrorButton);
		mirrorBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (mirrorCount == 0) {
						mirrorBtn.setBackgroundResource(R.drawable.mirrorv1);// set mirror background
						drawableImageView.setMirroring(false, false, false, true, false, false);
					}
					else if (mirrorCount == 1) {
						mirrorBtn.setBackgroundResource(R.drawable.mirrorv2);// set mirror background
						drawableImageView.setMirroring(false, false, true, true, false, false);
					}
					else if (mirrorCount == 2) {
						mirrorBtn.setBackgroundResource(R.drawable.mirrorh1);// set mirror background
						drawableImageView.setMirroring(false, false, false, false, true, false);
					}
					else if (mirrorCount == 3) {
						mirrorBtn.setBackgroundResource(R.drawable.mirrorh2);// set mirror background
						drawableImageView.setMirroring(false, false, true, false, true, false);
					}
					else if (mirrorCount == 4) {
						mirrorBtn.setBackgroundResource(R.drawable.mirror_btn_all);// set mirror background
						drawableImageView.setMirroring(false, false, false, true, true, true);
					}
					else if (mirrorCount == 5) {
						mirrorBtn.setBackgroundResource(R.drawable.frame);// set mirror background
						drawableImageView.setMirroring(false, true, true, true, true, true);
					}
					else if (mirrorCount == 6) {
						mirrorBtn.setBackgroundResource(R.drawable.frame1);// set mirror background
						drawableImageView.setMirroring(false, false, true, true, true, true);
					}
					else if (mirrorCount == 7) {
						mirrorBtn.setBackgroundResource(R.drawable.frame2);// set mirror background
						drawableImageView.setMirroring(true, false, true, true, true, true);
					}
					else if (mirrorCount == 8) {
						mirrorBtn.setBackgroundResource(R.drawable.mirrord1);// set mirror background
						drawableImageView.setMirroring(false, false, false, false, false, true);
					}
					else if (mirrorCount == 9) {
						mirrorBtn.setBackgroundResource(R.drawable.mirrord2);// set mirror background
						drawableImageView.setMirroring(false, false, true, false, false, true);
					}
					else if (mirrorCount == 10) {
						mirrorBtn.setBackgroundResource(R.drawable.mirror_btn);// set mirror background
						drawableImageView.setMirroring(false, false, false, false, false, false);// normal drawing, no mirroring
					}
					// Increment then wrap at 11, so the next press after state 10 starts again at
					// state 0.
					mirrorCount++;
					if (mirrorCount == 11)
						mirrorCount = 0;

					if (player != null) {
						player.playNextSoundAsync();
					}

					vibrate();
				} catch (Exception e) {
					// do nothing
				}
			}
		});
		
		// Cycles through five drawing effects, showing each one's name on the button: normal,
		// blur, emboss, neon, and neon with the first flag also set; fxCount wraps from 4 back to
		// 0.
		final Button button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					vibrate();
					if (player != null) {
						player.playNextSoundAsync();
					}
					if (fxCount == 0) {
						button3.setBackgroundResource(R.drawable.normal_btn);
						button3.setText("norm.");
						drawableImageView.setFX(false, false, false, false, true); // normal
					}
					else if (fxCount == 1) {
						button3.setBackgroundResource(R.drawable.blur_btn);
						button3.setText("blur");
						drawableImageView.setFX(false, false, true, false, false); // blur
					}
					else if (fxCount == 2) {
						button3.setBackgroundResource(R.drawable.emboss_btn);
						button3.setText("mboss");
						drawableImageView.setFX(false, false, false, true, false); // emboss
					}
					else if (fxCount == 3) {
						button3.setBackgroundResource(R.drawable.neon_btn);
						button3.setText("neon");
						drawableImageView.setFX(false, true, false, false, false); // neon
					}
					else if (fxCount == 4) {
						button3.setBackgroundResource(R.drawable.neon_btn);
						button3.setText("neon2");
						drawableImageView.setFX(true, true, false, false, false); // neon2
					}
					
					fxCount++;
					if (fxCount == 5)
						fxCount = 0;
					
				} catch (Exception e) {
					// do nothing
				}
			}
		});
		
		// Toggles the second button row, then keeps the action bar or options menu in step with
		// it. This depends on the API level and on whether the device has a hardware menu key.
		Button mainMenuButton = (Button) findViewById(R.id.main_menu_button);
		mainMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					toggleSecondButtonLayout();
					
					// API 14 and up with a hardware menu key: the options menu is opened when the
					// row shows and the action bar is hidden, and closed when the row hides while
					// the bar is showing. Without the key, and on API 11 to 13, the action bar is
					// shown or hidden to match the row. Below API 11 only the options menu is
					// opened.
					if (apiversion>10) {
							if (apiversion >= 14) {
							
							if (ViewConfiguration.get(getBaseContext()).hasPermanentMenuKey()) {
							
								if (SecondButtonLayout.getVisibility()==View.VISIBLE && !getActionBar().isShowing())
									openOptionsMenu();
							
								if (SecondButtonLayout.getVisibility()==View.INVISIBLE && getActionBar().isShowing()) 
									closeOptionsMenu();
								
							} else {
							
								if(SecondButtonLayout.getVisibility()==View.INVISIBLE && getActionBar().isShowing()) 
									getActionBar().hide();
							
								if (SecondButtonLayout.getVisibility()==View.VISIBLE && !getActionBar().isShowing())
									getActionBar().show();
						
							}
							
							}
				else {
						 if (SecondButtonLayout.getVisibility()==View.INVISIBLE && getActionBar().isShowing()) 
						 	   getActionBar().hide();
						 if (SecondButtonLayout.getVisibility()==View.VISIBLE && !getActionBar().isShowing())
						 		getActionBar().show();	

					}
							
						}
						else {
						
					// api below 11
					if (SecondButtonLayout.getVisibility()==View.VISIBLE)
					openOptionsMenu();
					
				}
					
				} catch (Exception e) {
					// do nothing
				}
				
			}
		});
		
		// Clears using the hardware-menu type, so the first clear also opens the options menu and
		// starts the update and notification checks (see clearDisplay).
		Button mainClearButton = (Button) findViewById(R.id.main_clear_button);
		mainClearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					onClearClicked(MenuType.Android_Hardware_Menu);
				} catch (Exception e) {
					// do nothing
				}
			}
		});
		
		// The second row starts visible; the static reference is what the static toggle and clear
		// helpers below act on, so those must not run before this assignment.
		SecondButtonLayout = (HorizontalScrollView) findViewById(R.id.SecondLayout);
		SecondButtonLayout.setVisibility(View.VISIBLE);
		
		// Delayed 50 ms so the scroll runs after the row has been laid out; it nudges the row 28
		// px to the right.
		SecondButtonLayout.postDelayed(new Runnable() {
		    public void run() {
		    	((HorizontalScrollView) findViewById(R.id.SecondLayout)).scrollBy(28, 0);
		    }
		}, 50);
		
		// Background, eyedropper, kaleidoscope, share, save and settings hide the second row after
		// their action; undo and redo leave it visible.
		final Button backgroundOptionsBtn = (Button) findViewById(R.id.backgroundOptionsButton);
		
		backgroundOptionsBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		onBackgroundClicked();
        		
        		SecondButtonLayout.setVisibility(View.INVISIBLE);
        	}
		});
		
		final Button pipetteBtn = (Button) findViewById(R.id.pipetteButton);
		pipetteBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		onPipetteClicked();
        		
        		SecondButtonLayout.setVisibility(View.INVISIBLE);
        	}
		});
		
		final Button kaleidoscopeBtn = (Button) findViewById(R.id.kalButton);
		kaleidoscopeBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		onKaleidoscopeClicked();
        		
        		SecondButtonLayout.setVisibility(View.INVISIBLE);
        	}
		});
		
		final Button undoBtn = (Button) findViewById(R.id.undoButton);
		undoBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		onUndoClicked();
        	}
		});
		
		final Button redoBtn = (Button) findViewById(R.id.redoButton);
		redoBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		onRedoClicked();
        	}
		});
		
		final Button shareBtn = (Button) findViewById(R.id.facebookButton);
		shareBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		
        		onShareClicked();
        		
        		SecondButtonLayout.setVisibility(View.INVISIBLE);
        	}
		});
		
		final Button saveBtn = (Button) findViewById(R.id.saveButton);
		saveBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		onSaveClicked();
        		SecondButtonLayout.setVisibility(View.INVISIBLE);
        	}
		});
		
		final Button settingsBtn = (Button) findViewById(R.id.settingsButton);
		settingsBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		onSettingsClicked();
        		
        		SecondButtonLayout.setVisibility(View.INVISIBLE);
        	}
		});
	}

	/**
	 * Replaces the player's sounds with one of three sets: set 2 has six sounds, set 1 seven, and
	 * every other value the default fifteen. Called at start-up and whenever the settings spinner
	 * changes.
	 */
	private void setupSoundSet(int soundSet) {
		if (player == null) {
			return;
		}
		
		// Clearing first keeps the ids of a previous, larger set from staying mapped after
		// switching to a smaller one.
		player.clearSounds();
		
		if (soundSet == 2) {
			player.addSound(0, R.raw.bell_3_hifi);
			player.addSound(1, R.raw.bell_2_hifi);
			player.addSound(2, R.raw.synth_hifi);
			player.addSound(3, R.raw.synth_butt_hifi);
			player.addSound(4, R.raw.ynk_pd_hifi);
			player.addSound(5, R.raw.spa_hifi);
		} else if (soundSet == 1) {
			player.addSound(0, R.raw.a1);
			player.addSound(1, R.raw.a2);
			player.addSound(2, R.raw.a3);
			player.addSound(3, R.raw.a4);
			player.addSound(4, R.raw.a5);
			player.addSound(5, R.raw.a6);
			player.addSound(6, R.raw.a7);
		} else {
			//soundset = 0
	        player.addSound(0, R.raw.swtchifi);
	        player.addSound(1, R.raw.ynk_pd_hifi);
	        player.addSound(2, R.raw.zip);
	        player.addSound(3, R.raw.bubble_hifi);
	        player.addSound(4, R.raw.arc_butt_hifi);
	        player.addSound(5, R.raw.arc2_butt_hifi);
	        player.addSound(6, R.raw.bell_hifi);
	        player.addSound(7, R.raw.bell_2_hifi);
	        player.addSound(8, R.raw.bell_3_hifi);
	        player.addSound(9, R.raw.spa_hifi);
	        player.addSound(10, R.raw.button1);
	        player.addSound(11, R.raw.button2);
	        player.addSound(12, R.raw.button3);
	        player.addSound(13, R.raw.xylophon_butt_hifi);
			player.addSound(14, R.raw.zong);
		}
	}
	
	/**
	 * The background step does nothing; the task only exists so initAds runs from onPostExecute on
	 * the UI thread, after onCreate has returned, instead of inside it.
	 */
	private void initAdsInBackground() {
		try {
			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					return null;
				}
				@Override
				protected void onPostExecute(String s) {
					initAds();
				}
			}.execute();
		} catch (Exception e) {
			// do nothing
		}
	}
	
	/**
	 * Builds a smart banner, adds it to the aDView layout and requests an ad. Any failure is
	 * ignored, which leaves adView null or not loaded; the lifecycle methods below check for null.
	 */
	private void initAds() {
		try {
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
			
			LinearLayout aDLayout = (LinearLayout) findViewById(R.id.aDView);
			aDLayout.addView(adView);
			
			// Raised in front of its siblings both before and after loadAd.
			adView.bringToFront();
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.bringToFront();
		} catch (Exception e) {
			// do nothing
		}
	}
	
	/**
	 * Vibrates, undoes one step in the view, then plays a sound.
	 */
	private void onUndoClicked() {
		vibrate();
		
		drawableImageView.undo();
		if (player != null) {
			player.playNextSoundAsync();
		}
	}

	/**
	 * With warnOnClear on, asks for confirmation and clears only on YES. The dialog's checkbox can
	 * switch the warning off; that change is saved immediately, even if the user then answers NO.
	 * With the warning off, clears at once.
	 */
	private void onClearClicked(final MenuType menuType) {
		if (warnOnClear) {
			AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(getThis());
			confirmDialogBuilder.setTitle(R.string.confirmcleartitle);
			confirmDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
				}
			});
			confirmDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					clearDisplay(menuType);
				}
			});
			
			// The custom view holds the "warn next time" checkbox, initialised from warnOnClear.
			View view = this.getLayoutInflater().inflate(R.layout.confirmcleardialog, null);
			CheckBox warningCheckbox = (CheckBox) view.findViewById(R.id.confirmcleardialog_checkbox_warning);
			warningCheckbox.setChecked(warnOnClear);
			warningCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					warnOnClear = isChecked;
					Utils.savePref(getThis(), "warn_on_clear", isChecked);
				}
			});
			confirmDialogBuilder.setView(view);
			
			AlertDialog confirmDialog = confirmDialogBuilder.create();
			confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //hides the white corners because of rounded corners
			confirmDialog.setCanceledOnTouchOutside(true);
			confirmDialog.show();
		} else { //no confirmation warning needed
			clearDisplay(menuType);
		}
	}
	
	/**
	 * Clears the canvas with colours chosen from the pen and background colours. Pen not white and
	 * background white gives (BLACK, pen); background not white and pen white gives (background,
	 * MAGENTA); both not white gives (background, pen); both white gives (BLACK, MAGENTA).
	 */
	private void clearDisplay(final MenuType menuType) {
		vibrate();
		int ocolor = drawableImageView.getOverrideColor();
		if ((ocolor != Color.WHITE) && (backgroundColor == Color.WHITE))
			drawableImageView.clearb(Color.BLACK, drawableImageView.getOverrideColor());
		else if ((backgroundColor != Color.WHITE) && (ocolor == Color.WHITE))
			drawableImageView.clearb(backgroundColor, Color.MAGENTA);
		else if ((backgroundColor != Color.WHITE) && (ocolor != Color.WHITE))
			drawableImageView.clearb(backgroundColor, drawableImageView.getOverrideColor());
		else
			drawableImageView.clearb(Color.BLACK, Color.MAGENTA);
		
		// only the first clear from the hardware menu opens the menu and checks for news
		if (menuType == MenuType.Android_Hardware_Menu && this.showmenu) {
			// Runs 100 ms later on this thread: opens the options menu, then starts two background
			// tasks whose results are shown on the UI thread. A RejectedExecutionException from a
			// full executor just skips that check.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					openOptionsMenu();
					 
					 try {
						 new AsyncTask<String, String, String>() {
							 @Override
							 protected String doInBackground(String... params) {
								 return checkForNewVersion();
							 }
							 @Override
							 protected void onPostExecute(String s) {
								 showNewVersion(s);
							 }
						 }.execute();
					 } catch (RejectedExecutionException e) {
						 
					 }
					 
					 try {
						 new AsyncTask<String, String, String>() {
							 @Override
							 protected String doInBackground(String... params) {
								 return checkForNotification();
							 }
							 @Override
							 protected void onPostExecute(String s) {
								 showNotification(s);
							 }
						 }.execute();
					 } catch (RejectedExecutionException e) {
						 
					 }
					
				}
			}, 100);
			// Cleared right away, before the delayed task runs, so a second clear within this
			// activity instance cannot queue the menu and checks again.
			showmenu = false;
		}
	}
	
	void vibrate() {
		vibrateSync();
	}
	
	/**
	 * Vibrates for 100 ms only when vibration is on and either there is no player or the player's
	 * volume is not off. Devices where the service or the call fails are skipped silently.
	 */
	void vibrateSync() {
			if (vibrateEnabled) {
				if (player == null || !player.isSoundVolumeOff()) {
					
					try {
					Vibrator vibrator = (Vibrator) getApplicationContext()
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
					
					}
					catch (Exception e)
					{
						// vibrator may be unavailable on some devices
					}
				}
			}
	}

	/**
	 * Returns the remote version string only when it is higher than this build's number, otherwise
	 * null. Any failure (network, parsing, a null response) is caught and also gives null.
	 */
	private String checkForNewVersion() {
		String ret = null;
		String filePopurlV = "http://updates.example/version.txt";
		String version = null;
		try {
			version = Utils.readURL(filePopurlV);
			int versionNumber = Utils.getVersionNumber(this);

			// -1 from Utils.getVersionNumber means the build number is unknown, and no comparison
			// is made.
			if (versionNumber != -1) {
				int versionN = Integer.parseInt(version.trim());
			
				// Drops the first three digits of the build number before comparing. For example,
				// build 1230045 becomes "0045", which is 45, so a remote "46" counts as newer.
				int myN = Integer.parseInt(Integer.toString(versionNumber)
						.substring(3));
	
				 if (myN < versionN) {
					 ret = version;
				 }
			}
			
		} catch (Exception e) {
			// do nothing
		}

		return ret;
	}
	
	/**
	 * Builds two dialogs: the update offer, with buttons for the store search, feedback and
	 * cancel, and a second one promoting another app. Nothing is shown for null or blank input.
	 */
	void showNewVersion(String sPopupV) {
		if (sPopupV != null && sPopupV.trim().length() >= 1) {
			AlertDialog.Builder newversion = new AlertDialog.Builder(this);
			newversion.setTitle(R.string.newVersionTitle);
			newversion.setPositiveButton(R.string.newVersionPos,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://search?q=pub:Sample Publisher"));
					startActivity(intent);
					dialog.dismiss();
				}
			});
			
			newversion.setNeutralButton("Send Feedback",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.drawing-app.example"));
				startActivity(intent);
				dialog.dismiss();
				}
			});
			
			newversion.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
				}
			});
			
			AlertDialog.Builder newversion2 = new AlertDialog.Builder(this);
			newversion2.setTitle(R.string.trydtxttitle);
			newversion2.setPositiveButton("Try DoodleText!",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.DoodleText"));
					startActivity(intent);
					dialog.dismiss();
				}
			});
			newversion2.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
				}
			});
			
			newversion.setMessage("A new version of GarlaLix is available, click on Update to install the new version. Try our FREE full featured DoodleText app on the Market!");
			newversion2.setMessage("Try our more advanced DoodleText drawing app! Send Free Picture Messages with DoodleText!");
			
			AlertDialog alert2 = newversion2.create();
			alert2.setCanceledOnTouchOutside(true);
			AlertDialog alert = newversion.create();
			alert.setCanceledOnTouchOutside(true);
			
			// The update dialog is shown last, so it opens over the promotion dialog.
			alert2.show();
			alert.show();
		}
	}
	
	/**
	 * Fetches the notification text from the remote page; any failure returns null, which
	 * showNotification ignores.
	 */
	String checkForNotification() {
		String filePopurl = "https://updates.example/notify.html";
		String s = null;
		try {
			s = Utils.readURL(filePopurl);
		} catch (Exception e) {
			// do nothing
		}
		return s;
	}
	
	/**
	 * Shows the fetched HTML only when it is not blank and Utils.isWebViewProbablyCorrupt returns
	 * false for this context.
	 */
	void showNotification(String s) {
		if (s != null && s.trim().length() >= 1 && !Utils.isWebViewProbablyCorrupt(getBaseContext())) {
			Utils.popupHtml(this, R.string.notificationTitle, s);
		}
	}
	
	/**
	 * Lets the anonymous picker listeners in onBackgroundClicked reach this activity's
	 * colorChanged.
	 */
	private void internalColorChanged(int color) {
		colorChanged(color);
	}

	/**
	 * Colour picker callback. onPreExecute runs on the calling UI thread before the task is
	 * queued, so the view is updated at once; only the preference write runs in the background.
	 */
	@Override
	public void colorChanged(final int color) {
		try {
			new AsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					drawableImageView.setOverrideColor(color);

					// Repaints the background once and then clears the flag, so later picks only
					// change the pen.
					if (changeBgColor) {
						drawableImageView.changebackground(color);
						backgroundColor = color;
						changeBgColor = false;
					}
					drawableImageView.invalidate();
				}
				@Override
				protected String doInBackground(String... params) {
					 // The new colour becomes the starting value for the next background picker,
					 // which reads "color" with white as the default.
					 Utils.savePref(getThis(), "color", color);
					return "ok";
				}
				@Override
				protected void onPostExecute(String s) {
					//do nothing
				}
			}.execute();
		} catch (RejectedExecutionException e) {
			
		}
	}

	/**
	 * Each line of the raw colours resource must be a string that Color.parseColor accepts, such
	 * as "#RRGGBB"; lines are added in file order.
	 */
	private void loadColors() {
		BufferedReader bf = new BufferedReader(new InputStreamReader(
				res.openRawResource(R.raw.colors)));
		try {
			String temp;
			while ((temp = bf.readLine()) != null) {
				colors.add(Color.parseColor(temp));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bf != null)
					bf.close();
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	/**
	 * Item ids here must match the cases in onOptionsItemSelected. The eyedropper item is only
	 * added above API 10.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			 super.onCreateOptionsMenu(menu);
			 
			 menu.add(0, 11, 0, "Background");
			 menu.add(0, 2, 1, "Save");
			 menu.add(0, 3, 2, "REDO");
			 menu.add(0, 5, 3, "Kaleido-Scope");
			 menu.add(0, 6, 4, "Share");
			 menu.add(0, 7, 5, "Settings");
			 if (apiversion > 10) {
				 menu.add(0, 12, 6, "Eyedropper");
			 }
			 return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
			return true;
	}
	
	/**
	 * Dispatches menu ids to the same helpers the buttons use; unknown ids go to the superclass,
	 * and all others report the item as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				onColorPickerClicked();
				break;
			case 2:
				onSaveClicked();
				break;
			case 3:
				onRedoClicked();
				break;
			case 5:
				onKaleidoscopeClicked();
				break;
			case 6:
				onShareClicked();
				break;
			case 7:
				onSettingsClicked();
				break;
			case 8:
				drawableImageView.toggleRainbow();
				break;
			case 9:
				drawableImageView.increaseStrokeWidth();
				break;
			case 10:
				drawableImageView.decreaseStrokeWidth();
				break;
			case 11:
				onBackgroundClicked();
				break;
			case 12:
				onPipetteClicked();
				break;
					default:
				return super.onOptionsItemSelected(item);
			}
			return true;
	}
	
	/**
	 * Redoes one step and plays a sound; unlike undo it does not vibrate.
	 */
	private void onRedoClicked() {
		drawableImageView.redo();
			if (player != null) {
				player.playNextSoundAsync();
			}
	}

	/**
	 * Puts the view into eyedropper mode by setting its public field; the view decides when to
	 * leave it.
	 */
	private void onPipetteClicked() {
		drawableImageView.mPipetteEnabled = true;
	}
	
	/**
	 * Offers Color, Camera or Gallery as a background source. Color opens a picker with
	 * changeBgColor set; Camera and Gallery start activities whose results arrive in
	 * onActivityResult with request codes 100 and 102.
	 */
	private void onBackgroundClicked() {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.backgoptionstitle);
			final String[] backgroundItems = new String[] {"Color", "Camera", "Gallery"};
			b.setSingleChoiceItems(backgroundItems, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
				String chosenItem = backgroundItems[item];
				if (backgroundItems[0].equals(chosenItem)) {
						dialog.dismiss();
						// Set before the picker opens so the picked colour goes to the background;
						// the cancel listener below clears it if the picker is dismissed without a
						// choice.
						changeBgColor = true;
						// cancelled, the picker leaves the background and the next pen colour alone
						DialogInterface.OnCancelListener keepBackground = new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface d) {
								changeBgColor = false;
							}
						};
						// The picker starts from the last saved colour, or white if none has been
						// saved.
						int color = Utils.getPrefInt(getThis(), "color", Color.WHITE);
						if (advancedColors) {
							AdvancedColorPickerDialog cda = new AdvancedColorPickerDialog(
									getThis(),
									new AdvancedColorPickerDialog.OnColorChangedListener() {
										@Override
										@SuppressLint("ParserError")
										public void colorChanged(int color) {
											internalColorChanged(color);
										}
									}, color, true);
							cda.setCanceledOnTouchOutside(true);
							cda.setOnCancelListener(keepBackground);
							cda.show();
						} else {
							ColorPickerDialog cd = new ColorPickerDialog(
									getThis(),
									new ColorPickerDialog.OnColorChangedListener() {
										@Override
										@SuppressLint("ParserError")
										public void colorChanged(int color) {
											internalColorChanged(color);
										}
									}, Main.this, color, mZoom, drawableImageView.getStrokeWidthChangePercentRange(), drawableImageView.getStrokeWidthChangePercentUsingZeroMin());
						cd.setCanceledOnTouchOutside(true);
						cd.setOnCancelListener(keepBackground);
						cd.show();
						}
			
				} else if (backgroundItems[1].equals(chosenItem)) {
					dialog.dismiss();
				ifkindle=false;
				
				 // kindlecheck is only consulted from API 7 up. If checkifkindle() returns true,
				 // or Utils.hasCamera is false, a message is shown and no camera is started.
				 if (apiversion >= 7) {
				 kindlecheck kc = new kindlecheck();
				 ifkindle = kc.checkifkindle();
				 }
				
				 if (ifkindle) {
					 Toast.makeText(getApplicationContext(), "Sorry, your Kindle Fire does NOT have a Camera. Try From Gallery instead", Toast.LENGTH_LONG).show();
								return;
							}
				 
								if (!Utils.hasCamera(getThis())) {
								Toast.makeText(getApplicationContext(), "Sorry, your device does NOT have a Camera. Try From Gallery instead", Toast.LENGTH_LONG).show();
								return;
								}
								
								// The camera is asked to write its photo to a fixed file on
								// external storage; the path is kept in dtoycamfilename so request
								// 100 can decode it.
								try {
								Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								File image = new File(Environment
										.getExternalStorageDirectory(),
										"doodletoycam.png");
								dtoycamfilename = image.toString();
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(image));
								startActivityForResult(cameraIntent, 100);
								} catch (ActivityNotFoundException anfe) {
								Toast.makeText(getApplicationContext(), "Sorry, NO camera detected! Try From Gallery instead", Toast.LENGTH_LONG).show();
								}
								} else if (backgroundItems[2].equals(chosenItem)) {
									dialog.dismiss();
																// Lets the user pick any openable image through a
																// chooser; an ActivityNotFoundException means no app
																// can handle it, and a message is shown instead.
																try {
																Intent intentBrowseFiles = new Intent(
																Intent.ACTION_GET_CONTENT);
																intentBrowseFiles.addCategory(Intent.CATEGORY_OPENABLE);
																intentBrowseFiles.setType("image/*");
																Intent fb = Intent.createChooser(
																intentBrowseFiles,
																"Select Picture to set as Background");
																startActivityForResult(fb, 102);
																} catch (ActivityNotFoundException anfe) {
																Toast.makeText(getApplicationContext(), "Sorry, your device does not support this feature.", Toast.LENGTH_LONG).show();
																}
								
								}
								}
		
		});

		AlertDialog a = b.create();
		a.setCanceledOnTouchOutside(true);
		a.show();
	}

	private void onShareClicked() {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.shareoptionstitle);
			final String[] sendItems = new String[] {"SMS on phones", "Facebook", "Email", "Save to Gallery", "SHARE with Apps"};
			b.setSingleChoiceItems(sendItems, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
				String chosenItem = sendItems[item];
				if (sendItems[0].equals(chosenItem)) {

											// The MMS choice saves first, then stops on a null
											// filename or when checkifkindle() returns true.
											String filename = drawableImageView
											.savelocal("JPEG", false);
											if (filename == null) {
												Toast.makeText(
												getApplicationContext(),
												"Sorry, we could not complete this action",
												Toast.LENGTH_LONG).show();
												return;
											}

						ifkindle=false;
						 if (apiversion>=7) {
									 kindlecheck kc = new kindlecheck();
									 ifkindle = kc.checkifkindle(); 
						 }
						 
						 if (ifkindle) {
							 Toast.makeText(getApplicationContext(), "Sorry, your Kindle Fire does not have SMS/MMS, but try our DoodleText! App which lets you SMS MMS Free over WiFi, Email, Gmail", Toast.LENGTH_LONG).show();
	
							 		return;
									}
											
											// First targets the platform messaging compose screen
											// directly; if that start throws, the fallback sends
											// the same intent without a component so the system
											// lets the user choose an app.
											try
											{
												Intent mms = new Intent(Intent.ACTION_SEND);
										        mms.setClassName("com.android.mms","com.android.mms.ui.ComposeMessageActivity");
												mms.putExtra("sms_body", "A Doodle Text for you!");
												mms.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ filename));
												mms.setType("image/jpeg");
												startActivity(mms);
										        
											}
											catch (Exception e)
											{
												// fall back to letting the user pick the messaging app
												try {
													Intent mms = new Intent(Intent.ACTION_SEND);
													mms.putExtra("sms_body", "A Doodle Text for you!");
													mms.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ filename));
													mms.setType("image/jpeg");
													startActivity(mms);
													Toast.makeText(getApplicationContext(), "Unable to auto-detect MMS application. Please select your phone's messaging application from the list", Toast.LENGTH_LONG).show();
													
												} catch (Exception ee) {
												Toast.makeText(getApplicationContext(), ee.getMessage(), Toast.LENGTH_LONG).show();
												}
											}
											
											} else if (sendItems[1].equals(chosenItem)) {
											
											// Writes a PNG to internal storage and passes its name
											// and a caption to the FacebookPage activity; any
											// failure shows the exception message.
											try {
											// Facebook Code
											String fbfilename = drawableImageView
											.writeInternalStorage("doodletoyfbpost.png");
											Intent facebookIntent = new Intent(
											getApplicationContext(),
											FacebookPage.class);
											facebookIntent.putExtra("filename", fbfilename);
											String facebook_comment = "Testing FB post!";
											facebookIntent.putExtra("caption",
											facebook_comment);
											Main.this.startActivity(facebookIntent);
											} catch (Exception ee) {
											Toast.makeText(
											getApplicationContext(),
											"Sorry, we could not complete this action: "
											+ ee.getMessage(), Toast.LENGTH_LONG).show();
											}
											
								} else if (sendItems[2].equals(chosenItem)) {
								// Email: saves a JPEG and opens a chooser for ACTION_SEND with a
								// subject, body text and the file attached.
								String filename = drawableImageView.savelocal("JPEG", false);

								if (filename == null) {
								Toast.makeText(getApplicationContext(), "Sorry, we could not complete this action", Toast.LENGTH_LONG).show();
								return;
								}
								try {
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("image/jpeg");
								
								intent.putExtra(Intent.EXTRA_SUBJECT,
								"A Doodle Text for you!");
								intent
								.putExtra(
									Intent.EXTRA_TEXT,
								"\n\n\n Sent via DoodleText.  \nhttp://www.text-app.example");
								intent.putExtra(Intent.EXTRA_STREAM, Uri
								.parse("file://" + filename));
								startActivity(Intent.createChooser(intent,
								"Send mail..."));
								} catch (Exception ee) {
								Toast.makeText(getApplicationContext(), "Sorry, we could not complete this action: " + ee.getMessage(), Toast.LENGTH_LONG).show();
								}
								} else if (sendItems[3].equals(chosenItem)) {
								onSaveClicked();
								} else if (sendItems[4].equals(chosenItem)) {
								// The catch-all share turns a null filename into an exception, so
								// it reaches the same error message as a failed start.
								try {
								String filename = drawableImageView.savelocal(
								"JPEG", false);

								if (filename == null)
								throw new Exception("could not save image");
								
								Intent all = new Intent(Intent.ACTION_SEND);
								all.setType("image/jpeg");
								all.putExtra(Intent.EXTRA_STREAM, Uri
								.parse("file://" + filename));
								Intent chooser = Intent
								.createChooser(all,
								"Send your Doodle Text with:");
								startActivity(chooser);
								} catch (Exception ee) {
								Toast.makeText(getApplicationContext(), "Sorry, we could not complete this action: " + ee.getMessage(), Toast.LENGTH_LONG).show();
								}
								}
								dialog.dismiss();
								}
								});
								AlertDialog a = b.create();
								a.setCanceledOnTouchOutside(true);
								a.show();
	}
	
	/**
	 * Started for a result with code 1001, which onActivityResult handles.
	 */
	private void onKaleidoscopeClicked() {
		Intent myIntent = new Intent(getBaseContext(), Kscope.class);
		startActivityForResult(myIntent, 1001);
	}

	/**
	 * Item index 0 saves as JPEG, 1 as PNG and 2 as PNG with a transparent background; any other
	 * index only shows a message.
	 */
	private void onSaveClicked() {
		final String[] items = new String[3];
		items[0] = "JPEG";
		items[1] = "PNG";
		items[2] = "PNG (transparent background)";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select the format in which you want to save the image");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					drawableImageView.save(Bitmap.CompressFormat.JPEG);
				} else if (which == 1) {
					drawableImageView.save(Bitmap.CompressFormat.PNG);
				} else if (which == 2) {
					drawableImageView.saveAsTransparentPNG();
				} else {
					Toast.makeText(getThis(), "Unknown Selection: " + which, Toast.LENGTH_LONG).show();
				}
			}
		});
		AlertDialog d = builder.create();
		d.setCanceledOnTouchOutside(true);
		d.show();
	}

	/**
	 * Menu id 1: opens a picker with changeBgColor set, so the picked colour also becomes the
	 * background. The advanced picker starts from the pen colour, the simple one from the saved
	 * colour.
	 */
	private void onColorPickerClicked() {
		changeBgColor = true;
		int color = Utils.getPrefInt(getThis(), "color", Color.WHITE);
			if (advancedColors) {
				
				AdvancedColorPickerDialog acpd = new AdvancedColorPickerDialog(this, this, drawableImageView.getOverrideColor(), true);
				
				acpd.setCanceledOnTouchOutside(true);
				acpd.show();
			} else {
				ColorPickerDialog cpd = new ColorPickerDialog(this, this, this, color, mZoom,  drawableImageView.getStrokeWidthChangePercentRange(), drawableImageView.getStrokeWidthChangePercentUsingZeroMin());
				
				cpd.setCanceledOnTouchOutside(true);
				cpd.show();
			}
	}

	/**
	 * Settings dialog. Each control updates its static field or preference at once, so the Ok
	 * button needs no action of its own.
	 */
	private void onSettingsClicked() {
		AlertDialog.Builder cb = new AlertDialog.Builder(this);
		cb.setTitle(R.string.settingstitle);
		
		View v = this.getLayoutInflater().inflate(R.layout.settings, null);
		cb.setView(v);

		CheckBox soundCheckbox = (CheckBox) v
				.findViewById(R.id.settings_sound_checkbox);
		// The sound flag takes effect immediately and is only persisted when saveSoundEnabled is
		// true.
		soundCheckbox.setChecked(soundEnabled);
		soundCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						soundEnabled = isChecked;
						if (saveSoundEnabled) {
							try {
								getPreferences(MODE_PRIVATE).edit()
										.putBoolean("soundEnabled",
												isChecked).commit();
							} catch (Exception e) {
							}
						}
					}
				});

		Spinner soundSetSpinner = (Spinner) v.findViewById(R.id.settings_spinner_soundsets);
		// Restores the spinner only for an index within its item count, so a stale stored value
		// cannot select past the end.
		if ((soundSet >= 0) && (soundSet < soundSetSpinner.getCount())) {
			soundSetSpinner.setSelection(soundSet);
		}
		// A selection stores the index in the Utils store and reloads the player's sounds right
		// away.
		soundSetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				soundSet = position;
				Utils.savePref(getThis(), "sound_set", position);
				setupSoundSet(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		CheckBox vibrateCheckbox = (CheckBox) v
				.findViewById(R.id.settings_vibrate_checkbox);
		vibrateCheckbox.setChecked(vibrateEnabled);
		vibrateCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						vibrateEnabled = isChecked;
						if (saveVibrateEnabled) {
							try {
								getPreferences(MODE_PRIVATE).edit()
										.putBoolean("vibrateEnabled",
												isChecked).commit();
							} catch (Exception e) {
							}
						}
					}
				});

		CheckBox advancedColorsCheckbox = (CheckBox) v
				.findViewById(R.id.settings_advancedcolor_checkbox);
		advancedColorsCheckbox.setChecked(advancedColors);
		advancedColorsCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						advancedColors = isChecked;
						if (saveAdvancedColorsEnabled) {
							try {
								getPreferences(MODE_PRIVATE).edit()
										.putBoolean("advancedColorsEnabled",
												isChecked).commit();
							} catch (Exception e) {
							}
						}
					}
				});
		
		CheckBox warnOnClearCheckbox = (CheckBox) v
				.findViewById(R.id.settings_warnonclear_checkbox);
		warnOnClearCheckbox.setChecked(warnOnClear);
		warnOnClearCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				warnOnClear = isChecked;
				Utils.savePref(getThis(), "warn_on_clear", warnOnClear);
			}
		});
		
		// Arrow keys move the bar by 10. The bar runs from 0 to the view's range, and starts at
		// its current value counted from zero.
		SeekBar strokeWidthBar = (SeekBar) v
				.findViewById(R.id.settings_strokewidth_seekbar);
		strokeWidthBar.setKeyProgressIncrement(10);
		 strokeWidthBar.setMax(drawableImageView.getStrokeWidthChangePercentRange());
		 strokeWidthBar.setProgress(drawableImageView.getStrokeWidthChangePercentUsingZeroMin());
		 strokeWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// do nothing
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// do nothing
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// progress 0..range maps to a percent change starting at -100
				int w =  (progress-100);
				// For example, progress 150 gives +50 percent and progress 0 gives -100. The value
				// is persisted only when saveStrokeWidthEnabled is true.
				drawableImageView.setStrokeWidthChangePercent(w);
				
				if (saveStrokeWidthEnabled) {
					try {
						getPreferences(MODE_PRIVATE).edit()
								.putInt("strokeWidth", w).commit();
					} catch (Exception e) {
						// do nothing
					}
				}
			}
		});

		cb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// do nothing
			}
		});
		AlertDialog alert = cb.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * Returns the activity itself, for use inside anonymous listeners, where this refers to the
	 * listener.
	 */
	private Activity getThis() {
		return this;
	}
	
	/**
	 * Both dialog ids and any other id return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_COLOR:
		case DIALOG_SIZE:
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	/**
	 * Request codes: 100 is the camera photo at dtoycamfilename, 101 a URI resolved to a file
	 * path, 102 the gallery chooser read through the content resolver, 1001 the Kscope result.
	 * Each decoded image is sampled down, turned to the display's orientation and set as the
	 * background.
	 */
	@Override
	@SuppressLint("ParserError")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A cancelled capture returns without touching the background.
		case 100:
			if (resultCode != RESULT_OK)
				return;
			Bitmap imageNew = null;
			try {
				imageNew = decodeSampledBitmapFromFile(dtoycamfilename);
			} catch (FileNotFoundException fe) {
				// do nothing
			}
			if (imageNew != null) {
				Bitmap scaledImage = scaleBitmap(imageNew);
				drawableImageView.setBackgroundImage(scaledImage);
				imageNew.recycle();
			}
			break;
		// Tries the MediaStore data column for a real path first, then the URI's own path.
		case 101:
			if (data == null)
				break;
			Uri selectedImageUri = data.getData();
			String filename = "";
			if (selectedImageUri != null)
				filename = getPathPreKitKat(selectedImageUri);
			// MEDIA GALLERY
			if (filename == null && selectedImageUri != null) {
				filename = selectedImageUri.getPath();
			}
			// With no usable path, the stack trace is printed and the background is left as it is.
			if (filename == null) {
				new Exception("no image " + selectedImageUri).printStackTrace();
				break;
			}
			imageNew = null;
			try {
				imageNew = decodeSampledBitmapFromFile(filename);
			} catch (FileNotFoundException fe) {
				// do nothing
			}
			if (imageNew != null) {
				Bitmap scaledImage = scaleBitmap(imageNew);
				drawableImageView.setBackgroundImage(scaledImage);
				imageNew.recycle();
			}
			break;
		// The picked image is read twice from the content resolver: once for its size and once for
		// the pixels.
		case 102:
			if (data == null || data.getData() == null)
				break;
			selectedImageUri = data.getData();
			if (requestCode == 102) {
				String uriString = selectedImageUri.toString();
				File myFile = new File(uriString);
				String displayName = null;

				if (uriString.startsWith("content://")) {
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(selectedImageUri, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							displayName = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
						}
					} finally {
						if (cursor != null)
							cursor.close();
					}
				} else if (uriString.startsWith("file://")) {
					displayName = myFile.getName();
				}

				Uri contentURI = Uri.parse(data.getDataString());

				ContentResolver cr = getContentResolver();

				// first pass reads only the bounds to pick a sample size
				InputStream in = null;
				try {
					in = cr.openInputStream(contentURI);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				if (in != null) {
					try {
						BitmapFactory.decodeStream(in, null, options);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Sample size from the bounds read above; if that read failed, the sizes stay
				// unset and the factor is 1.
				options.inSampleSize = calculateInSampleSize(options, Dwidth, Dheight);
				options.inJustDecodeBounds = false;
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				in = null;
				// A new stream is opened because the first one was consumed by the bounds pass and
				// then closed.
				try {
					in = getContentResolver().openInputStream(contentURI);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				imageNew = null;
				if (in != null) {
					imageNew = BitmapFactory.decodeStream(in, null, options);
				}
				
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (imageNew != null) {
					Bitmap scaledImage = scaleBitmap(imageNew);
					drawableImageView.setBackgroundImage(scaledImage);
					imageNew.recycle();
				}
			}
			break;
		// Kscope results: the image is first restored from a saved file named in "file"; if that
		// gives nothing, it is decoded from the "rbmpArray" bytes. The bitmap is recycled after
		// setKScopeBackgroundImage.
		case 1001:
			if (resultCode != RESULT_OK) {
				break;
			}

			Bitmap rbmp = null;
			if (data.hasExtra("file")) {
				rbmp = Utils.restoreImage(getThis(),
						data.getStringExtra("file"));
			}
			if (rbmp == null && data.hasExtra("rbmpArray")) {
				rbmp = BitmapFactory.decodeByteArray(data.getByteArrayExtra("rbmpArray"),
						0, data.getByteArrayExtra("rbmpArray").length);
			}
			if (rbmp != null) {
				drawableImageView.setKScopeBackgroundImage(rbmp, Color.CYAN);
				rbmp.recycle();
			}
			break;
		default:
			// do nothing
		}
	}

	/**
	 * Turns the image 90 degrees when its orientation differs from the display's. For example, a
	 * 600x800 portrait photo on an 800x480 landscape display becomes 800x600. Otherwise, including
	 * square images, the same bitmap is returned unchanged.
	 */
	private Bitmap scaleBitmap(Bitmap imageNew) {
		int imgheight = imageNew.getHeight();
		int imgwidth = imageNew.getWidth();
		
		Matrix matrix1 = new Matrix();
		
		if ((Dwidth > Dheight) && (imgheight > imgwidth)) { // if portrait to landscape
			matrix1.postRotate(90);
			imageNew = Bitmap.createBitmap(imageNew, 0, 0, imgwidth, imgheight, matrix1, false);
		} else if ((Dheight > Dwidth) && (imgwidth > imgheight)) { // if landscape to portrait
			matrix1.postRotate(90);
			imageNew = Bitmap.createBitmap(imageNew, 0, 0, imgwidth, imgheight, matrix1, false);
		}
		
		return imageNew;
	}
	
	/**
	 * Decodes a file in two passes: first only the bounds, to pick a power-reducing sample size
	 * for Dwidth x Dheight, then the pixels. A failed bounds pass leaves the sample size at 1.
	 */
	Bitmap decodeSampledBitmapFromFile(String pathName)
			throws FileNotFoundException {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try
		{
			BitmapFactory.decodeFile(pathName, options);
		}
		catch (Exception e)
		{
			// do nothing
		}	
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, Dwidth,
				Dheight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 * Returns 1 unless the image is larger than the target in either dimension. Then the ratio is
	 * taken on the height for landscape images and on the width otherwise. Example for a 480x750
	 * target: 3000x2000 gives round(2000/750) = 3; 2000x3000 gives round(2000/480) = 4.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}

		return inSampleSize;
	}

	/**
	 * Looks up the MediaStore data column for the URI, which holds a file path; returns null when
	 * the query gives no cursor.
	 */
	private String getPathPreKitKat(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}

	/**
	 * Static fields outlive this instance, so the advanced-colour settings and the background
	 * colour are reset here before the next instance starts. The ad view is destroyed with the
	 * activity.
	 */
	@Override
	public void onDestroy() {
		saveAdvancedColorsEnabled = false;
		advancedColors = false;
		backgroundColor = Color.WHITE;
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Both volume keys switch volume control to the music stream and move the player's level by
	 * one step; the event is then reported as handled, so the superclass never sees it. Left and
	 * right on the D-pad change the stroke width; all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			try {
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				if (player != null) {
					player.adjustSoundLevel(-1);
				}
			} catch (Exception e) {
				// do nothing
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			try {
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				if (player != null) {
					player.adjustSoundLevel(1);
				}
			} catch (Exception e) {
				// do nothing
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			drawableImageView.increaseStrokeWidth();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			drawableImageView.decreaseStrokeWidth();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * The ad view is resumed after the activity and paused before it, so it only runs while the
	 * activity is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Hides the second button row if it is visible. Like the toggle below, it needs
	 * SecondButtonLayout to have been assigned in onCreate.
	 */
	static final void clearSecondButtonLayout()	{
		if (SecondButtonLayout.getVisibility() == View.VISIBLE) {
			SecondButtonLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Flips the row between visible and invisible; INVISIBLE keeps its space in the layout, unlike
	 * GONE.
	 */
	static final void toggleSecondButtonLayout() {
		if (SecondButtonLayout.getVisibility()==View.VISIBLE)
			{ SecondButtonLayout.setVisibility(View.INVISIBLE); }
		else { SecondButtonLayout.setVisibility(View.VISIBLE); }
	}
	
	/**
	 * DTOY_Dialog_Menu clears without the one-time menu and remote checks; Android_Hardware_Menu
	 * triggers them on the first clear.
	 */
	enum MenuType {
		DTOY_Dialog_Menu,
		Android_Hardware_Menu
	}

	/**
	 * Called by DrawableImageView through the listener set in onCreate.
	 */
	@Override
	public void hideActionBarmethod() {
		if (apiversion>10) // the action bar exists only on API 11+
		getActionBar().hide();
		
	}
	
	/**
	 * Size callback from ColorPickerDialog. It uses the same offset as the settings seek bar: a
	 * slider value of 100 gives 0 percent and 60 gives -40. The value is persisted only when
	 * saveStrokeWidthEnabled is true.
	 */
	@Override
	public void strokeSizeChanged(int value) {
		int w =  value-100;
		
		drawableImageView.setStrokeWidthChangePercent(w);
		
		if (saveStrokeWidthEnabled) {
			try {
				getPreferences(MODE_PRIVATE).edit()
						.putInt("strokeWidth", w).commit();
			} catch (Exception e) {
				// do nothing
			}
		}
		
	}
}
