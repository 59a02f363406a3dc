// Stand-in for the old Facebook Android SDK's Facebook session (a sign-in service, not rebuilt
// here). There is no Facebook to reach: a restored, unexpired token counts as logged in, anything
// else fails to authorize, and requests fail with an IOException after recording what they carry.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {
	private final String appId;
	private String accessToken;
	private long accessExpires;

	/** The last request handed to the session: graph path, parameters and HTTP method. */
	public String lastGraphPath;
	public Bundle lastParams;
	public String lastMethod;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** @param time expiry in milliseconds since the epoch; 0 means the token never expires */
	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		if (isSessionValid()) {
			listener.onComplete(new Bundle());
		} else {
			listener.onError(new DialogError("Facebook login is not available", -1, null));
		}
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		lastGraphPath = graphPath;
		lastParams = params;
		lastMethod = httpMethod;
		throw new IOException("Facebook (app " + appId + ") cannot be reached");
	}

	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
