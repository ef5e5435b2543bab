/*
 * Runs a two-page registration flow inside one ViewAnimator. Child 0 is the editable form and
 * child 1 a read-only summary, and the action bar buttons change to match each page. onCreate must
 * wire the views in setFieldValues before initStateSpinner and checkForTempUserDetails use them;
 * it also fills the form from details saved after an earlier failed attempt. The first
 * validateForm call turns on live re-validation for every later edit, and only a valid form
 * reaches the summary. Submitting sends a User through TbaAPI: success stores the result in
 * preferences and finishes, while failure offers a retry or saves the entered details for next
 * time.
 */
package com.talvevia.seven.tba;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.analytics.tracking.android.MapBuilder;
import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.base.Animations;
import com.talvevia.seven.tba.base.CustomActionBarActivity;
import com.talvevia.seven.tba.dialog.StatePickerDialog;
import com.talvevia.seven.tba.dialog.TextDialog;
import com.talvevia.seven.tba.model.User;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;

public class Register extends CustomActionBarActivity implements View.OnClickListener, TextWatcher {

	private String TAG = Register.class.getSimpleName();
	
	Dialog dialog;
	Dialog listDialog;
	
	boolean spinnerOpen = false;
	/**
	 * Stays false until the first validateForm call. Every text watcher and the state picker check
	 * it, so no errors show while the user is still filling in an untouched form.
	 */
	private boolean okayToValidate = false;
	
	private ViewAnimator va;
	
	private EditText firstname;
	private EditText postcode;
	private EditText mobile;
	private EditText email;
	CheckBox optIn;
	private TextView stateVal;
	private StatePickerDialog statePicker;
	private TextView firstname_error;
	private TextView postcode_error;
	private TextView state_error;
	private TextView mobile_error;
	private TextView email_error;
	
	private TextView firstname_confirm;
	private TextView postcode_confirm;
	private TextView state_confirm;
	private TextView mobile_confirm;
	private TextView email_confirm;
	
	private String [] states;
	
	/**
	 * Used by the first-name watcher to strip spaces as they are typed.
	 */
	private final String space = new String(" ");
	private final String empty = new String();

