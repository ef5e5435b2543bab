/*
 * Runs one grid round of a dig game: the player has a timed window to pick an empty square, the
 * square gets a weighted difficulty and a random key roll, and the Dig activity runs, with its
 * outcome coming back through onActivityResult. The State field drives control. Timer expiry in
 * timeFinished and button clicks in onClick both branch on it to fail the pick, launch Dig, move
 * to the next square or show the overall result. Outside practice mode up to three squares are
 * picked in turn, tracked by currentSquare and the progress indicators, and each outcome is saved
 * through DatabaseHelper for the active grid number. Key finds send an entry through TbaAPI, and
 * the reply may add an instant prize. Voice prompts posted on the shared handler, music and the
 * Facebook UiLifecycleHelper are started and stopped from the lifecycle callbacks.
 */
package com.talvevia.seven.tba;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.analytics.tracking.android.MapBuilder;
import com.talvevia.seven.tba.animation.AnimatingImageView;
import com.talvevia.seven.tba.animation.AnimationFrames;
import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.audio.TbaAudioPlayer;
import com.talvevia.seven.tba.base.BaseActivity;
import com.talvevia.seven.tba.db.DatabaseHelper;
import com.talvevia.seven.tba.dialog.TextDialog;
import com.talvevia.seven.tba.game.GameConstants;
import com.talvevia.seven.tba.game.GameGridLayout;
import com.talvevia.seven.tba.game.GridIds;
import com.talvevia.seven.tba.game.GridSelectView;
import com.talvevia.seven.tba.game.TimerView;
import com.talvevia.seven.tba.menu.MenuItem;
import com.talvevia.seven.tba.menu.MenuView;
import com.talvevia.seven.tba.model.Entry;
import com.talvevia.seven.tba.model.Prize;
import com.talvevia.seven.tba.sfx.SfxPlayer;
import com.talvevia.seven.tba.share.Sharing;
import com.talvevia.sharekit.facebook.FacebookShare;

import java.util.ArrayList;

/**
 * The activity is its own listener for grid and button clicks, timer expiry, menu events and
 * Facebook session changes, so all flow control lives in this class.
 */
