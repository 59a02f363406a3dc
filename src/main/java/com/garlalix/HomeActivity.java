/*
 * Builds a full-screen home screen whose horizontal strip of link icons enlarges the icon nearest
 * the screen center as it scrolls. onCreate measures the display and derives the center icon size
 * and the number of blank padding icons, both kept in static fields. initButton then fills the
 * strip with padding, one icon per row of m_arrHyperLinks, and padding again, collecting every
 * icon in mIconViews. Each scroll reported to onScrollChanged resizes all icons through
 * adjustIconSize. A posted runnable makes the first scroll once layout is done.
 */
package com.garlalix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Vector;

public class HomeActivity extends Activity implements ZObservableHorizontalScrollView.ScrollViewListener
{
	Activity getThis(){return this;}
	
	private Button btnSquare;
	
    static int mScreenWidth;
    
    static int mScreenHeight;
    
    static int mCenterIconSize;
    
    static int mScrollWidth;
    
    /**
     * Size falloff per step away from the center icon; adjustIconSize caps it at two steps, so
     * icons are 100%, 70% or 49% of mCenterIconSize.
     */
    static float mIconRatio = 0.7f;
    
    /**
     * Blank icons added before and after the links, enough to let the first and last link scroll
     * to the screen center.
     */
    static int mDummyCountOnOneSide;
    
    ProgressDialog m_dlgWait = null;
    
    protected boolean faceDetection = true;

    protected boolean circleCrop = false;

    /**
     * Maximum Crop size
     */
    protected int outputX = 400;
    protected int outputY = 600;

    /**
     * Crop frame X:Y aspect
     */
    protected int aspectX = 1;
    protected int aspectY = 1;

    /**
     * Whether to return the data as a Bitmap or file uri (default is Bitmap)
     */
    protected boolean return_data = false;

    /**
     * Whether the Crop frame is scalable (default is true)
     */
    protected boolean scale = true;    
    
    /**
     * Column indexes into each m_arrHyperLinks row, followed by the two link type codes stored in
     * its FIELD_TYPE column.
     */
    final int FIELD_ICON = 0;
    
    final int FIELD_TYPE = 1;
    
    final int FIELD_LINK = 2;
    
    final int _HTTP_ = 1;
    
    final int _MARKET_= 2;
    
    /**
     * Each row holds a drawable id, a link type and a package id; the row index becomes the icon's
     * view tag.
     */
    public Object[][] m_arrHyperLinks = {
    		{ R.drawable.hyperlink_dcolorkids, _MARKET_, "com.DoodleColor.KidsColoring"},
    		{ R.drawable.hyperlink_dgingerman, _MARKET_, "com.DoodleRunner.DoodleGingerManRun"},
    		{ R.drawable.hyperlink_dtext, _MARKET_, "com.DoodleText"},
    		{ R.drawable.hyperlink_dfire, _MARKET_, "com.DoodleFire.GlowDraw"},
    		{ R.drawable.hyperlink_dgram, _MARKET_, "com.DoodleGram.PhotoCollage"},
    		{ R.drawable.hyperlink_dwish, _MARKET_, "com.doodlewishes"},
    		{ R.drawable.hyperlink_dscratch, _MARKET_, "com.DoodleScratch"}
    		
    };
    
    /**
     * Every icon view in strip order, padding included, so entry i here is the icon of child i of
     * the strip that adjustIconSize sizes.
     */
    private Vector<ClickEffectImageView>    mIconViews = new Vector<ClickEffectImageView>();

    int reqCode = -999;

    Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Log.i("home","onCreate");
        
		// findViewById returns null when the window has no title view; the resulting exception is
		// ignored and the title is left as is.
		try {
			((View)findViewById(android.R.id.title).getParent()).setVisibility(View.GONE);
		} catch (Exception e) {
		}
        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// getActionBar exists only from Honeycomb on, hence the version check.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			if(getActionBar().isShowing())getActionBar().hide();
		
		
		WindowManager wm = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
		mScreenHeight = outMetrics.heightPixels;
		mScrollWidth = mScreenWidth;
		
		// calculate icon parameters
		mCenterIconSize = mScrollWidth / Math.min(5, m_arrHyperLinks.length- 1);
		
		if (m_arrHyperLinks.length % 2 == 0) {
			// even number elements
			
			mDummyCountOnOneSide = (int) ((mScrollWidth / 2 - mCenterIconSize - mCenterIconSize * mIconRatio ) / (mCenterIconSize * mIconRatio * mIconRatio) ) + 1;
		} else {
			// odd number elements
			mDummyCountOnOneSide = (int) ((mScrollWidth / 2 - mCenterIconSize / 2 - mCenterIconSize * mIconRatio) / (mCenterIconSize * mIconRatio * mIconRatio)) + 1;
		}
		
        initButton();
        
        final ZObservableHorizontalScrollView sv = (ZObservableHorizontalScrollView) findViewById(R.id.scroll_view);
        sv.setScrollViewListener(this);
        
