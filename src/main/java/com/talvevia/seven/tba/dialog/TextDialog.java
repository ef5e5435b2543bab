/*
 * Shows a dialog with an optional title, message and up to two buttons, filled in by a createWith
 * overload before the first show. onCreate reads these fields once and hides each view whose text
 * is null. A button tap first reports the tapped view's id to the DialogButtonListener and then
 * dismisses. Every dismiss, whether from a tap or a direct call, then notifies the
 * DialogDismissListener. The setters return this so that calls can chain.
 */
package com.talvevia.seven.tba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvevia.seven.tba.R;

public class TextDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = TextDialog.class.getSimpleName();

	/**
	 * These let listeners compare the id passed to onDialogButtonPressed, because that id is the
	 * tapped button's view id.
	 */
	public static final int NEGATIVE_BUTTON = R.id.negativeButton;
	public static final int POSITIVE_BUTTON = R.id.positiveButton;

	private String title;
	private String message;
	private String negativeButton;
	private String positiveButton;
	private DialogButtonListener buttonListener;
	private DialogDismissListener dismissListener;

	/**
	 * Not cancelable unless the caller says otherwise: with both buttons null, nothing on screen
	 * closes it; only a call to dismiss() does.
	 */
	public TextDialog(Context context) {
		super(context, R.style.TextDialog);
		setCancelable(false);
	}

	/**
	 * Unlike the other constructors, this one does not call setCancelable(false), so the
	 * cancelable argument applies until creation.
	 */
	protected TextDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public TextDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(false);
	}

	public TextDialog createWith(String title, String message,
			String negativeButton, String positiveButton) {
		this.title = title;
		this.message = message;
		this.negativeButton = negativeButton;
		this.positiveButton = positiveButton;
		return this;
	}

	public TextDialog createWith(int title, int message, int negativeButton,
			int positiveButton) {
		// An id of 0 or below becomes null and hides its view; for example, passing 0 for message
		// and negativeButton shows only a title and a positive button.
		this.title = title > 0 ? getContext().getString(title) : null;
		this.message = message > 0 ? getContext().getString(message) : null;
		this.negativeButton = negativeButton > 0 ? getContext().getString(
				negativeButton) : null;
		this.positiveButton = positiveButton > 0 ? getContext().getString(
				positiveButton) : null;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_dialog);
		TextView titleView = (TextView) findViewById(R.id.title);
		if (null != title) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		TextView messageView = (TextView) findViewById(R.id.message);
		if (null != message) {
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
		}
		Button positiveButtonView = (Button) findViewById(R.id.positiveButton);
		if (positiveButton != null) {
			positiveButtonView.setText(positiveButton);
			// Only visible buttons get this listener, so onClick only ever receives one of the two
			// button ids.
			positiveButtonView.setOnClickListener(this);
		} else {
			positiveButtonView.setVisibility(View.GONE);
		}
		Button negativeButtonView = (Button) findViewById(R.id.negativeButton);
		if (null != negativeButton) {
			negativeButtonView.setText(negativeButton);
			negativeButtonView.setOnClickListener(this);
		} else {
			negativeButtonView.setVisibility(View.GONE);
		}
	}

	public TextDialog setButtonListener(DialogButtonListener listener) {
		this.buttonListener = listener;
		return this;
	}

	public TextDialog setDismissListener(DialogDismissListener listener) {
		this.dismissListener = listener;
		return this;
	}

	@Override
	public void onClick(View view) {
		if (null != buttonListener) {
			buttonListener.onDialogButtonPressed(this, view.getId());
		}
		// The button listener runs while the dialog is still showing; the dismiss listener fires
		// afterwards.
		dismiss();
	}

	@Override
	public void dismiss() {
		// The base dismiss runs first, so the dismiss listener always sees a dialog that is
		// already closed.
		super.dismiss();
		if (null != dismissListener) {
			dismissListener.onDialogDismissed(this);
		}
	}

	public interface DialogButtonListener {

		public void onDialogButtonPressed(TextDialog dialog, int id);

	}

	public interface DialogDismissListener {

		public void onDialogDismissed(TextDialog dialog);

	}

}
