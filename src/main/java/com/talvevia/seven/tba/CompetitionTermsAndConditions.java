/*
 * Loads the competition terms into a WebView behind a loading dialog, and closes the screen if
 * that dialog is cancelled. A load error, or a page still below 100 percent progress after a
 * minute, hides the WebView and shows the error dialog.
 */
package com.talvevia.seven.tba;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.base.CustomActionBarActivity;

public class CompetitionTermsAndConditions extends CustomActionBarActivity implements View.OnClickListener {

	private String TAG = CompetitionTermsAndConditions.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.competition_terms_and_conditions);

		// The dialog is shown before loadUrl so that it covers the whole load. onPageFinished and
		// the error paths are what hide it.
		loading.setMessage(getResources().getString(
				R.string.dialog_generic_loading));
		loading.show();

		
		abSetButton(abButton.LEFT, R.drawable.btn_back);
		abSetButton(abButton.RIGHT, null);
		abSetTitle(R.id.ab_title_left, "Terms & Conditions");
		abSetTitle(R.id.ab_title_right, null);
		
		final WebView wv = (WebView) findViewById(R.id.terms_web_view);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				wv.setVisibility(View.GONE);
				loading.hide();
				showErrorDialog(true);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				loading.hide();
			}
		});
		
		// Cancelling the dialog finishes the activity.
		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {			
				finish();				
			}
		});
		
		wv.loadUrl(TbaAPI.COMP_TERMS);
		
		// give up if the page has not finished loading after a minute
		Handler h = new Handler();
		h.postDelayed(new Runnable() {			
			@Override
			public void run() {
				// This check runs once, 60000 ms after onCreate. A page that finished in time has
				// progress 100 and is left alone.
				if (wv.getProgress() < 100) {
					wv.setVisibility(View.GONE);
					loading.hide();
					showErrorDialog(true);
				}
			}
		}, 60 * 1000);
	}

	@Override
	public void onClick(View v) {
		
		super.onClick(v, leftButtonType.BACK, rightButtonType.NORMAL);
		
		int id = v.getId();
		switch (id) {
		case R.id.ab_btn_left:
			finish();
			break;
		}

	}

}
