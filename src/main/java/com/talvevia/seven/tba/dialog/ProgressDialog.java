/*
 * Shows a full-screen-themed, untitled, non-cancelable dialog with an optional message, built from
 * the progress_dialog layout. onCreate reads the message only once, so a createWith overload must
 * be called before the dialog is first shown. A null message hides the text view. onStart pads the
 * progress_parent view by 16dp converted to pixels for the screen density, which is 32 pixels at
 * density 2.0.
 */
package com.talvevia.seven.tba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talvevia.seven.tba.R;

public class ProgressDialog extends Dialog {

	private static final String TAG = ProgressDialog.class.getSimpleName();

	private String message;

	public ProgressDialog(Context context) {
		super(context, R.style.ProgressDialogTheme);
	}

	protected ProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public ProgressDialog createWith(String message) {
		this.message = message;
		return this;
	}

	public ProgressDialog createWith(int message) {
		// A resource id of 0 or below means there is no message, which hides the text view.
		this.message = message > 0 ? getContext().getString(message) : null;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		TextView messageView = (TextView) findViewById(R.id.message);
		if (null != this.message) {
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
		}
		// Because this runs at creation, it overrides the cancelable argument passed to the
		// protected constructor, so the back key never closes this dialog.
		setCancelable(false);
	}

	@Override
	protected void onStart() {
		int padPixels = (int) TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						16.0F, getContext()
								.getResources().getDisplayMetrics());
		findViewById(R.id.progress_parent).setPadding(padPixels, padPixels,
				padPixels, padPixels);
		super.onStart();
	}

}
