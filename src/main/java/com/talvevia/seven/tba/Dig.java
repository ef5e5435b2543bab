package com.talvevia.seven.tba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannetia.android.lib.input.MotionDetector;
import com.lannetia.android.lib.input.SwingMatcher;
import com.talvevia.seven.tba.animation.AnimatingImageView;
import com.talvevia.seven.tba.animation.AnimationFrames;
import com.talvevia.seven.tba.audio.TbaAudioPlayer;
import com.talvevia.seven.tba.base.BaseActivity;
import com.talvevia.seven.tba.dialog.TextDialog;
import com.talvevia.seven.tba.game.GameConstants;
import com.talvevia.seven.tba.game.TimerView;
import com.talvevia.seven.tba.sfx.SfxPlayer;

/**
 * The dig: every swing of the phone is one dig, and the difficulty's number of digs must be
 * reached before the ten-second timer ends. The result goes back to Grid as a DigResult ordinal
 * with the time left in "dig_time_remaining".
 */
public class Dig extends BaseActivity implements TimerView.TimerListener, GameConstants {

	private static final String TAG = Dig.class.getSimpleName();

	/**
	 * Grid reads the result code as an ordinal. STOP_PRACTICE is 0, RESULT_CANCELED, which is
	 * also what a plain back gives.
	 */
	public static enum DigResult {
		STOP_PRACTICE, FAIL, SUCCESS
	}

	/**
	 * Music for each Difficulty, in declaration order.
	 */
	private static final TbaAudioPlayer.AudioId[] MUSIC = {
		TbaAudioPlayer.AudioId.GRID_APP_MYSTERY_TENSE_EASY,
		TbaAudioPlayer.AudioId.GRID_TENSE_MUSTER_MEDIUM,
		TbaAudioPlayer.AudioId.GRID_APP_TENSE_SCHEME_HARD
	};

	private static final int[] INDICATORS = { R.id.indicator_1, R.id.indicator_2, R.id.indicator_3 };

	// The swing matcher latches one swing until polled, so it is polled often.
	private static final int POLL_INTERVAL = 50;

	private boolean practice;
	private Difficulty difficulty;
	private TbaAudioPlayer.AudioId music;
	private int digs = 0;
	private boolean started = false;
	private boolean finished = false;
	private TimerView timer;
	private TextView digsLeft;
	private AnimatingImageView diggingAnim;
	private MotionDetector detector;
	private SwingMatcher matcher;

	private Runnable poll = new Runnable() {
		@Override
		public void run() {
			// Posted again first, so that a dig that finishes can remove it.
			handler.postDelayed(this, POLL_INTERVAL);
			if (matcher.matched()) {
				dig();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dig);

		practice = getIntent().getBooleanExtra(EXTRA_PRACTICE, false);
		difficulty = Difficulty.valueOf(getIntent().getStringExtra(EXTRA_DIFFICULTY));
		music = MUSIC[difficulty.ordinal()];

		((ImageView) findViewById(R.id.difficulty)).setImageResource(difficulty.labelId);

		// The progress indicators show only in a real game, in the states Grid passed.
		if (practice) {
			findViewById(R.id.dig_progess_indicator_box).setVisibility(View.GONE);
		} else {
			int[] states = getIntent().getIntArrayExtra(EXTRA_INDICATOR_STATES);
			for (int i = 0; i < INDICATORS.length; i++) {
				((ImageView) findViewById(INDICATORS[i])).setImageResource(states[i]);
			}
		}

		View stopPractice = findViewById(R.id.stop_practice);
		stopPractice.setVisibility(practice ? View.VISIBLE : View.GONE);
		stopPractice.setOnClickListener(this);

		digsLeft = (TextView) findViewById(R.id.digs_left);
		showDigsLeft();

		timer = (TimerView) findViewById(R.id.timer);
		timer.setType(TimerView.Type.TenSecond);

		// Played once per dig
		diggingAnim = (AnimatingImageView) findViewById(R.id.dig_animation);
		diggingAnim.create(AnimationFrames.DIGGING_ANIM, 600, false);

		matcher = new SwingMatcher();
		detector = MotionDetector.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!finished) {
			// The timer and music start on the first resume and carry on after a pause.
			if (started) {
				timer.resume();
				TbaAudioPlayer.resume(music);
			} else {
				started = true;
				timer.start(this);
				TbaAudioPlayer.play(this, music);
			}
			startDetecting();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopDetecting();
		timer.pause();
		TbaAudioPlayer.pause(music);
		diggingAnim.stopAnimation();
	}

	private void startDetecting() {
		detector.activate(matcher);
		handler.removeCallbacks(poll);
		handler.post(poll);
	}

	private void stopDetecting() {
		detector.deactivate(matcher);
		handler.removeCallbacks(poll);
	}

	private void showDigsLeft() {
		digsLeft.setText(getString(R.string.dig_digs_left, difficulty.numberOfDigs - digs));
	}

	private void dig() {
		digs++;
		SfxPlayer.play(this, SfxPlayer.SfxId.DIG);
		diggingAnim.startAnimation();
		showDigsLeft();
		if (digs >= difficulty.numberOfDigs) {
			finishDig(DigResult.SUCCESS, timer.getRemainingTime());
		}
	}

	@Override
	public void timeFinished() {
		finishDig(DigResult.FAIL, 0);
	}

	private void finishDig(DigResult result, long timeRemaining) {
		finished = true;
		stopDetecting();
		// A tick already posted must not report the end of the time after this.
		timer.removeListener();
		timer.stop();
		TbaAudioPlayer.stop(music);
		Intent data = new Intent();
		data.putExtra(EXTRA_DIG_TIME_REMAINING, (int) timeRemaining);
		setResult(result.ordinal(), data);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.stop_practice) {
			SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
			showStopPractice();
		}
	}

	@Override
	public void onBackPressed() {
		// Only practice can be stopped; a real dig runs until it succeeds or the time is up.
		if (practice) {
			showStopPractice();
		}
	}

	/**
	 * Grid's stop-practice dialog. The dig is held while it shows.
	 */
	private void showStopPractice() {
		timer.pause();
		stopDetecting();
		TextDialog stopConfirm = new TextDialog(this);
		stopConfirm.createWith(R.string.stop_practice_dialog_confirm_title, R.string.stop_practice_confirm_message,
				R.string.stop_practice_stop, R.string.stop_practice_carry_on);
		stopConfirm.setButtonListener(new TextDialog.DialogButtonListener() {
			@Override
			public void onDialogButtonPressed(TextDialog dialog, int button) {
				if (button == R.id.negativeButton) {
					finishDig(DigResult.STOP_PRACTICE, 0);
				} else {
					timer.resume();
					startDetecting();
				}
			}
		});
		stopConfirm.show();
	}

	@Override
	public void onTriggerGamePlay(String code) {
		// As in Grid, a heard code starts the real game only from practice.
		if (practice) {
			super.onTriggerGamePlay(code);
		}
	}
}