public class Grid extends BaseActivity implements GridIds , View.OnClickListener, TimerView.TimerListener,
		GameConstants, MenuView.MenuListener, Session.StatusCallback {

	private static final String TAG = Grid.class.getSimpleName();

	/**
	 * Request code for Dig. onActivityResult passes any other code on to the Facebook helper.
	 */
	private static final int REQUEST_DIG = 0;

	/**
	 * PICK accepts a square. SHOW_SELECTION blocks clicks and Back during the 500 ms highlight.
	 * SUCCESS means the get-ready countdown is running, and its expiry launches Dig. The two
	 * WAITING states decide what the button or the next timer expiry does. FAILED survives only in
	 * practice, because game mode overwrites it at once.
	 */
	private static enum State {
		PICK, SHOW_SELECTION, FAILED, SUCCESS, WAITING_FOR_NEXT_SQUARE, WAITING_FOR_OVERALL_RESULT
	}

	/**
	 * Set in onDestroy and checked by the asynchronous entry callbacks before they touch views or
	 * the loading dialog.
	 */
	private boolean finished = false;
	/**
	 * The voice prompt runnables are kept so they can be removed from the handler on pause or when
	 * a pick cancels the hurry-up prompt.
	 */
	private Runnable vo321;
	private Runnable voHurryUp;
	private SharedPreferences prefs;
	private boolean registrationComplete;
	private int starsWon;
	private int keysWon;
	/**
	 * 1-based square counter that indexes indicators, indicatorsOn and the ordinal strings with
	 * currentSquare - 1, so it has to stay within 1..3.
	 */
	private int currentSquare = 1;
	private ViewAnimator viewAnimator;
	private GridSelectView gridView;
	private TimerView timer;
	private View digProgressIndicatorBox;
	private ImageView difficultyView;
	private Button button;
	private GameGridLayout gridLayout;
	private View failedToPick;
	private View getReady;
	private AnimatingImageView diggingAnim;
	private View stopPractice;
	private MenuView menu;
	/**
	 * Parallel arrays indexed by square position. Each indicator's tag mirrors the drawable last
	 * set on it, so getIndicatorStates can read the states back for Dig.
	 */
	private int[] indicators;
	private int[] indicatorsOn;
	/**
	 * Outcome of the latest dig. It is set to COMPLETE on success and raised to KEY or PRIZE by
	 * the entry callback before the square is saved.
	 */
	private Constants.DigForPrizeResult prizeResult = null;
	/**
	 * Rolled in selectSquare when the square is picked and used by showDigResult once Dig returns.
	 */
	private boolean foundKey = false;
	private int keysLeft = 0;
	private Difficulty difficulty;
	private int difficultyLevel;
	private boolean viewIsDrawn = false;
	/**
	 * View id of the picked square's FrameLayout. selectedGridSquareNumber is its 1-based position
	 * in GRID_IDS, or -1, and saveGridState writes nothing while it is -1.
	 */
	private int selectedGridSquare = 0;
	private int selectedGridSquareNumber;
	private UiLifecycleHelper uiHelper;
	private State state = State.PICK;
	private boolean practice = false;
	private ArrayList<Prize> prizes = new ArrayList<Prize>();
	
	
	/**
	 * Each ordinal is used as a child index of viewAnimator, so the order must match the order of
	 * its children in the layout.
	 */
	private static enum ViewIndex {
		FAILED_TO_SELECT, PRACTICE_DIG_RESULT, GAME_DIG_RESULT, GET_READY_TO_DIG
	}

	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
		// The timer pause is posted to run on a later pass of the message loop rather than inline.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				timer.pause();
			}
		});
		if (diggingAnim != null) {
			diggingAnim.stopAnimation();
		}
		if (diggingAnim != null) {
			diggingAnim.stopAnimation();
		}
		TbaAudioPlayer.pause(TbaAudioPlayer.AudioId.PICKER_MUSIC);
		// Pending voice prompts are removed so they don't play while the activity is in the
		// background.
		if (vo321 != null) {
			handler.removeCallbacks(vo321);
		}
		if (voHurryUp != null) {
			handler.removeCallbacks(voHurryUp);
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finished = true;
		uiHelper.onDestroy();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_square);

		// Default result. The play and my-grids buttons replace it with RESULT_SHOW_PLAY_DIALOG or
		// RESULT_SHOW_MY_GRIDS before finishing.
		setResult(RESULT_OK);

		assignFieldValues();

		// Every grid square sends its clicks to onClick, where they fall through to the default
		// branch.
		for (int id : GRID_IDS) {
			findViewById(id).setOnClickListener(this);
		}

		setInstructionText();
		uiHelper = new UiLifecycleHelper(this, this);
		uiHelper.onCreate(savedInstanceState);
		diggingAnim = (AnimatingImageView) findViewById(R.id.dig_animation);
		diggingAnim.create(AnimationFrames.DIGGING_ANIM, 1500, true);

		// Create + start timer + start music
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// First pick phase. The same start, music and hurry-up sequence is repeated by
				// resetPractice for later squares.
				timer.start(Grid.this);
				TbaAudioPlayer.play(Grid.this, TbaAudioPlayer.AudioId.PICKER_MUSIC);

				voHurryUp = new Runnable() {
					@Override
					public void run() {
						SfxPlayer.play(Grid.this, SfxPlayer.SfxId.VO_HURRY_UP);
					}
				};

				// Plays 7000 ms after the timer starts unless showGetReadyToDig or resetPractice
				// removes it first.
				handler.postDelayed(voHurryUp, 7000);
			}
		});
	}

	/**
	 * Reads the launch extras. The grid number defaults to -1 when the caller omits
	 * active_grid_num.
	 */
	private void assignFieldValues() {

		practice = getIntent().getBooleanExtra("practice_mode", false);
		int currentGrid = getIntent().getIntExtra("active_grid_num", -1);
		setCurrentActiveGridNumber(currentGrid);
		
		registrationComplete = getSharedPreferences("tba_prefs", MODE_PRIVATE).getBoolean("registration_complete", false);
		indicators = new int[] { R.id.indicator_1, R.id.indicator_2, R.id.indicator_3 };
		indicatorsOn = new int[] { R.drawable.dig_progress_1_on, R.drawable.dig_progress_2_on,
				R.drawable.dig_progress_3_on };

		viewAnimator = (ViewAnimator) findViewById(R.id.view_animator);
		viewAnimator.setVisibility(View.GONE);

		timer = (TimerView) findViewById(R.id.timer);
		timer.setType(TimerView.Type.TenSecond);
		button = (Button) findViewById(R.id.button);
		gridView = (GridSelectView) findViewById(R.id.grid_view);
		failedToPick = findViewById(R.id.failed_to_select);
		gridLayout = (GameGridLayout) findViewById(R.id.grid_layout);
		getReady = findViewById(R.id.ready_to_dig);
		stopPractice = findViewById(R.id.stop_practice);
		digProgressIndicatorBox = findViewById(R.id.dig_progess_indicator_box);
		// Progress indicators appear only in a real game, and the stop-practice control only in
		// practice.
		digProgressIndicatorBox.setVisibility(practice ? View.GONE : View.VISIBLE);
		difficultyView = (ImageView) findViewById(R.id.difficulty);
		stopPractice.setVisibility(practice ? View.VISIBLE : View.GONE);
		menu = (MenuView) findViewById(R.id.menu_view);
		menu.setListener(this);
		keysWon = 0;
		starsWon = 0;
	}

	/**
	 * Runs on every focus change, not only the first. Measured dimensions, the rocks icon and the
	 * saved square content are applied again each time, and viewIsDrawn records that the layout
	 * has been shown at least once.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		gridLayout.applyMeasuredDimensions();
		viewIsDrawn = true;
		gridLayout.addRocksIcon();
		
		if (!practice) {
			gridLayout.showSavedSquareContent(getCurrentActiveGridNumber());
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Before the first draw, onWindowFocusChanged restores the saved content instead. In game
		// mode the timer is likewise not resumed until the view has been drawn.
		if (!practice && viewIsDrawn) {
			gridLayout.showSavedSquareContent(getCurrentActiveGridNumber());
		}
		if (practice || viewIsDrawn) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					timer.resume();
				}
			});
		}
		TbaAudioPlayer.resume(TbaAudioPlayer.AudioId.PICKER_MUSIC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_DIG) {
			removeSelectionIcon();
			// resultCode is taken as an ordinal of DigResult, so Dig must return ordinals, and a
			// code outside the enum's range throws. Results other than STOP_PRACTICE, FAIL and
			// SUCCESS only clear the selection icon.
			Dig.DigResult result = Dig.DigResult.values()[resultCode];
			if (result == Dig.DigResult.STOP_PRACTICE) {
				finish();
			} else if (result == Dig.DigResult.FAIL || result == Dig.DigResult.SUCCESS) {
				TbaAudioPlayer.play(this, TbaAudioPlayer.AudioId.GRID_APP_END);
				// Remaining dig time defaults to 0 when Dig didn't supply it.
				int remainingTime = data.getIntExtra("dig_time_remaining", 0);
				showDigResult(result, remainingTime);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			    @Override
			    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			    	
			    }
			    
			    @Override
			    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			    	
			    }
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		
	}

	
	/**
	 * Hides the play area and shows totals. The instant-win row appears only when starsWon > 0,
	 * while the entries count is always shown, even as 0.
	 */
	private void showOverallResult() {
		removeSelectionIcon();
		RelativeLayout rl;
		viewAnimator.setVisibility(View.GONE);
		timer.setVisibility(View.GONE);
		digProgressIndicatorBox.setVisibility(View.GONE);
		rl = (RelativeLayout) findViewById(R.id.overall_results);
		if (starsWon > 0) {
			findViewById(R.id.prize_list_instant_wins).setVisibility(View.VISIBLE);
			((TextView) rl.findViewById(R.id.prize_qty_instant_win)).setText(String.valueOf(starsWon));
		} else {
			findViewById(R.id.prize_list_instant_wins).setVisibility(View.GONE);
		}
		((TextView) rl.findViewById(R.id.prize_qty_competition_entries)).setText(String.valueOf(keysWon));
		rl.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onTriggerGamePlay(String code) {
		if (practice) {
			super.onTriggerGamePlay(code);
		}
	}
	
	
	@Override
	public void timeFinished() {

		if (state == State.PICK) {
			showFailedToSelect();
		} else if (state == State.SUCCESS) {

			// get the indicator states and pass to the dig activity
			// This allows us to display them on the results screen

			int[] indicatorStates = getIndicatorStates();

			if (diggingAnim != null) {
				diggingAnim.stopAnimation();
			}

			Intent digIntent = new Intent(this, Dig.class);
			digIntent.putExtra("practice_mode", practice);
			digIntent.putExtra("difficulty", difficulty.name());
			digIntent.putExtra("indicator_states", indicatorStates);
			digIntent.putExtra("active_grid_num", getCurrentActiveGridNumber()); // pass the grid number to Dig
			startActivityForResult(digIntent, REQUEST_DIG);
		} else if (state == State.WAITING_FOR_NEXT_SQUARE) {
			goToNextSquare();
		} else if (state == State.WAITING_FOR_OVERALL_RESULT) {
			showOverallResult();
		}
	}

	/**
	 * Reads each indicator's tag. An indicator never lit has a null tag, so the Integer unboxing
	 * throws and the matching off drawable is used instead. For example, during the second square,
	 * indicators 1 and 2 return their tags and indicator 3 returns dig_progress_3_off.
	 */
	private int[] getIndicatorStates() {

		int[] result = new int[3];

		for (int i = 0; i < indicators.length; i++) {

			try {
				ImageView indicator = (ImageView) findViewById(indicators[i]);
				result[i] = (Integer) indicator.getTag();
			} catch (Exception e) {

				int r = 0;

				switch (i) {
				case 0:
					r = R.drawable.dig_progress_1_off;
					break;
				case 1:
					r = R.drawable.dig_progress_2_off;
					break;
				case 2:
					r = R.drawable.dig_progress_3_off;
					break;
				}
				result[i] = r;
			}
		}

		return result;
	}

	/**
	 * Reuses resetPractice to restart the pick phase. WAITING_FOR_NEXT_SQUARE is only set while
	 * currentSquare is below 3, so the counter never passes 3.
	 */
	private void goToNextSquare() {
		currentSquare++;
		resetPractice();
	}

	/**
	 * Returns to PICK: it hides the result panels, clears the selection overlay and restarts the
	 * ten-second timer, music and hurry-up prompt.
	 */
	private void resetPractice() {
		viewAnimator.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		state = State.PICK;
		setInstructionText();

		removeSelectionIcon();
		// The old hurry-up prompt is removed before a new one is posted, so at most one stays
		// pending.
		if (voHurryUp != null) {
			handler.removeCallbacks(voHurryUp);
		}
		// start the pick timer
		timer.setType(TimerView.Type.TenSecond);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				TbaAudioPlayer.play(Grid.this, TbaAudioPlayer.AudioId.PICKER_MUSIC);
				timer.start(Grid.this);
			}
		});
		
		voHurryUp = new Runnable() {
			@Override
			public void run() {
				SfxPlayer.play(Grid.this, SfxPlayer.SfxId.VO_HURRY_UP);
			}
		};

		handler.postDelayed(voHurryUp, 7000);
	}

	
	private void setInstructionText() {
		if (!practice) {
			// Indexed by currentSquare - 1, so this only works for squares 1 to 3.
			String ords[] = new String[] { "1ST", "2ND", "3RD" };
			findViewById(R.id.practice_grid_text).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.pick_a_square_text)).setText("PICK YOUR " + ords[currentSquare - 1]
					+ " SQUARE");
		} else {
			findViewById(R.id.practice_grid_text).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.pick_a_square_text)).setText(getString(R.string.grid_pick_a_square));
		}
	}

	
	@Override
	public void onClick(View v) {
		
		// Clicks are ignored during the 500 ms highlight, so a second square can't be picked and
		// buttons can't interrupt the move to get-ready.
		if (state != State.SHOW_SELECTION) {
			int id = v.getId();
			switch (id) {
			
			case R.id.stop_practice:
				SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
				showStopPractice();
				break;
				
			case R.id.play_button:
				setResult(RESULT_SHOW_PLAY_DIALOG);
				finish();
				break;
				
			case R.id.button:
				
				SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
				
				if (practice) {
					if (state == State.FAILED) {
						finish();
					}
				} else {
					// In a game the same button either advances to the next square or shows the
					// overall result, depending on which waiting state the last result set.
					if ((state == State.WAITING_FOR_NEXT_SQUARE) && (currentSquare <= 3)) {
						goToNextSquare();
					}
					if (state == State.WAITING_FOR_OVERALL_RESULT) {
						showOverallResult();
					}
				}
				break;
				
			case R.id.overall_results_close_button:
				SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
				finish();
				break;
				
			case R.id.my_grids_button:
				setResult(RESULT_SHOW_MY_GRIDS);
				finish();
				break;

			case R.id.facebook_button:
				FacebookShare.share(this, uiHelper, getString(R.string.app_name), getSharingText(id), 
					getString(R.string.facebook_share_link), getString(R.string.sharing_icon));
				gaTracker.send(MapBuilder.createEvent("Share", "Successful", "Facebook", null).build());
				break;
				
			case R.id.twitter_button:
				// Each '#' is percent-encoded as %23 before the text is handed to the Twitter
				// sharing helper.
				String shareText = getSharingText(id).replaceAll("#", "%23");
				Sharing.Twitter.post(this, shareText);
				gaTracker.send(MapBuilder.createEvent("Share", "Successful", "Twitter", null).build());
				break;
				
			case R.id.practice_button:
				SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
				resetPractice();
				break;
				
			case R.id.register_button:
				SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
				Intent reg = new Intent(this, Register.class);
				startActivity(reg);
				finish();
				break;
				
			case R.id.game_button:
				SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
				if ((state == State.WAITING_FOR_NEXT_SQUARE) && (currentSquare <= 3)) {
					goToNextSquare();
				}
				if (state == State.WAITING_FOR_OVERALL_RESULT) {
					showOverallResult();
				}
				break;
				
			// Any unmatched id is treated as a square. checkForGridClick returns -1 for ids
			// outside GRID_IDS, and selectSquare then does nothing.
			default: // it must be a gridsquare
				SfxPlayer.play(this, SfxPlayer.SfxId.SQUARE_SELECT);
				selectedGridSquareNumber = Grid.checkForGridClick(v.getId());
				selectSquare(v, id);
			}
		}
	}
	
	/**
	 * Picks the text by priority: an instant win beats a key, and with neither the default text is
	 * used, which carries no link.
	 */
	private String getSharingText(int viewId) {
		String shareLink;
		if (viewId == R.id.facebook_button) {
			shareLink = getString(R.string.facebook_share_link);
		} else {
			shareLink = getString(R.string.twitter_share_link);
		}
		String txt;
		if (starsWon > 0) {
			txt = getString(R.string.share_text_instant_prize, shareLink);
		} else if (keysWon > 0) {
			txt = getString(R.string.share_text_draw, shareLink);
		} else {
			txt = getString(R.string.share_text_default);
		}
		return txt;
	}


	/**
	 * Only an empty FrameLayout can be picked. Dug squares and the selection overlay add child
	 * views, so those squares are refused.
	 */
	private void selectSquare(View v, int id) {
		if (state == State.PICK && selectedGridSquareNumber > -1) {

			FrameLayout sq = (FrameLayout) v;

			boolean isEmptySquare = sq.getChildCount() == 0;

			if (isEmptySquare) {

				state = State.SHOW_SELECTION;
				selectedGridSquare = v.getId();

				// highlight the selected square, then show the get ready screen
				int freeSquaresLeft = getFreeSquaresLeft();
				keysLeft = getKeysLeft();
				// foundKey is true with probability keysLeft / freeSquaresLeft. For example, 2
				// keys among 8 free squares gives a ratio of 0.25, so a key is found when rand >
				// 0.75. A ratio of 1 or more always finds one.
				double ratio = (double) keysLeft / freeSquaresLeft;
				double rand = Math.random();
				foundKey = (rand > 1 - ratio);

				addSelectionIcon();
				// The listener is removed and the timer stopped so the pick timer can't reach
				// timeFinished while the highlight is showing.
				timer.removeListener();
				TbaAudioPlayer.stop(TbaAudioPlayer.AudioId.PICKER_MUSIC);
				timer.stop();
				difficulty = getWeightedDifficulty();
				difficultyLevel = difficulty.ordinal();
				gridView.showSelection(id, difficulty);
				
				// The indicator for this square is lit, and its tag records the drawable for
				// getIndicatorStates.
				ImageView indicator = (ImageView) findViewById(indicators[currentSquare - 1]);
				indicator.setImageResource(indicatorsOn[currentSquare - 1]);
				indicator.setTag(indicatorsOn[currentSquare - 1]);
				
				// After a 500 ms highlight the square overlay is hidden and the get-ready screen
				// is shown.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						gridView.hideSelection();
						showGetReadyToDig();
					}
				}, 500);
			}
		}
	}

	/**
	 * Chooses a difficulty with probability proportional to the squares of each level left. For
	 * example, 5 easy, 3 medium and 2 hard give eMax 0.5 and mMax 0.8. r = 0.3 is EASY, r = 0.65
	 * is MEDIUM and r = 0.9 is HARD.
	 */
	private Difficulty getWeightedDifficulty() {

		int easyLeft = DatabaseHelper.getDifficultySquareLeft(Difficulty.EASY);
		int medLeft = DatabaseHelper.getDifficultySquareLeft(Difficulty.MEDIUM);
		int hardLeft = DatabaseHelper.getDifficultySquareLeft(Difficulty.HARD);
		
		int totalLeft = easyLeft + medLeft + hardLeft;
 		float eMax = (float) easyLeft / (float) totalLeft;
		float mMax = eMax + ((float) medLeft / (float) totalLeft);
		
		double r = Math.random();
		
		Difficulty difficulty;
		if (r >= 0 && r <= eMax) {
			difficulty = Difficulty.EASY;
		} else if (r > eMax && r <= mMax) {
			difficulty = Difficulty.MEDIUM;
		} else {
			difficulty = Difficulty.HARD;
		}
		
		return difficulty;
	}

	/**
	 * Returns the 1-based position of the id in GRID_IDS, or -1 when it is not a grid square.
	 */
	public static int checkForGridClick(int id) {
		int i;
		for (i = 0; i < GridIds.GRID_IDS.length; i++) {
			int sq = GridIds.GRID_IDS[i];
			if (sq == id) {
				return i + 1;
			}
		}
		return -1;
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes directly. Outside the highlight it opens the stop confirmation.
		if (state != State.SHOW_SELECTION) {
			showStopPractice();
		}
	}

	/**
	 * The timer is paused while the dialog is open. The negative button ends the activity, and any
	 * other button resumes the timer.
	 */
	private void showStopPractice() {
		timer.pause();
		TextDialog stopConfirm = new TextDialog(this);
		stopConfirm.createWith(R.string.stop_practice_dialog_confirm_title, R.string.stop_practice_confirm_message,
				R.string.stop_practice_stop, R.string.stop_practice_carry_on);
		stopConfirm.setButtonListener(new TextDialog.DialogButtonListener() {
			@Override
			public void onDialogButtonPressed(TextDialog dialog, int button) {
				if (button == R.id.negativeButton) {
					finish();
				} else {
					timer.resume();
				}
			}
		});
		stopConfirm.show();
	}

	
	// ----- UI controllers ----- //

	private void showFailedToSelect() {
		// Called when the pick timer expires in PICK.
		state = State.FAILED;
		gridView.setVisibility(View.INVISIBLE);
		viewAnimator.setVisibility(View.VISIBLE);
		viewAnimator.setDisplayedChild(ViewIndex.FAILED_TO_SELECT.ordinal());
		SfxPlayer.play(this, SfxPlayer.SfxId.TIMES_UP);
		if (practice) {
			button.setText(R.string.grid_practice_failed_button_close);
			stopPractice.setVisibility(View.INVISIBLE);
		} else {
			
			// After the third square the next step is the overall result. Otherwise the round
			// moves to the next square and its indicator gets a cross.
			if (currentSquare == 3) {
				state = State.WAITING_FOR_OVERALL_RESULT;
				button.setText("NEXT");
			} else {
				state = State.WAITING_FOR_NEXT_SQUARE;
				button.setText("NEXT SQUARE");
			}
			ImageView indicator = (ImageView) findViewById(indicators[currentSquare - 1]);
			indicator.setImageResource(R.drawable.dig_progress_cross);
			indicator.setTag(R.drawable.dig_progress_cross);
			
			// A fresh ten-second timer lets timeFinished advance on its own if the player doesn't
			// press the button.
			timer.setType(TimerView.Type.TenSecond);
			
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					timer.start(Grid.this);				
				}
			});
			
			voHurryUp = new Runnable() {
				@Override
				public void run() {
					SfxPlayer.play(Grid.this, SfxPlayer.SfxId.VO_HURRY_UP);
				}
			};
			
			handler.postDelayed(voHurryUp, 7000);
		}
	}

	private void showGetReadyToDig() {
		// SUCCESS makes the end of the five-second countdown launch Dig from timeFinished. The "3,
		// 2, 1" prompt is posted 2400 ms into that countdown.
		state = State.SUCCESS;
		if (voHurryUp != null) {
			handler.removeCallbacks(voHurryUp);
		}
		gridView.setVisibility(View.INVISIBLE);
		viewAnimator.setVisibility(View.VISIBLE);
		viewAnimator.setDisplayedChild(ViewIndex.GET_READY_TO_DIG.ordinal());
		difficultyView.setImageResource(difficulty.labelId);
		diggingAnim.startAnimation();
		timer.setType(TimerView.Type.FiveSecond);
		timer.start(this);
		vo321 = new Runnable() {
			@Override
			public void run() {
				SfxPlayer.play(Grid.this, SfxPlayer.SfxId.VO_321);
			}
		};
		handler.postDelayed(vo321, 2400);
	}

	/**
	 * Practice shows a tick or cross and a registration prompt but never saves. Game mode sets the
	 * next waiting state, resolves any key entry and saves the square.
	 */
	private void showDigResult(Dig.DigResult result, int timeRemaining) {

		gridView.setVisibility(View.INVISIBLE);
		viewAnimator.setVisibility(View.VISIBLE);

		if (practice) {

			viewAnimator.setDisplayedChild(ViewIndex.PRACTICE_DIG_RESULT.ordinal());

			TextView resultText = (TextView) findViewById(R.id.practice_dig_result_text);
			ImageView tickCross = (ImageView) findViewById(R.id.practice_dig_tick_cross);
			Button regButton = (Button) findViewById(R.id.register_button);

			if (result == Dig.DigResult.SUCCESS) {

				// The dig time Dig had left is shown on the timer.
				timer.setRemainingTime(timeRemaining);
				addGridSquareIcon(R.drawable.hole_incomplete, true);
				tickCross.setImageResource(R.drawable.success_tick);

				if (registrationComplete) {
					resultText.setText(R.string.grid_practice_dig_success_no_reg);
					regButton.setVisibility(View.GONE);
				} else {
					resultText.setText(R.string.grid_practice_dig_success);
					regButton.setVisibility(View.VISIBLE);
				}

			} else {

				timer.setRemainingTime(0);
				addGridSquareIcon(R.drawable.hole_incomplete, true);
				
				if (registrationComplete) {
					resultText.setText(R.string.grid_practice_dig_failed_no_reg);
					regButton.setVisibility(View.GONE);
				} else {
					resultText.setText(R.string.grid_practice_dig_failed);
					regButton.setVisibility(View.VISIBLE);
				}

				tickCross.setImageResource(R.drawable.failed_cross);

			}

		} else {

			viewAnimator.setDisplayedChild(ViewIndex.GAME_DIG_RESULT.ordinal());
			ImageView indicator = (ImageView) findViewById(indicators[currentSquare - 1]);
			final TextView resultText = (TextView) findViewById(R.id.game_dig_result_text);
			final ImageView digResultImage = (ImageView) findViewById(R.id.game_dig_result_image);

			// One is subtracted for the square just dug, which is saved only later in this method
			// or in the entry callback. For example, with one free square before the dig the
			// result is 0, so the overall result follows even before the third pick.
			int freeSquaresLeft = getFreeSquaresLeft()-1;
			String triggerCode = getTbaApplication().getAlrezaTriggerCode();
			
			if (currentSquare != 3 && freeSquaresLeft != 0) {
				state = State.WAITING_FOR_NEXT_SQUARE;
				((Button) findViewById(R.id.game_button)).setText("NEXT SQUARE");
			} else {
				((Button) findViewById(R.id.game_button)).setText("NEXT");
				state = State.WAITING_FOR_OVERALL_RESULT;
			}

			if (result == Dig.DigResult.SUCCESS) {

				prizeResult = Constants.DigForPrizeResult.COMPLETE;

				timer.setRemainingTime(timeRemaining);

				// An entry is sent only when a key was rolled, keys were left at pick time and a
				// connection is available. Otherwise the square shows as rock.
				if (foundKey && keysLeft > 0) {
					boolean connectionStatus = checkForInternetConnection();
					if(connectionStatus) {
						
						gaTracker.send(MapBuilder.createEvent("ENTRIES", "AND_ENTRIES", null, null).build());
						
						digResultImage.setVisibility(View.INVISIBLE);
						resultText.setText("");
						Entry ent = new Entry(getRegisteredUser().getFirstname(), true, triggerCode, difficulty.name(), getRegisteredUser().getAppId(), getCurrentActiveGridNumber());
						
						// The loading dialog can't be dismissed by the user while the entry
						// request is in flight. Both callbacks dismiss it and make it cancelable
						// again.
						loading.setCancelable(false);
						loading.setCanceledOnTouchOutside(false);
						loading.setMessage(getResources().getString(R.string.dialog_generic_loading));
						loading.show();
														
						TbaAPI.getInstance().sendEntry(ent, new TbaAPI.SendEntryCallback() {
								
							@Override
							public void onSendEntryCallbackSuccess(Entry entry) {
								if (!finished) {
									loading.dismiss();
									loading.setCancelable(true);
									keysWon++;
									prizeResult = Constants.DigForPrizeResult.KEY;
									// An instant win counts both as a key and as a star, and the
									// prize is kept in prizes and saved with the square.
									if(entry.isInstantWin()) {
										SfxPlayer.play(Grid.this, SfxPlayer.SfxId.WIN_INSTANT);
										gaTracker.send(MapBuilder.createEvent("INSTANT WINS", "AND_INSTANT_WINS", null, null).build());
										starsWon++;
										prizeResult = Constants.DigForPrizeResult.PRIZE;
										
										Prize prize = entry.getPrize();
										prizes.add(prize);
										
										addGridSquareIcon(R.drawable.hole_star, true);
										digResultImage.setImageResource(R.drawable.dig_result_both);
										resultText.setText("CONGRATS!\nYOU HAVE JUST WON AN INSTANT PRIZE (" + prize.getName() +") AND A GOLDEN KEY (1 ENTRY TO THE COMPETITION)");
										saveGridState(prizeResult, foundKey, prize);
									} else {
										SfxPlayer.play(Grid.this, SfxPlayer.SfxId.WIN_KEY);
										Log.i(TAG, "*********910:about to call addGridSquareIcon");
										addGridSquareIcon(R.drawable.hole_key, true);
										digResultImage.setImageResource(R.drawable.dig_result_key);
										resultText.setText("CONGRATS!\nYOU HAVE JUST WON A GOLDEN KEY\n(1 ENTRY TO THE COMPETITION)");
										saveGridState(prizeResult, foundKey, null);
									}
									
									digResultImage.setVisibility(View.VISIBLE);
									resumeTimerOnDigResult();
								}
							}
							
							@Override
							public void onSendEntryCallbackFailed(String error) {
								if (!finished) {
									loading.dismiss();
									loading.setCancelable(true);
									Log.e(TAG, ">>>>>> REPLY FROM ENTRY API CALL....error : " + error);
									// A failed entry request is shown and saved as a rock, keeping
									// prizeResult COMPLETE.
									showFoundRock(resultText, digResultImage);
								}
							}
						});
					} else {
						showFoundRock(resultText, digResultImage);
					}
				} else {
		
					showFoundRock(resultText, digResultImage);
				}

				// Runs straight after the entry request starts. The callback later clears this
				// icon and draws the key or star icon in its place.
				addGridSquareIcon(R.drawable.hole_incomplete, true);
				indicator.setImageResource(R.drawable.dig_progress_tick);
				indicator.setTag(R.drawable.dig_progress_tick);

			} else {

				// A failed dig is saved as INCOMPLETE with no key, whatever was rolled at pick
				// time.
				timer.setRemainingTime(0);
				resultText.setText(getString(R.string.grid_failed_to_reach_bottom));
				addGridSquareIcon(R.drawable.hole_incomplete, true);
				digResultImage.setImageResource(R.drawable.failed_cross);
				indicator.setImageResource(R.drawable.dig_progress_cross);
				indicator.setTag(R.drawable.dig_progress_cross);
				resumeTimerOnDigResult();
				prizeResult = Constants.DigForPrizeResult.INCOMPLETE;
				saveGridState(prizeResult, false, null);
			}

			
		}
	}
	
	/**
	 * Shared by the no-key, no-connection and failed-request paths. It saves with the current
	 * prizeResult and the rolled foundKey, so a key that couldn't be sent is still recorded as
	 * present.
	 */
	private void showFoundRock(TextView resultText, ImageView digResultImage) {
		SfxPlayer.play(Grid.this, SfxPlayer.SfxId.UNEARTH_ROCK);
		digResultImage.setVisibility(View.VISIBLE);
		resultText.setText(getString(R.string.grid_found_rock));
		addGridSquareIcon(R.drawable.hole_incomplete, true);
		resumeTimerOnDigResult();
		digResultImage.setImageResource(R.drawable.hole_rock);
		saveGridState(prizeResult, foundKey, null);
	}
	
	
	/**
	 * Prize name and code stay null when there is no prize. The difficulty is stored as its
	 * ordinal, taken from difficultyLevel.
	 */
	private void saveGridState(Constants.DigForPrizeResult prizeResult, boolean keyPresent, Prize prize) {
		String prizeName = null;
		String prizeCode = null;
		if (prize != null) {
			prizeName = prize.getName();
			prizeCode = prize.getCode();
		}
		if (selectedGridSquareNumber > -1) {
			DatabaseHelper.save(getCurrentActiveGridNumber(), selectedGridSquareNumber, prizeResult.name(), keyPresent, difficultyLevel, prizeName, prizeCode);
		}
	}

	
	/**
	 * Queries are keyed by the active grid number, so they reflect only what saveGridState has
	 * stored for that grid.
	 */
	private int getFreeSquaresLeft() {
		return DatabaseHelper.getFreeSquaresCount(getCurrentActiveGridNumber());
	}

	private int getKeysLeft() {
		return DatabaseHelper.getKeysLeft(getCurrentActiveGridNumber());
	}

	/**
	 * Starts a five-second timer whose expiry, through timeFinished, moves on according to the
	 * waiting state set in showDigResult.
	 */
	private void resumeTimerOnDigResult() {
		timer.setType(TimerView.Type.FiveSecond);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				timer.start(Grid.this);				
			}
		});
	}

	
	/*
	 * Adds an overlay selection icon to the currently selected grid square
	 */
	private void addSelectionIcon() {
		// The "selectionIcon" tag is how removeSelectionIcon finds this overlay. While it is
		// present the square also counts as non-empty.
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.hole_selected);
		iv.setTag("selectionIcon");
		FrameLayout fl = (FrameLayout) findViewById(selectedGridSquare);
		fl.addView(iv);
	}

	
	/*
	 * Adds the given icon to the currently selected grid square, optionally
	 * clearing its previous content first
	 */
	private void addGridSquareIcon(int icon, boolean clearFirst) {
		ImageView iv = new ImageView(this);
		iv.setImageResource(icon);
		FrameLayout fl = (FrameLayout) findViewById(selectedGridSquare);
		if (fl != null) {
			if (clearFirst) {
				fl.removeAllViews();
			}
			fl.addView(iv);
		}
	}
	

	/*
	 * Removes the overlay selection icon from the currently selected grid
	 * square
	 */
	private void removeSelectionIcon() {
		// Any exception, such as no square having been selected yet, is swallowed, and the square
		// is left as it is.
		try {
			FrameLayout fl = (FrameLayout) findViewById(selectedGridSquare);
			for (int i = 0; i < fl.getChildCount(); i++) {
				ImageView iv = (ImageView) fl.getChildAt(i);
				if (iv.getTag().equals("selectionIcon")) {
					fl.removeView(iv);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCrossClicked() {
		// Closing the menu only hides it. Game state and timers are left unchanged.
		menu.hide();
	}

	@Override
	public void onMenuItemClicked(MenuItem item) {
	}
}
