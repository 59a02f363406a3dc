/*
 * Shows a splash layout for 1.5 seconds, then starts HomeActivity and closes. onCreate queues one
 * delayed message. When it arrives with m_bLoadingFinish set, the handler opens the home screen;
 * otherwise it queues the message again. Back removes the pending message and closes the splash
 * without opening home.
 */
package com.garlalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

public class IntroActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);

        Log.i("intro","onCreate");
        
        // The message is handled on the main thread only after onCreate returns, so the flag is
        // already true when it first arrives.
        m_bLoadingFinish = true;
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	// Without this removal the queued message would still start HomeActivity after the
        	// splash has closed.
        	mHandler.removeMessages(m_nWhatHandler);
        	finish();
        }
        else 
        {
        	return super.onKeyDown(keyCode, event);
        }//if
        
        return bRet;
    }//onKeyDown
    
    boolean m_bLoadingFinish = false;
    
    private static int m_nWhatHandler = 1;
    private static long m_lDelayTime  = 1500; // 1.5 seconds
    
    // Handler
    private Handler mHandler = new Handler()
    {
        @Override public void handleMessage(Message msg) {
            if (m_bLoadingFinish)
            {
                Intent intent = new Intent(IntroActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
            else 
            {
                mHandler.removeMessages(m_nWhatHandler);
                mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);
            }//if
        }//handleMessage
    };//handler
    
}
