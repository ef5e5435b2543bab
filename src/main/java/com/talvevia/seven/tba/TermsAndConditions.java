/*
 * Shows the app terms, converted from an HTML string resource, above an animated leaf image, and
 * reports the user's choice through the activity result. An intent extra chooses between a plain
 * view with only a back button and an accept mode with close and tick buttons. Accepting also
 * stores a flag in preferences, so the choice outlives this screen.
 */
package com.talvevia.seven.tba;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talvevia.seven.tba.animation.AnimatingImageView;
import com.talvevia.seven.tba.animation.AnimationFrames;
import com.talvevia.seven.tba.base.CustomActionBarActivity;

public class TermsAndConditions extends CustomActionBarActivity implements View.OnClickListener {

	/**
	 * RESULT_AGREED and RESULT_DISAGREE share their values with Activity.RESULT_OK and
	 * RESULT_CANCELED, and RESULT_BACK shares its value with RESULT_FIRST_USER.
	 */
	public static final int RESULT_BACK = 1;
	public static final int RESULT_DISAGREE = 0;
	public static final int RESULT_AGREED = -1;
	public static final String KEY_ACCEPTED = "accepted_tandcs";
	
	private static final String TAG = TermsAndConditions.class.getSimpleName();
	
	private AnimatingImageView leaves;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Set first, so that leaving with the system back button reports RESULT_BACK rather than a
    	// choice.
    	setResult(RESULT_BACK);
    	
    	Bundle extras = getIntent().getExtras();
        Boolean showAccept = false;
        if (extras != null) {
        	showAccept = extras.getBoolean("show_accept_on_app_terms", false);
        }
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tandcs);
        
        abClear();

        if (showAccept) {
        	abSetTitle(R.id.ab_title_right, "Accept");
	        abSetButton(abButton.RIGHT, R.drawable.btn_tick);
	        abSetButton(abButton.LEFT, R.drawable.btn_close);
        } else {
        	abSetButton(abButton.LEFT, R.drawable.btn_back);
        }
        abSetTitle(R.id.ab_title_left, "Terms of Use");
        
        TextView t = (TextView) findViewById(R.id.app_terms_content);
        
        String code = getString(R.string.app_terms);
        t.setText(Html.fromHtml(code));

        leaves = (AnimatingImageView) findViewById(R.id.greenery);
        leaves.create(AnimationFrames.LEAVES_BOTTOM, 1500, true);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The animation runs only while the screen is in the foreground: it starts here and stops
    	// in onPause.
    	if (leaves != null) {
    		leaves.startAnimation();
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if (leaves != null) {
    		leaves.stopAnimation();
    	}
    }
    
    @Override
    public void onClick(View v) {
    	super.onClick(v, leftButtonType.CANCEL, rightButtonType.NORMAL);
    	int id = v.getId();
    	switch (id) {
		case R.id.ab_btn_left:
			setResult(RESULT_DISAGREE);
        	finish();
			break;
		case R.id.ab_btn_right:
		case R.id.ab_title_right:
			// Stores the acceptance under KEY_ACCEPTED before returning RESULT_AGREED.
			SharedPreferences.Editor editor = getSharedPreferences("tba_prefs", Context.MODE_PRIVATE).edit();
        	editor.putBoolean(KEY_ACCEPTED, true).commit();
        	setResult(RESULT_AGREED);
        	finish();
			break;
		default:
			break;
		}
    }
	
}
