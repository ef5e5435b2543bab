/*
 * Adds helpers for a custom action bar made of a left and right image button, a left and right
 * title and a top logo, all looked up by view id, so the subclass layout must contain those views
 * before any helper runs. Hiding a button collapses its width and pads the title on that side;
 * showing it removes that padding. The three-argument onClick only plays the sound effect for the
 * tapped bar view, chosen by the button types the caller passes in.
 */
package com.talvevia.seven.tba.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvevia.seven.tba.R;
import com.talvevia.seven.tba.sfx.SfxPlayer;

public class CustomActionBarActivity extends BaseActivity {

	private String TAG = CustomActionBarActivity.class.getSimpleName();

	public static enum leftButtonType {
		BACK, CANCEL
	};
	public static enum rightButtonType {
		NORMAL, SUBMIT
	};
	/**
	 * Ties each side to the view id of its image button, used by abSetButton.
	 */
	public static enum abButton {
		LEFT(R.id.ab_btn_left), 
		RIGHT(R.id.ab_btn_right);
		
		public final int btnId;
		private abButton(int btnId) {
			this.btnId = btnId;
		}
	};
	
	/**
	 * Hides both titles and both buttons, which also pads both titles.
	 */
	protected void abClear() {
		abSetButton(abButton.LEFT, null);
		abSetButton(abButton.RIGHT, null);
		abSetTitle(R.id.ab_title_left, null);
		abSetTitle(R.id.ab_title_right, null);
	}
	
	protected void abShowTopLogo() {
		((ImageView)findViewById(R.id.top_logo)).setVisibility(View.VISIBLE);
	}
	
	protected void abSetButton(abButton btn, Integer resId) {
		ImageView imageView = ((ImageView)findViewById(btn.btnId));
    	ViewGroup.LayoutParams params = imageView.getLayoutParams();
    	
    	// Width 0 hides the button while it stays in the layout, and the title on that side gets
    	// padding instead.
    	if (resId == null) {
    		params.width = 0;
    		setTitlePadding(true, btn);
    	} else { // We want to show the button
    		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    		imageView.setImageResource(resId);
    		setTitlePadding(false, btn);
    	}
    	imageView.setLayoutParams(params);
	}
	
	private void setTitlePadding(boolean addPadding, abButton btn) {
		// The dimension is truncated to whole pixels; the left button changes only the left
		// title's left padding, and the right button only the right title's right padding.
		int px = (int)getResources().getDimension(R.dimen.action_bar_title_padding);
		int padding = addPadding ? px : 0;
		
		if (btn == abButton.LEFT) {
			TextView tv = (TextView)findViewById(R.id.ab_title_left);
			tv.setPadding(padding, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
		} else {
			TextView tv = (TextView)findViewById(R.id.ab_title_right);
			tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(), padding, tv.getPaddingBottom());			
		}
	}
	
	protected void abSetTitle(Integer titleId, String title) {
		TextView abTitle = (TextView)findViewById(titleId);
		
		// GONE frees the title's space; a shown title is always upper case.
		if (title == null) {
	    	abTitle.setVisibility(View.GONE);
		} else {
	    	abTitle.setText(title.toUpperCase());
	    	abTitle.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Plays a sound only, so the caller still handles the click. The right title plays the same
	 * sound as the right button, and any other view id plays nothing.
	 */
	public void onClick(View v, leftButtonType leftBtnType, rightButtonType rightBtnType) {
		int id = v.getId();
        switch (id) {
	        case R.id.ab_btn_left:
	        	if (leftBtnType == leftButtonType.CANCEL) {
	        		SfxPlayer.play(this, SfxPlayer.SfxId.CANCEL);
	        	} else {
	        		SfxPlayer.play(this, SfxPlayer.SfxId.BACK);
	        	}
	        	break;
	        case R.id.ab_title_right:
	        case R.id.ab_btn_right:
	        	if (rightBtnType == rightButtonType.SUBMIT) {
	        		SfxPlayer.play(this, SfxPlayer.SfxId.SUBMIT);
	        	} else {
	            	SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
	        	}
	        	break;
        }		
	}
}
