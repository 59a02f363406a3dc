// Stand-in for the old Facebook Android SDK's AsyncFacebookRunner (a sign-in service, not rebuilt
// here): hands each call to the Facebook stand-in and reports its outcome to the listener.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, Bundle parameters, String httpMethod,
			RequestListener listener, Object state) {
		try {
			listener.onComplete(facebook.request(graphPath, parameters, httpMethod), state);
		} catch (IOException e) {
			listener.onIOException(e, state);
		}
	}

	public void logout(Context context, RequestListener listener) {
		listener.onComplete(facebook.logout(context), null);
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
