/*
 * A contact form screen. Its name, email and comment fields are prefilled from the registered
 * user, checked locally and sent through TbaAPI.sendContactUs behind a loading dialog. On success
 * the ViewAnimator slides to a result view, the activity result turns from RESULT_CANCELED to
 * RESULT_OK, and the right action bar button becomes DONE. The submitted flag links these steps:
 * only the success path sets it, and onClick reads it to choose between sending and closing.
 */
package com.talvevia.seven.tba;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.base.Animations;
import com.talvevia.seven.tba.base.CustomActionBarActivity;
import com.talvevia.seven.tba.model.ContactUsForm;
import com.talvevia.seven.tba.model.User;

public class ContactUs extends CustomActionBarActivity implements View.OnClickListener, TextWatcher {
	
	private EditText name, comment, email;
	private TextView name_error, comment_error, email_error;
	private ViewAnimator va;
	
	private String TAG = ContactUs.class.getSimpleName();
	
	/**
	 * Set only by showSubmitResult. Once it is true, the right button closes the screen instead of
	 * sending again.
	 */
	private boolean submitted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
		// Closing the screen before a successful send therefore reports RESULT_CANCELED to the
		// caller.
		setResult(RESULT_CANCELED);
		
		va = (ViewAnimator) findViewById(R.id.contact_container);
		
		abSetButton(abButton.LEFT, R.drawable.btn_close);
		abSetButton(abButton.RIGHT, R.drawable.btn_next);
		abSetTitle(R.id.ab_title_left, "Contact Us");
		abSetTitle(R.id.ab_title_right, "SUBMIT");
		
		setFieldValues();
		fillForm();
	}
	
	private void fillForm() {
		User u = getRegisteredUser();
		if (u != null) {
			name.setText(u.getFirstname());
			// The comment always starts empty and only name and email are copied. With no
			// registered user, all three fields are left as they are.
			comment.setText("");
			email.setText(u.getEmail());
		}	
	}
	
	@Override
	public void onClick(View v) {

		super.onClick(v, leftButtonType.BACK, rightButtonType.SUBMIT);
		
		int id = v.getId();

		switch (id) {
		case R.id.ab_btn_left:
			finish();
			break;
		case R.id.ab_btn_right:
		case R.id.ab_title_right:
			// Sending is asynchronous, so submitted is still false right after the first tap. It
			// is a later tap, after the DONE view appears, that finishes the activity.
			if (!submitted && validateForm())
				submitForm();
			if (submitted)
				finish();
			break;
		}
	}
	
	private void setFieldValues() {
		// edit text fields
		name = (EditText) findViewById(R.id.firstname);
		comment = (EditText) findViewById(R.id.comment);
		email = (EditText) findViewById(R.id.email);
		// add listener
		name.addTextChangedListener(this);
		comment.addTextChangedListener(this);
		email.addTextChangedListener(this);
		// text view
		name_error = (TextView) findViewById(R.id.firstname_error);
		comment_error = (TextView) findViewById(R.id.comment_error);
		email_error = (TextView) findViewById(R.id.email_error);
	}
	
	private void submitForm() {
		if (validateForm())
			doSubmitForm();
	}
	
	private void doSubmitForm() {

		// With no connection, nothing is sent and no loading dialog appears.
		if (!checkForInternetConnection())
			return;

		loading.setCanceledOnTouchOutside(false);
		loading.setMessage(getResources().getString(
				R.string.dialog_contact_loading));
		loading.show();

		ContactUsForm formData = new ContactUsForm(name.getText().toString(),
				email.getText().toString(), comment.getText().toString());

		// cancel callback object
		final TbaAPI.GetContactUsCallback callback = new TbaAPI.GetContactUsCallback() {
			// Set when the loading dialog is cancelled. The handlers then skip their UI work if a
			// response arrives later.
			private boolean canceled = false;

			@Override
			public void onGetContactUsSuccess() {
				if (!isCanceled())
					showSubmitResult(true,null);
			}

			@Override
			public void onGetContactUsFailed(String error) {
				if (!isCanceled()) {
					if (loading != null && loading.isShowing())
						loading.dismiss();
					showErrorDialog();
				}
			}

			@Override
			public boolean isCanceled() {
				return canceled;
			}

			@Override
			public void onCancel() {
				canceled = true;
			}
		};

		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onCancel();
			}
		});

		TbaAPI.getInstance().sendContactUs(formData, callback);

	}
	
	private void showSubmitResult(boolean success, String error) {
		if (loading != null && loading.isShowing())
			loading.dismiss();
		
		submitted = true;
		setResult(RESULT_OK);
		
		// hide keyboard
		try {			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Failures while hiding the keyboard are swallowed, and the result view is shown
			// either way.
			imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
		} catch (Exception ex) {}
		
		// The left close button is removed and the right one is relabelled DONE.
		abSetButton(abButton.RIGHT, R.drawable.btn_next);
		abSetButton(abButton.LEFT, null);
		abSetTitle(R.id.ab_title_right, "DONE");
		
		va.setInAnimation(Animations.inFromRightAnimation());
		va.setOutAnimation(Animations.outToLeftAnimation());
		
		// Moves from the form to the next child, the result view, with a slide-left animation.
		va.showNext();

		String resultMessage = this.getString(R.string.contact_send_ok);
		((TextView)findViewById(R.id.contact_result)).setText(resultMessage);
		
	}
	
	private boolean validateForm() {
		boolean result = true;

		// first name
		if (name.getText().length() > 1) {
			name_error.setVisibility(View.GONE);
			name.setTextColor(getResources().getColor(R.color.registration_edittext_valid));
		} else {
			name_error.setVisibility(View.VISIBLE);
			name.setTextColor(getResources().getColor(R.color.registration_edittext_invalid));
			result = false;
		}

		// comment
		if (comment.getText().length() > 0 && comment.getText().length() <= 500) {
			comment_error.setVisibility(View.GONE);
			comment.setTextColor(getResources().getColor(R.color.registration_edittext_valid));
		} else {
			comment_error.setVisibility(View.VISIBLE);
			comment.setTextColor(getResources().getColor(R.color.registration_edittext_invalid));
			result = false;
		}

		// email
		if (Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
			email_error.setVisibility(View.GONE);
			email.setTextColor(getResources().getColor(R.color.registration_edittext_valid));
		} else {
			email_error.setVisibility(View.VISIBLE);
			email.setTextColor(getResources().getColor(R.color.registration_edittext_invalid));
			result = false;
		}

		return result;
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Until the comment has text, typing shows no errors. After that, each edit in any of the
		// three fields revalidates the whole form.
		if(comment.getText().length() > 0) {
			validateForm();
		}
	}
	
}
