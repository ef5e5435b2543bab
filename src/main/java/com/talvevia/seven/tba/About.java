/*
 * Shows the about screen: an HTML string resource rendered into a TextView, under an action bar
 * with a back button and the top logo.
 */
package com.talvevia.seven.tba;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talvevia.seven.tba.base.CustomActionBarActivity;
import com.talvevia.seven.tba.sfx.SfxPlayer;

public class About extends CustomActionBarActivity implements View.OnClickListener {

	private String TAG = About.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		TextView t = (TextView) findViewById(R.id.about_text);
		String code = getString(R.string.about_text_content);
		t.setText(Html.fromHtml(code));
		
		abClear();
		abSetButton(abButton.LEFT, R.drawable.btn_back);
		abShowTopLogo();
	}
	
	@Override
	public void onClick(View v) {
		
		super.onClick(v, leftButtonType.BACK, rightButtonType.NORMAL);
		
		int id = v.getId();
		switch (id) {
		// The back button only closes this screen.
		case R.id.ab_btn_left:
			finish();
			break;
		// The website link plays the select sound, then opens the page in whichever app handles
		// ACTION_VIEW for that URI.
		case R.id.about_link_to_website:
			SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.partner-portal.example/bigadventure"));
			startActivity(i);
			break;
		}
				
	}
	
}