	/**
	 * Set when the activity is destroyed or the loading dialog is canceled, so a late registration
	 * failure does not open its dialog.
	 */
	private boolean canceled = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.register);
		
		// The caller gets RESULT_CANCELED unless something later replaces it; neither the success
		// path nor the failure path shown here sets another result.
		setResult(RESULT_CANCELED);
		
		va = (ViewAnimator) findViewById(R.id.register_container);
		
		showFormButtons();
		
		setFieldValues();

		initStateSpinner();
		
		checkForTempUserDetails();
	}



	@Override
	protected void onDestroy() {
		canceled = true;
		super.onDestroy();
	}



	/**
	 * Restores the five text fields from the JSON that saveTempDetails stored under
	 * registration_details_temp. Any failure to read or parse it leaves the fields as they are,
	 * and the opt-in checkbox is not part of the restore.
	 */
	private void checkForTempUserDetails()
	{
		SharedPreferences prefs = getSharedPreferences("tba_prefs", Context.MODE_PRIVATE);
		String userJson = prefs.getString("registration_details_temp", "");
		try {
			ObjectMapper mapper = new ObjectMapper();
			User temp = mapper.readValue(userJson, User.class);
			firstname.setText(temp.getFirstname());
			postcode.setText(temp.getPostcode());
			mobile.setText(temp.getMsisdn());
			email.setText(temp.getEmail());
			stateVal.setText(temp.getState());
		} catch (Exception e) {
			// oh well, nothing in the prefs. no worries.
		}
	}



	/**
	 * Opens the state picker whenever the state field gains focus, including when the summary's
	 * state edit button requests focus, and writes the picked value into the field.
	 */
	private void initStateSpinner() {
		// show the picker when the state field gets focus
		stateVal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showStatePicker();
                }
            }
        });

		
		statePicker = new StatePickerDialog(this);
		statePicker.setListener(new StatePickerDialog.StateSelectListener() {
            @Override
            public void onStateSelected(String state) {
                stateVal.setText(state);

                // A pick only re-validates once validation has been switched on, in the same way
                // as the text watchers.
                if (okayToValidate) {
                    validateForm();
                }
            }
        });
	}
		
	private void showStatePicker() {
		statePicker.show();
	}



	private void showFormButtons() {
		abSetButton(abButton.LEFT, R.drawable.btn_close);
		abSetButton(abButton.RIGHT, R.drawable.btn_next);
		abSetTitle(R.id.ab_title_left, "Register");
		abSetTitle(R.id.ab_title_right, "NEXT");
	}

	/**
	 * Keeps the form page's left title, but the back button replaces close and the right title
	 * reads SUBMIT. onClick chooses between validating and submitting by page, not by these
	 * labels.
	 */
	private void showConfirmButtons() {
		abSetButton(abButton.LEFT, R.drawable.btn_back);
		abSetButton(abButton.RIGHT, R.drawable.btn_next);
		abSetTitle(R.id.ab_title_left, "Register");
		abSetTitle(R.id.ab_title_right, "SUBMIT");
		
	}



	private void setFieldValues() {
        firstname = (EditText) findViewById(R.id.firstname);
        postcode = (EditText) findViewById(R.id.postcode);
        mobile = (EditText) findViewById(R.id.mobile_number);
        email= (EditText) findViewById(R.id.email);
        optIn = (CheckBox) findViewById(R.id.marketing);
        stateVal = (TextView) findViewById(R.id.state_val);
        // Removing the key listener stops keyboard input, so the state only changes through the
        // picker or a restored value.
        stateVal.setKeyListener(null);
        
		firstname.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
                if (okayToValidate) {
                    validateForm();
                }
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Spaces are removed as soon as they appear and the cursor moves to the end, so
				// typing "Mary Ann" leaves "MaryAnn". The setText call fires this watcher again,
				// but the new text has no space, so the loop ends there.
				String text = s.toString();
                if (text.contains(space)) {
                    firstname.setText(text.replace(space, empty));
                    firstname.setSelection(firstname.getText().length());
                }
			}
		});
        
        
        // The other three fields share this activity's own watcher methods, which only
        // re-validate.
        postcode.addTextChangedListener(this);
        mobile.addTextChangedListener(this);
        email.addTextChangedListener(this);
        
        firstname_error = (TextView) findViewById(R.id.firstname_error);
        postcode_error = (TextView) findViewById(R.id.postcode_error);
        mobile_error = (TextView) findViewById(R.id.mobile_error);
        email_error = (TextView) findViewById(R.id.email_error);
        state_error = (TextView) findViewById(R.id.state_error);
        
        firstname_confirm = (TextView) findViewById(R.id.firstname_confirm);
        postcode_confirm = (TextView) findViewById(R.id.postcode_confirm);
        mobile_confirm = (TextView) findViewById(R.id.mobile_confirm);
        email_confirm = (TextView) findViewById(R.id.email_confirm);
        state_confirm = (TextView) findViewById(R.id.state_confirm);
        
	}
	
	@Override
	public void onBackPressed() {
		// On the summary page, back returns to the form instead of leaving the activity.
		int page = va.getDisplayedChild();
		if (page > 0) {
			showRegistrationForm();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v, leftButtonType.CANCEL, rightButtonType.SUBMIT);
		int id = v.getId();
		int page = va.getDisplayedChild();
		// The page decides what the shared buttons do. On the form, the right button validates and
		// moves to the summary only if every field passes; on the summary it submits. The left
		// button closes from the form and goes back from the summary.
		switch (id) {
		case R.id.ab_btn_left:
			if (page == 0) {
				finish();
			} else {
				showRegistrationForm();
			}
			break;
		case R.id.ab_btn_right:
		case R.id.ab_title_right:
			if (page == 0) {
				if (validateForm()) {
					showRegistrationSummary();
				}
			} else {
				submitForm();
			}
			break;
		// Each edit link returns to the form and focuses its field; for the state field, that
		// focus opens the picker.
		case R.id.firstname_edit:
			showRegistrationForm();
			firstname.requestFocus();
			break;
		case R.id.state_edit:
			showRegistrationForm();
			stateVal.requestFocus();
			break;
		case R.id.postcode_edit:
			showRegistrationForm();
			postcode.requestFocus();
			break;
		case R.id.mobile_edit:
			showRegistrationForm();
			mobile.requestFocus();
			break;
		case R.id.email_edit:
			showRegistrationForm();
			email.requestFocus();
			break;
		case R.id.tc_link:
			showTermsAndConditions();
			break;
		case R.id.state_val:
			showStatePicker();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Does nothing without a connection. The loading dialog is made non-cancelable during the
	 * request, though its cancel listener still marks the attempt as canceled. The User is built
	 * from the current field values, with the state taken as shown and the opt-in taken from the
	 * checkbox.
	 */
	private void submitForm() {
		if (checkForInternetConnection()) {
			loading.setCanceledOnTouchOutside(false);
			loading.setCancelable(false);
			loading.setMessage(getResources().getString(R.string.dialog_registration_loading));
			loading.show();
			loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					canceled = true;
				}
			});
			
			final User u = new User();
			u.setFirstname(firstname.getText().toString());
			u.setPostcode(postcode.getText().toString());
			u.setMsisdn(mobile.getText().toString());
			u.setEmail(email.getText().toString());
			u.setTba(optIn.isChecked());
			u.setState(stateVal.getText().toString());
			
			TbaAPI.GetUserRegistrationCallback callback = new TbaAPI.GetUserRegistrationCallback() {
				@Override
				public void onGetUserRegistrationSuccess(final User user) {
					
					// Marks registration as done before storing the returned user. If serialising
					// fails, the flag is still set and the activity still finishes.
					SharedPreferences.Editor editor = getSharedPreferences("tba_prefs", Context.MODE_PRIVATE).edit();
					editor.putBoolean("registration_complete", true).commit();

					// save the user data
					ObjectMapper mapper = new ObjectMapper();
					try {
						ObjectWriter ow = mapper.writer().withDefaultPrettyPrinter();
						String json = ow.writeValueAsString(user);
						
						SharedPreferences.Editor editor2 = getSharedPreferences("tba_prefs", Context.MODE_PRIVATE).edit();
						editor2.putString("registration_details", json).commit();
						
						setRegisteredUser(user);
					} catch (Exception e) { }

					// Each successful registration sends one event, plus an opt-in event when the
					// marketing box is ticked.
					gaTracker.send(MapBuilder
						     .createEvent("REGISTRATIONS",       // Event category (required)
						                   "REGISTRATION_AND", // Event action (required)
						                    null,           // Event label
						                    null)           // Event value
						    .build());
        			if (optIn.isChecked()) {
	        			gaTracker.send(MapBuilder
							     .createEvent("OPT-INS",       // Event category (required)
							                   "AND_OPT_INS", // Event action (required)
							                    null,           // Event label
							                    null)           // Event value
							    .build());
        			}

					// The dialog is made cancelable again here because submitForm turned
					// cancelling off.
					if (loading != null) { 
						if (loading.isShowing()) {
							loading.dismiss();
						}
						loading.setCancelable(true);
					}
					finish();
				}

				@Override
				public void onGetUserRegistrationFailed(final String error) {
					if (loading != null) { 
						if (loading.isShowing()) {
							loading.dismiss();
						}
						loading.setCancelable(true);
					}
					// No failure dialog appears once the activity is being destroyed or the load
					// was canceled.
					if (!canceled) {
						showRegistrationFailure(error, u);
					}
				}
			};
			
			// The connection is checked again just before the request is sent.
			if (checkForInternetConnection())
			{
				TbaAPI.getInstance().registerNewUser(u, callback);
			}
		}
	}
	
	/**
	 * Offers two ways out. The positive button runs submitForm again, which rebuilds the User from
	 * whatever the fields hold now. The negative button stores the User from the failed attempt
	 * for checkForTempUserDetails and closes the activity. The dialog text comes from a fixed
	 * string resource, not from errorDetails.
	 */
	private void showRegistrationFailure(final String errorDetails, final User u) {
		TextDialog registrationDialog = new TextDialog(this);
		registrationDialog.createWith("Cannot Register", getString(R.string.generic_server_error_message), "I'll try later", "Try again now");
		registrationDialog.setButtonListener(new TextDialog.DialogButtonListener() {
			@Override
			public void onDialogButtonPressed(TextDialog dialog, int button) {
				if (button == R.id.positiveButton) {
					submitForm();
				}
				if (button == R.id.negativeButton) {
					saveTempDetails(u);
					finish();
				}
			}
		});
		registrationDialog.show();
	}

	/**
	 * Writes the User as pretty-printed JSON under registration_details_temp; if serialisation
	 * fails, the exception is caught and nothing is stored.
	 */
	protected void saveTempDetails(User u)
	{
		ObjectMapper mapper = new ObjectMapper();
		try {
			ObjectWriter ow = mapper.writer().withDefaultPrettyPrinter();
			String json = ow.writeValueAsString(u);
			SharedPreferences.Editor editor = getSharedPreferences("tba_prefs", Context.MODE_PRIVATE).edit();
			editor.putString("registration_details_temp", json).commit();
		} catch (Exception e) {}
	}

	/**
	 * Moves one child back with left-to-right slide animations and restores the form's buttons.
	 */
	private void showRegistrationForm() {
		va.setInAnimation(Animations.inFromLeftAnimation());
		va.setOutAnimation(Animations.outToRightAnimation());
		showFormButtons();
		va.showPrevious();
	}

	/**
	 * Copies the field values onto the summary before sliding forward, so the summary shows the
	 * values that just passed validation.
	 */
	private void showRegistrationSummary() {
		va.setInAnimation(Animations.inFromRightAnimation());
		va.setOutAnimation(Animations.outToLeftAnimation());
		showConfirmButtons();
		setConfirmPageValues();
		va.showNext();
	}

	private void showTermsAndConditions() {
		Intent intent = new Intent(this, CompetitionTermsAndConditions.class);
		startActivity(intent);
	}

	private void setConfirmPageValues() {
		firstname_confirm.setText(firstname.getText());
		postcode_confirm.setText(postcode.getText());
		mobile_confirm.setText(mobile.getText());
		email_confirm.setText(email.getText());
		state_confirm.setText(stateVal.getText());
	}


	/**
	 * Checks all five fields without stopping at the first failure, so each invalid field shows
	 * its error and takes the invalid colour in one pass. Returns true only if all five pass, and
	 * turns on live validation for later edits.
	 */
	private boolean validateForm() {
		okayToValidate = true; // all subsequent changes will now validate
		boolean result = true;
		// First name must be 2 to 80 characters, letters only: "Jo" passes, while "J" or "Jo3"
		// fails.
		if (firstname.getText().length() > 1 && firstname.getText().length() <= 80 && lettersOnly(firstname.getText().toString())) {
			firstname_error.setVisibility(View.GONE);
			firstname.setTextColor(getResources().getColor(R.color.registration_edittext_valid));
		} else {
			firstname_error.setVisibility(View.VISIBLE);
			firstname.setTextColor(getResources().getColor(R.color.registration_edittext_invalid));
			result = false;
		}

		// Mobile must be exactly 10 digits. isNumeric alone accepts an empty string, so the length
		// test is what rejects blanks: "1234567890" passes and "123456789" fails.
		if (mobile.getText().length() == 10 && isNumeric(mobile.getText().toString())) {
			mobile_error.setVisibility(View.GONE);
			mobile.setTextColor(getResources().getColor(R.color.registration_edittext_valid));
		} else {
			mobile_error.setVisibility(View.VISIBLE);
			mobile.setTextColor(getResources().getColor(R.color.registration_edittext_invalid));
			result = false;
		}

		// Postcode must be exactly 4 digits: "3000" passes and "300A" fails.
		if (postcode.getText().length() == 4 && isNumeric(postcode.getText().toString())) {
			postcode_error.setVisibility(View.GONE);
			postcode.setTextColor(getResources().getColor(R.color.registration_edittext_valid));
		} else {
			postcode_error.setVisibility(View.VISIBLE);
			postcode.setTextColor(getResources().getColor(R.color.registration_edittext_invalid));
			result = false;
		}
		
		// State only needs a length of 2 or 3 characters; its content is not checked here.
		if (stateVal.getText().length() == 2 || stateVal.getText().length() == 3) {
			state_error.setVisibility(View.GONE);
			stateVal.setTextColor(getResources().getColor(R.color.registration_edittext_valid));
		} else {
			state_error.setVisibility(View.VISIBLE);
			stateVal.setTextColor(getResources().getColor(R.color.registration_edittext_invalid));
			result = false;
		}
		
		// Email is checked against the platform's email address pattern on the raw text.
		if (isEmailValid(email.getText())) {
			email_error.setVisibility(View.GONE);
			email.setTextColor(getResources().getColor(R.color.registration_edittext_valid));
		} else {
			email_error.setVisibility(View.VISIBLE);
			email.setTextColor(getResources().getColor(R.color.registration_edittext_invalid));
			result = false;
		}
		
		return result;
	}

    private boolean lettersOnly(final String str)
    {
        // \p{L} matches any Unicode letter, so accented names pass but digits, hyphens and
        // apostrophes fail.
        final String pattern = "^[\\p{L}]+$";
        return str.matches(pattern);
    }


	private boolean isNumeric(final String str)
    {
        // The * allows an empty string, so callers pair this check with a fixed length.
        final String pattern = "^[0-9]*$";
        return str.matches(pattern);
    }
	
	boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (okayToValidate) {
            validateForm();
        }

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