        // Posted so it runs after layout, when scrollTo can move the strip. With the numbers
        // above, x = (int)(3 * 216 * 0.49) = 317. Scrolling to the current offset 0 reports no
        // scroll change, so that case sizes the icons directly.
        sv.post(new Runnable() {
        	@Override
        	public void run() {
        		int x = (int) (mDummyCountOnOneSide * mCenterIconSize * mIconRatio * mIconRatio);
        		if ( x == 0)
        			adjustIconSize(x);
        		sv.scrollTo(x, 0);
        	}
        });
    }
    
    private void initButton() {
    	// The WebView check result is passed to the version notice shown at start.
    	boolean corruptOrNot = Utils.isWebViewProbablyCorrupt(getBaseContext());
    	VcheckandNotify.checkandShowVersionNotification(getThis(),100,corruptOrNot);
    	
    	Toast.makeText(getApplicationContext(),
				"Visit help-site.example for Help!" , 
				Toast.LENGTH_LONG).show();
    	
		btnSquare = (Button) findViewById(R.id.btn_square);
		btnSquare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, Main.class);
				intent.putExtra("OpenSettings", true);
				startActivity(intent);
			}
		});
    	LinearLayout _parentLayout = (LinearLayout) findViewById(R.id.layoutHyperLinks);
    	// Children already in the layout are dropped before the strip is built.
    	_parentLayout.removeAllViews();
    	addDummyIcons(_parentLayout, mDummyCountOnOneSide);
        for (int i = 0 ; i < m_arrHyperLinks.length ; i++)
        {
        	View _childView = getLayoutInflater().inflate(R.layout.col_hyperlink, null);
        	_parentLayout.addView(_childView);
        
        	ClickEffectImageView imgIcon = (ClickEffectImageView)_childView.findViewById(R.id.imv_hyperlink);
        	
        	
        	mIconViews.add(imgIcon);
        	
        	int nResId = (Integer) m_arrHyperLinks[i][FIELD_ICON];
        	imgIcon.setImageResource(nResId);
        	// All icons start at 100 x 100 px until the first adjustIconSize call replaces their
        	// size.
        	imgIcon.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
            // Only link icons get a tag and a click listener; padding icons do nothing when
            // tapped.
            imgIcon.setTag(i);
            
            imgIcon.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				int nIdx = (Integer)v.getTag();
    				String strLink = (String) m_arrHyperLinks[nIdx][FIELD_LINK];
    				int nType =  (Integer)m_arrHyperLinks[nIdx][FIELD_TYPE];
    				
    				if(nType == _HTTP_)
    					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strLink)));
    				else if(nType == _MARKET_){
    					try {
							gotoMarket(strLink);
						} catch (ActivityNotFoundException e) {
							HomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW 
				    				  ,Uri.parse("http://play.google.com/store/apps/details?id=" + strLink)));
							}
    					}
    				}
    			});
            }
        addDummyIcons(_parentLayout, mDummyCountOnOneSide);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    /**
     * Opens the store app's details page through the market scheme; when no app handles it, the
     * same package id is opened as a web page instead.
     */
    private void gotoMarket(String strLink) {
		try {			
			startActivity(new Intent(Intent.ACTION_VIEW 
					  ,Uri.parse("market://details?id=" + strLink)));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW 
					  ,Uri.parse("http://play.google.com/store/apps/details?id=" + strLink)));
		}
    }
    
    private void addDummyIcons(LinearLayout parentLayout, int count) {
    	for (int i = 0; i < count; i++) {
    		View _childView = getLayoutInflater().inflate(R.layout.col_hyperlink, null);
        	parentLayout.addView(_childView);
        	
        	ClickEffectImageView imgIcon = (ClickEffectImageView)_childView.findViewById(R.id.imv_hyperlink);
        	
        	mIconViews.add(imgIcon);
        	
        	imgIcon.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
    	}
    }

    
    /**
     * Finds the index of the icon under the screen center for scroll offset x, then sizes every
     * icon by its distance from it. With the figures above and x = 317: (540 + 317 - 216 - 151.2)
     * / 105.84 = 4.63, truncated to 4, plus 2 gives 6, the middle of the seven links after three
     * padding icons. Icon 6 becomes 216 px, icons 5 and 7 become 151 px, and all others 105 px.
     */
    private void adjustIconSize(int x) {
    	final int center_idx = (int)((mScrollWidth / 2 + x - mCenterIconSize - mCenterIconSize * mIconRatio )/ (mCenterIconSize * mIconRatio * mIconRatio)) + 2;
    	
    	for (int i = 0; i < mIconViews.size(); ++i) {
    		int newIconSize = 0;
    		// With an even link count, two icons share the center size, and each side measures its
    		// distance from the nearer of the two.
    		if (m_arrHyperLinks.length % 2 == 0) {
    			// even number elements 
    			// and there is no actual center
    			if (i == center_idx - 1 ||
    				i == center_idx) {
    				newIconSize = mCenterIconSize;
    			} else {
    				if ( i > center_idx) {
    					newIconSize = (int)(mCenterIconSize * Math.pow(mIconRatio, Math.min(2, Math.abs(i - center_idx))));
    				} else {
    					newIconSize = (int)(mCenterIconSize * Math.pow(mIconRatio, Math.min(2, Math.abs(i - (center_idx - 1)))));
    				}
    			}
    		} else {
	    		// odd number elements
	
	    		newIconSize = (int)(mCenterIconSize * Math.pow(mIconRatio,  Math.min(2, Math.abs(i - center_idx))));
    		}
    		
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(newIconSize, newIconSize);
    		mIconViews.get(i).setLayoutParams(layoutParams);
    	}
    }
    
	@Override
	public void onScrollChanged(ZObservableHorizontalScrollView scrollView, int x,
			int y, int oldx, int oldy) {
		// Resizes on every scroll step, then scrolls again to the reported offset once the
		// children's widths have changed.
		adjustIconSize(x);
		scrollView.scrollTo(x, y);
	}
	
	/**
     * Shows the app rater on a key press when it is due.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Any key, back included, is consumed when the rater opens; otherwise default handling
    	// runs.
    	boolean result = AppRater.openAppRater(this) ;     
        if(result){
        	return true;   	
        } 
        
    	return super.onKeyDown(keyCode, event) ;     
    }
}
