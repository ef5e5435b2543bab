package com.talvevia.seven.tba;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.talvevia.seven.tba.adapter.IntroPagerAdapter;
import com.talvevia.seven.tba.base.BaseActivity;
import com.talvevia.seven.tba.game.GameConstants;
import com.talvevia.seven.tba.sfx.SfxPlayer;

/**
 * The how-to-play cards. Closing from the last card asks for the app terms while they are not
 * accepted: RESULT_OK once agreed, RESULT_CANCELED (also what back gives) when declined.
 */
public class Intro extends BaseActivity {

	private static final String TAG = Intro.class.getSimpleName();

	private static final int REQUEST_TERMS = 0;

	private static final int[] CARDS = {
		R.drawable.intro_card_1, R.drawable.intro_card_2, R.drawable.intro_card_3,
		R.drawable.intro_card_4, R.drawable.intro_card_5, R.drawable.intro_card_6
	};

	private ViewPager pager;
	private ImageView next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		next = (ImageView) findViewById(R.id.intro_next);
		next.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.intro_pager);
		pager.setAdapter(new IntroPagerAdapter(this, CARDS));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showButtonFor(position);
			}
		});
		// Where to Play opens on its own card (introIndex 5).
		pager.setCurrentItem(getIntent().getIntExtra("introIndex", 0));
		showButtonFor(pager.getCurrentItem());
	}

	/**
	 * The button reads next on every card but the last, where it closes.
	 */
	private void showButtonFor(int position) {
		next.setImageResource(position < CARDS.length - 1 ? R.drawable.btn_next : R.drawable.btn_close);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.intro_next) {
			SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
			int position = pager.getCurrentItem();
			if (position < CARDS.length - 1) {
				pager.setCurrentItem(position + 1);
			} else {
				close();
			}
		}
	}

	private void close() {
		if (getSharedPreferences("tba_prefs", MODE_PRIVATE).getBoolean(TermsAndConditions.KEY_ACCEPTED, false)) {
			finish();
		} else {
			Intent terms = new Intent(this, TermsAndConditions.class);
			terms.putExtra(GameConstants.EXTRA_SHOW_ACCEPT_ON_APP_TEMRS, true);
			startActivityForResult(terms, REQUEST_TERMS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TERMS) {
			// TermsAndConditions stores the acceptance itself. RESULT_BACK leaves the cards
			// showing.
			if (resultCode == TermsAndConditions.RESULT_AGREED) {
				setResult(RESULT_OK);
				finish();
			} else if (resultCode == TermsAndConditions.RESULT_DISAGREE) {
				setResult(RESULT_CANCELED);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
