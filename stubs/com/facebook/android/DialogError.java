// Stand-in for the old Facebook Android SDK's DialogError (a sign-in service, not rebuilt here).
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message + " (" + errorCode + ")");
	}
}
