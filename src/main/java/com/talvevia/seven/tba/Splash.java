/*
 * Shows the splash layout for two seconds, then records in the application that the splash was
 * shown, returns RESULT_OK and finishes.
 */
package com.talvevia.seven.tba;

import android.os.Bundle;

import com.talvevia.seven.tba.base.BaseActivity;

public class Splash extends BaseActivity {

	private static final String TAG = Splash.class.getSimpleName();

	private static final int SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setResult(RESULT_CANCELED);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		handler.postDelayed(endSplash, SPLASH_TIME);
	}

	@Override
	public void onBackPressed() {
		// Removing the pending runnable stops a backed-out splash from later finishing with
		// RESULT_OK, so the result stays RESULT_CANCELED.
		handler.removeCallbacks(endSplash);
		super.onBackPressed();
	}
	
	private Runnable endSplash = new Runnable() {
		@Override
		public void run() {
			getTbaApplication().setSplashShown(true);
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected boolean isAlrezaListener() {
		return false;
	}
}
