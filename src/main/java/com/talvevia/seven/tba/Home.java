/*
 * Runs the home screen. On creation it first sends the user through a splash screen and then an
 * intro screen, using startActivityForResult; once both are passed it builds the home layout, the
 * winner banner, the looping island and the shovel image. onResume reads shared preferences to
 * choose practice or registered mode, may launch gameplay on its own, and sends winner and
 * active-grid requests guarded by application-level flags. Starting a game runs a timed
 * fade-and-spin shovel sequence on the handler, then opens the grid screen unless the active grid
 * has no free squares. ObjectAnimators drive the frame animations by calling setIslandAnimation
 * and setAnimation by property name, and each call replaces one shared bitmap per image.
 */
package com.talvevia.seven.tba;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannetia.android.lib.system.Screen;
import com.lannetia.android.lib.util.BitmapUtils;
import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.audio.TbaAudioPlayer;
import com.talvevia.seven.tba.base.BaseActivity;
import com.talvevia.seven.tba.db.DatabaseHelper;
import com.talvevia.seven.tba.dialog.TextDialog;
import com.talvevia.seven.tba.menu.MenuItem;
import com.talvevia.seven.tba.menu.MenuPage;
import com.talvevia.seven.tba.menu.MenuView;
import com.talvevia.seven.tba.model.User;
import com.talvevia.seven.tba.sfx.SfxPlayer;

import org.codehaus.jackson.map.ObjectMapper;

public class Home extends BaseActivity implements View.OnClickListener, MenuView.MenuListener
{	
	private static final String TAG = Home.class.getSimpleName();
	
	/**
	 * Request codes for the splash and intro screens; in onActivityResult a cancelled result from
	 * either finishes Home, and any other result runs init again.
	 */
	private static final int REQUEST_SPLASH   = 0;
	private static final int REQUEST_TUTORIAL = 1;
	
	/**
	 * How long the winner banner stays fully shown between the end of its show animation and the
	 * start of its hide animation.
	 */
	private static final long NOTIFICATION_SHOW_TIME = 3000; // 3 seconds
	
	// The frames of shovel and island animations
	private static final int ISLAND_FRAMES[] = {
		R.drawable.islands_0,  R.drawable.islands_1,  R.drawable.islands_2,  R.drawable.islands_3,  R.drawable.islands_4,  R.drawable.islands_5,
		R.drawable.islands_6,  R.drawable.islands_7,  R.drawable.islands_8,  R.drawable.islands_9,  R.drawable.islands_10, R.drawable.islands_11,
		R.drawable.islands_12, R.drawable.islands_13, R.drawable.islands_14, R.drawable.islands_15, R.drawable.islands_16, R.drawable.islands_17,
	    R.drawable.islands_18, R.drawable.islands_19, R.drawable.islands_20, R.drawable.islands_21, R.drawable.islands_22, R.drawable.islands_23
	};
	
	/**
	 * Indexed 0 to 19 by the spin animator in doStartGame; frame 0 is also the image measured to
	 * pick the decode sample size and shown while idle.
	 */
	private static final int SHOVEL_FRAMES[] = {
		R.drawable.shovel_0000, R.drawable.shovel_0001, R.drawable.shovel_0002, R.drawable.shovel_0003, R.drawable.shovel_0004,
		R.drawable.shovel_0005, R.drawable.shovel_0006, R.drawable.shovel_0007, R.drawable.shovel_0008, R.drawable.shovel_0009,
		R.drawable.shovel_0010, R.drawable.shovel_0011, R.drawable.shovel_0012, R.drawable.shovel_0013, R.drawable.shovel_0014,
		R.drawable.shovel_0015, R.drawable.shovel_0016, R.drawable.shovel_0017, R.drawable.shovel_0018, R.drawable.shovel_0019
	};
	
	// GUI
	private MenuView         menu;
	/**
	 * Island and shovel views are looked up only in the layout branch of init, so they stay null
	 * while the splash or intro screens are pending.
	 */
	private ImageView        island;
	private ImageView        shovelImage;
	private View             notificationView;
	private Animation        show;
	private Animation        hide;
	private ObjectAnimator   islandAnimation;
	/**
	 * Each bitmap field holds only the frame currently shown; the setter recycles it before
	 * decoding the next one.
	 */
	private Bitmap           islandBitmap, shovelBitmap;
	/**
	 * Decode options with an inSampleSize computed once in init, so every frame is decoded at the
	 * same reduced size.
	 */
	private BitmapFactory.Options islandOptions, shovelOptions;
	
    boolean mBound = false;
    
    TextDialog gridErrorDialog;

	private SharedPreferences prefs        = null;
	/**
	 * Refreshed from the launch_gameplay intent extra on every resume.
	 */
	private boolean           launch       = false;
	/**
	 * Stays true until onResume finds registration_complete in prefs; passed to the grid screen as
	 * practice_mode.
	 */
	private boolean           practice     = true;
	/**
	 * Starts at -1 so the first setAnimation call, with frame 0, always decodes a bitmap.
	 */
	private int               currentFrame = -1;
	/**
	 * This flag and the next only pick the close sound in onCrossClicked, and that method clears
	 * them.
	 */
	private boolean           playBtnClicked   = false;
	private boolean           gridIsFullShown  = false;
	/**
	 * Set true on every activity result and false when the how-to-play popup is reopened, so
	 * onResume leaves the loading dialog up in that case.
	 */
	private boolean           autoHideLoadingSpinner;
	private boolean           buttonsActive;
	
	/**
	 * Null until init builds the layout; onTouchEvent checks for that.
	 */
	private GestureDetectorCompat gestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Prefs must be open before init, because init reads accepted_tandcs.
		prefs = getSharedPreferences("tba_prefs", MODE_PRIVATE);
		init();
	}

	@Override
	protected void onDestroy() 
	{
		Log.i(TAG, "onDestroy()");
		// Pairs with the startListening call at the end of init.
		getTbaApplication().forceStopListening();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The island animator repeats forever, so it is cancelled here and started again in
		// onResume.
		if (islandAnimation != null) {
			islandAnimation.cancel();
		}
	}

	/**
	 * The sent flag is set before the request and cleared in both callbacks, so onResume does not
	 * stack requests; a null message shows nothing, and with no connection the flag stays clear
	 * and the next resume tries again.
	 */
	public void getWinner() {
		if (checkForInternetConnection()) {
			getTbaApplication().setSentWinnerRequest(true);
			TbaAPI.getInstance().getLatestWinner(new TbaAPI.GetLatestWinnerCallback() {
				@Override
				public void onGetLatestWinnerSuccess(String message) {
					if (message != null) {
						showWinnerNotification(message);
					}
					getTbaApplication().setSentWinnerRequest(false);
				}
				@Override
				public void onGetLatestWinnerFailed() {
					getTbaApplication().setSentWinnerRequest(false);
				}
			});
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		// When the intent carries exit_app true, the activity finishes and skips all of the resume
		// set-up below.
		boolean exitApp = getIntent().getBooleanExtra("exit_app", false);
		if (exitApp) {
			finish();
		} else {
			// Undoes the hiding done by doStartGame, since a finished or cancelled game returns to
			// this screen.
			restoreButtons();
			if (menu != null) {
				menu.setButtonsActive(true);
			}
			
			// If the user has completed registration, practice is false as they
			// will be using their active grid.
			if (prefs.getBoolean("registration_complete", false))
			{
				practice = false;
				showRegisteredUserView();
				try {
					// Missing details default to an empty JSON object; any parse failure is
					// ignored and no user is set.
					String userJson = prefs.getString("registration_details", "{}");
					ObjectMapper mapper = new ObjectMapper();
					setRegisteredUser(mapper.readValue(userJson, User.class));
				} catch (Exception e) { }
			} else {
				practice = true;
			}

			// If the game should auto launch, then do that.
			launch = getIntent().getBooleanExtra("launch_gameplay", false);
			// Auto-launch only applies to registered users. The extra is removed so a later resume
			// does not launch again, and buttons stay inactive until the game starts. Posting with
			// zero delay runs startGame after onResume returns.
			if (launch && !practice) {
                if (menu != null) {
                    menu.setButtonsActive(false);
                }
				getIntent().removeExtra("launch_gameplay");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startGame(false);
					}
				},0);
			}
			
			// If we haven't checked for the latest winner, then do that.
			if (!getTbaApplication().haveSentWinnerRequest()) {
				getWinner();
			}
			
			// If we haven't checked for the latest grid, then do that.
			if (!getTbaApplication().haveSentGridRequest()) {
				getActiveGrid(false, false);
			}
			
            // Make sure to dismiss it
			if (loading != null && loading.isShowing() && autoHideLoadingSpinner) {
                loading.dismiss();
			}

			// Null until init builds the layout; otherwise this restarts the loop cancelled in
			// onPause.
			if (islandAnimation != null) {
				islandAnimation.start();
			}

            sizeShovel();
		}
	}
	
	/**
	 * Swaps the practice-or-register choice for the waiting message; the catch covers the layout
	 * not being set yet, when findViewById returns null.
	 */
	private void showRegisteredUserView()
	{
		try {
			TextView tv = (TextView)findViewById(R.id.instructions_centered);
			tv.setText(getString(R.string.waiting_message).toUpperCase());
			findViewById(R.id.practice).setVisibility(View.GONE);
			findViewById(R.id.or_text).setVisibility(View.GONE);
			findViewById(R.id.register).setVisibility(View.GONE);
			findViewById(R.id.waiting_message).setVisibility(View.VISIBLE);
		} catch (Exception e) { }
	}
	
	/**
	 * On success the grid number is saved and stored, then either or both follow-up screens open
	 * as the flags ask. On failure grid 1 is used and only a game start follows, not My Grids.
	 * With no connection nothing happens and no callback runs.
	 */
	private void getActiveGrid(final boolean startGameOnSuccess, final boolean startMyGridsOnSuccess)
	{
		if (checkForInternetConnection()) {
			getTbaApplication().setSentGridRequest(true);
			TbaAPI.getInstance().getCurrentActiveGrid(new TbaAPI.getCurrentActiveGridNumberCallback() {
				@Override
				public void onGetCurrentActiveGridNumberSuccess(int activeGridNum) {
					if(activeGridNum != getCurrentActiveGridNumber()){
						// Written to prefs because doStartGame reads grid from there, with a
						// default of 1, just before opening gameplay; commit writes it before
						// returning.
						prefs.edit().putInt("grid", activeGridNum).commit();
					}
                    setCurrentActiveGridNumber(activeGridNum);
					getTbaApplication().setSentGridRequest(false);
	    			if (startGameOnSuccess) {
	    				startGame(practice);
	    			}
	    			if (startMyGridsOnSuccess) {
	    				startMyGridsActivity();
	    			}
				}
				@Override
				public void onGetCurrentActiveGridNumberFailed() {
                    setCurrentActiveGridNumber(1);
					getTbaApplication().setSentGridRequest(false);
	    			if (startGameOnSuccess) {
	    				startGame(practice);
	    			}
				}
			});
		}
	}
	
	private void restoreButtons()
	{
		try {
			// Restore screen
			findViewById(R.id.practice).setVisibility(View.VISIBLE);
			findViewById(R.id.or_text).setVisibility(View.VISIBLE);
			findViewById(R.id.register).setVisibility(View.VISIBLE);
			findViewById(R.id.instructions_centered).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_buttons).setVisibility(View.VISIBLE);
			// A shovel alpha of 0.3 is the dimmed idle look; doStartGame fades it from 0.3 up to
			// 1.
			findViewById(R.id.shovel).setAlpha(0.3f);
            menu.setButtonsActive(true);
		} catch (Exception e) { }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		autoHideLoadingSpinner = true;
		// Only splash and intro results are handled here; they are not passed to super.
		if (requestCode == REQUEST_SPLASH || requestCode == REQUEST_TUTORIAL) {
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				init();
			}
		} else {
			if (requestCode == REQUEST_CODE_MY_GRIDS || requestCode == REQUEST_CODE_GAMEPLAY) {
				// Either the My Grids or the gameplay screen can ask for the how-to-play popup on
				// return, and the spinner is then left showing.
				if (resultCode == RESULT_SHOW_PLAY_DIALOG) {
					autoHideLoadingSpinner = false;
					showHowToPlayPopup(menu);
				}
			}
			if (requestCode == REQUEST_CODE_GAMEPLAY && resultCode == RESULT_SHOW_MY_GRIDS) {
				startMyGridsActivity();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * There are three stages: splash, then intro until accepted_tandcs is stored, then the real
	 * layout. Each screen launched for a result brings control back through onActivityResult,
	 * which calls init again to check the next stage.
	 */
	private void init()
	{
		if (!getTbaApplication().getSplashShown()) {
			startActivityForResult(new Intent(this, Splash.class), REQUEST_SPLASH);
		} else if (!prefs.getBoolean("accepted_tandcs", false)) {
			Intent intro = new Intent(this, Intro.class);
			startActivityForResult(intro, REQUEST_TUTORIAL);
		} else {
			setContentView(R.layout.home);
			
		    island = (ImageView)findViewById(R.id.island);
		    
		    menu = (MenuView)findViewById(R.id.menu_view);
		    menu.setListener(this);
		    
			// Load and configure animations for notifications.
		    show = AnimationUtils.loadAnimation(this, R.anim.menu_show);
		    // After the banner slides in it is made visible, held for NOTIFICATION_SHOW_TIME, then
		    // slid out; the hide listener makes it invisible again.
		    show.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					notificationView.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							notificationView.startAnimation(hide);
						}
					}, NOTIFICATION_SHOW_TIME);
				}
		    });
		    
	        hide = AnimationUtils.loadAnimation(this, R.anim.menu_hide);
	        hide.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					notificationView.setVisibility(View.INVISIBLE);
				}
	        });
	        
			// Inflated without a parent and laid over the content 32 dp from the top, full width;
			// it starts invisible until a winner message arrives.
			notificationView = getLayoutInflater().inflate(R.layout.bamboo_frame, null);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = Screen.getPixelsFromDp(this, 32);
			notificationView.setVisibility(View.INVISIBLE);
			addContentView(notificationView, layoutParams);
			
			shovelImage = (ImageView)findViewById(R.id.shovel);
            // Must run before the shovel options below, which read the layout height it sets.
            sizeShovel();
			
		    // Integer.MAX_VALUE leaves one side unconstrained: the shovel sample size depends only
		    // on the view height, and the island's only on the display width.
		    shovelOptions = BitmapUtils.createOptionsWithInSampleSize(getResources(), SHOVEL_FRAMES[0], Integer.MAX_VALUE, shovelImage.getLayoutParams().height);
		    islandOptions = BitmapUtils.createOptionsWithInSampleSize(getResources(), ISLAND_FRAMES[0], getWindowManager().getDefaultDisplay().getWidth(), Integer.MAX_VALUE);
		    
			// The property name makes the animator call setIslandAnimation with frames 0 to 23,
			// linear over 2000 ms, which is about 12 frames per second, repeating without end;
			// onResume starts it.
			islandAnimation = ObjectAnimator.ofInt(this, "islandAnimation", 0, 23);
			islandAnimation.setDuration(2000);
			islandAnimation.setInterpolator(new LinearInterpolator());
			islandAnimation.setRepeatCount(ObjectAnimator.INFINITE);

			gestureDetector = new GestureDetectorCompat(this, new MenuGestureDetector());

			getTbaApplication().startListening();
		}
	}

	/**
	 * Make sure the shovel is sized relative to the screen height
	 */
	private void sizeShovel() {
		try {
			shovelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shovel_0000, null);
			ViewGroup.LayoutParams imageParams = shovelImage.getLayoutParams();
			shovelImage.setImageBitmap(shovelBitmap);
			Screen screen = new Screen(this);
			// The height is 95% of the screen and the width follows a fixed 0.5518 ratio; a 1920
			// px screen gives 1824 by (int)1006.48, which is 1006. Frame 0 is decoded here without
			// sample options. Exceptions are swallowed, as when shovelImage is still null before
			// init.
			float ratio = 0.5518f;
			int screenHeight = screen.height;
			int imgH = (int) (screenHeight * 0.95);
			int imgW = (int) ((float)imgH * ratio);
			imageParams.height = imgH;
			imageParams.width = imgW;
			shovelImage.setLayoutParams(imageParams);
		} catch (Exception e) { }
	}

	/**
	 * Practice starts at once. A real game needs a connection, and it starts now if a grid number
	 * above 0 is known, or else after getActiveGrid calls back. Offline, the buttons are just
	 * re-enabled.
	 */
	private void startGame(boolean isPractice)
	{
		practice = isPractice;
		
		if (practice) {
			doStartGame();
		} else if (checkForInternetConnection()) {
			if (getCurrentActiveGridNumber() > 0) {
				doStartGame();
			} else {
				getActiveGrid(true, false);
			}
		} else {
			menu.setButtonsActive(true);
		}
	}
	
	/**
	 * Timeline: at 0 ms sound plays, the UI hides and the shovel fades in; at 1000 ms the phone
	 * vibrates for 300 ms and an 800 ms spin of frames 0 to 19 begins, ending around 1800 ms; at
	 * 2000 ms the spin is cancelled if still running and gameplay opens. The sound stops when the
	 * spin ends or is cancelled.
	 */
	protected void doStartGame() 
	{
		TbaAudioPlayer.play(this, TbaAudioPlayer.AudioId.CELEBRATION);
		
		int fadeTime = 1000;
		int spinTime = 1000;
		
		// Hide everything
		findViewById(R.id.practice).setVisibility(View.GONE);
		findViewById(R.id.or_text).setVisibility(View.GONE);
		findViewById(R.id.register).setVisibility(View.GONE);
		findViewById(R.id.instructions_centered).setVisibility(View.GONE);
		findViewById(R.id.bottom_buttons).setVisibility(View.GONE);
		findViewById(R.id.waiting_message).setVisibility(View.GONE);
		findViewById(R.id.waiting_message).setVisibility(View.GONE);
		menu.setButtonsActive(false);
		
        // Fade in the shovel
        final ImageView shovel = (ImageView)findViewById(R.id.shovel);
        shovel.setAlpha(1.0f);
        AlphaAnimation animShovelIn = new AlphaAnimation(0.3f, 1f);
        animShovelIn.setDuration(fadeTime);
        animShovelIn.setFillAfter(true);
        shovel.startAnimation(animShovelIn);
        
		// Spin shovel
		final ObjectAnimator anim = ObjectAnimator.ofInt(this, "animation", 0, 19);
		anim.setDuration((int)(spinTime * 0.8));
		anim.setInterpolator(new LinearInterpolator());
		anim.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) { }
			@Override public void onAnimationRepeat(Animator animation) { }
			@Override public void onAnimationEnd(Animator animation) {
				TbaAudioPlayer.stop(TbaAudioPlayer.AudioId.CELEBRATION);
			}
			@Override public void onAnimationCancel(Animator animation) {
				TbaAudioPlayer.stop(TbaAudioPlayer.AudioId.CELEBRATION);
			}
		});
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Vibrator vibrate = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				vibrate.vibrate(300);
				anim.start();
			}
		}, fadeTime);
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reads the number saved by getActiveGrid, falling back to 1 if none was ever
				// saved.
				int gridNum = prefs.getInt("grid", 1);
				setCurrentActiveGridNumber(gridNum);
				anim.cancel();
				startGameActivity();
			}
		}, 2000);
	}
	
	protected void startGameActivity()
	{
		// With no free square left on the active grid, the full-grid popup is shown instead of the
		// grid screen.
		if(DatabaseHelper.getFreeSquaresCount(getCurrentActiveGridNumber()) < 1) {
			showGridFullDialog();
		}else{
			Intent play = new Intent(this, Grid.class);
			play.putExtra("practice_mode", practice);
			play.putExtra("active_grid_num", getCurrentActiveGridNumber());
			startActivityForResult(play, REQUEST_CODE_GAMEPLAY);
		}
	}
	
	/**
	 * The flag makes closing the popup play the popup-close sound. The last grid gets its own
	 * text. The buttons are restored, then the view is switched to the waiting message, and the
	 * menu buttons stay inactive until the popup is closed.
	 */
	private void showGridFullDialog(){
		gridIsFullShown = true;
		SfxPlayer.play(this, SfxPlayer.SfxId.POPUP);
		
		View v = LayoutInflater.from(this).inflate(R.layout.how_to_play_menu_content, null);
		TextView text = (TextView)v.findViewById(R.id.how_to_play_text);
		
		menu.setCustomMenu("GRID IS FULL", v);
		menu.show(true, true);
		text.setText(getString(R.string.grid_full));
        if(getCurrentActiveGridNumber() == TOTAL_GRIDS) {
            text.setText(getString(R.string.grid_full_ended));
        }
		restoreButtons();
		showRegisteredUserView();
        menu.setButtonsActive(false);
	}

	public void setAnimation(int frame)
	{
		// Repeated frames are skipped, so the animator may call this many times per frame at
		// little cost.
		if (frame != currentFrame) {
			currentFrame = frame;
			if (shovelBitmap != null) {
				shovelBitmap.recycle();
			}
			// Decoded with the sample size from init, so it is smaller than the full-size frame 0
			// that sizeShovel loads.
			shovelBitmap = BitmapFactory.decodeResource(getResources(), SHOVEL_FRAMES[currentFrame], shovelOptions);
			shovelImage.setImageBitmap(shovelBitmap);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Clicks do nothing while buttons are inactive; each menu page opened here turns them off
		// until a cross, back press, fling or menu item turns them on again.
		if (menu.areButtonsActive()) {
			switch (id) {
				case R.id.practice:
					SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
					startGame(true);
					break;
				case R.id.register:
					SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
					Intent register = new Intent(this, Register.class);
					startActivity(register);
					break;
				case R.id.show_button:
					SfxPlayer.play(this, SfxPlayer.SfxId.MENU_DOWN);
					menu.setMenu(MenuPage.THE_SHOW);
					menu.show();
					menu.setButtonsActive(false);
					break;
				case R.id.mygrids_button:
					startMyGridsActivity();
					break;
				case R.id.play_button:
					playBtnClicked = true;
					SfxPlayer.play(this, SfxPlayer.SfxId.POPUP);
					menu.setButtonsActive(false);
					showHowToPlayPopup(menu);
					break;
				case R.id.help_button:
					SfxPlayer.play(this, SfxPlayer.SfxId.MENU_DOWN);
					menu.setMenu(MenuPage.HELP);
					menu.show();
					menu.setButtonsActive(false);
					break;
				case R.id.menu_button:
					SfxPlayer.play(this, SfxPlayer.SfxId.MENU_DOWN);
					menu.setMenu(MenuPage.MORE);
					menu.show();
					menu.setButtonsActive(false);
					break;
			}
		}
	}
	
	/**
	 * A spinner is shown while My Grids loads. With no grid number known yet, the active grid is
	 * fetched first and its success callback opens My Grids.
	 */
	private void startMyGridsActivity()
	{
		if (getCurrentActiveGridNumber() > 0)
		{
			SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
			loading.setMessage(getResources().getString(R.string.dialog_generic_loading));
			loading.show();
			Intent intent = new Intent(this, MyGrids.class);
			intent.putExtra("active_grid_num", getCurrentActiveGridNumber());
			startActivityForResult(intent, REQUEST_CODE_MY_GRIDS);
		} else {
			getActiveGrid(false, true);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Menu is null when the layout was never built, such as while the splash screen is
		// pending.
		if (menu == null) {
			finish();
		} else {
			if (menu.shown()) {
				menu.hide();
                menu.setButtonsActive(true);
			} else {
				TextDialog exitDialog = new TextDialog(this);
				exitDialog.createWith(
					R.string.exit_dialog_confirm_title, R.string.exit_dialog_confirm_message,
					R.string.exit_dialog_exit, R.string.exit_dialog_cancel);
				exitDialog.setButtonListener(new TextDialog.DialogButtonListener() {
					@Override
					public void onDialogButtonPressed(TextDialog dialog, int button) 
					{
						// Only a press reported as negativeButton finishes the activity.
						if (button == R.id.negativeButton) {
							finish();
						}
					}
				});
				exitDialog.show();
			}
		}
	}

	@Override
	public void onCrossClicked()
	{
		// Picks the close sound by which popup is open, clears that popup's flag, then hides the
		// menu and enables buttons; upward flings reach here too.
		if (playBtnClicked) {
			SfxPlayer.play(this, SfxPlayer.SfxId.POPUP_CLOSE);
			playBtnClicked = false;
		} else if (gridIsFullShown) {
			SfxPlayer.play(this, SfxPlayer.SfxId.POPUP_CLOSE);
			gridIsFullShown = false;
		} else {
			SfxPlayer.play(this, SfxPlayer.SfxId.MENU_UP);
		}
		menu.hide();
        menu.setButtonsActive(true);
	}

	@Override
	public void onMenuItemClicked(MenuItem item)
	{
		switch (item)
		{
			case ABOUT:
				startActivity(new Intent(this, About.class));
				break;
			case CONTESTANTS:
				startActivity(new Intent(this, ContestantsGrid.class));
				break;
			case WHERE_TO_WATCH:
				startActivity(new Intent(this, WhereToWatch.class));
				break;
			case MY_PRIZES:
				startActivity(new Intent(this, MyPrizes.class));
				break;
			case PRIZE_BOARD:
				startActivity(new Intent(this, PrizeBoard.class));
				break;
			case RATE_THIS_APP:
				rateApp();
				break;
			case HOW_TO_PLAY:
				startActivity(new Intent(this, Intro.class));
				break;
			case WHERE_TO_PLAY:
				Intent intent = new Intent(this, Intro.class);
				// Opens the intro at index 5 instead of its first page.
				intent.putExtra("introIndex", 5);
				startActivity(intent);
				break;
			case TUTORIAL:
				startActivity(new Intent(this, VideoTutorial.class));
				break;
			case PRACTICE:
				startGame(true);
				break;
			case CONTACT_US:
				startActivity(new Intent(this, ContactUs.class));
				break;
			case APP_TERMS:
				startActivity(new Intent(this, TermsAndConditions.class));
				break;
			case COMP_TERMS:
				startActivity(new Intent(this, CompetitionTermsAndConditions.class));
				break;
		}
		// Every item, including practice and unmatched ones, ends by hiding the menu and enabling
		// the buttons.
		menu.hide(false);
		menu.setButtonsActive(true);
	}
	
	private boolean startRateAppActivity( Intent aIntent )
	{
		// Returns false when startActivity throws, as it does when no installed activity can
		// handle the intent.
		boolean	started = false;
		try {
			startActivity( aIntent );
			started = true;
		} catch( Exception e ) {}
	    return started;
	}
	
	public void rateApp()
	{
		TextDialog rate = new TextDialog(this);
			rate.createWith(
			R.string.rate_app_confirm_title, R.string.rate_app_confirm_message,
			R.string.rate_app_confirm_no, R.string.rate_app_confirm_yes);
		rate.setButtonListener(new TextDialog.DialogButtonListener() {
			@Override
			public void onDialogButtonPressed(TextDialog dialog, int button)
			{
				// Only the positive button goes on to open the store listing.
				if (button == R.id.positiveButton) {
					doRateApp();
				}
			}
		});
		rate.show();
	}

	public void doRateApp()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    
		String appId = "com.talvevia.seven.tba";
        // The market scheme is tried first.
        intent.setData( Uri.parse( "market://details?id="+ appId ) );
        boolean	started = startRateAppActivity( intent );
        
        // Fall back to the web store page when no market app is available
        if( !started ) 
        {
            intent.setData( Uri.parse( "https://play.google.com/store/apps/details?id="+ appId ) );
            startRateAppActivity( intent ); 
        }
	}
	
	private void showWinnerNotification(final String message)
	{
		// Run through the handler queue; exceptions are swallowed, as when notificationView is
		// null because the layout was never built.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					SfxPlayer.play(Home.this, SfxPlayer.SfxId.PRIZE_STREAM);
					((TextView)notificationView.findViewById(R.id.tutorial)).setText(message);
					notificationView.startAnimation(show);
				} catch (Exception e) { }
			}
		});
	}
	
	public void setIslandAnimation(int frame)
	{
		// Called on every animator update; unlike setAnimation there is no repeat check, so each
		// call decodes the frame again.
		if (islandBitmap != null) {
			islandBitmap.recycle();
		}
		islandBitmap = BitmapFactory.decodeResource(getResources(), ISLAND_FRAMES[frame], islandOptions);
		island.setImageBitmap(islandBitmap);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Events reach the detector only after init has built it; the return value still comes
		// from the superclass.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Watches the screen for an upward fling and closes an open menu through the same path as the
	 * cross.
	 */
	class MenuGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
		/**
		 * The system paging slop in pixels is used as the minimum vertical travel for a swipe.
		 */
		final int swipeMinDistance = ViewConfiguration.get(Home.this).getScaledPagingTouchSlop();
		
		@Override
		public boolean onDown(MotionEvent event) { 
			// Returning true on down is required for the detector to go on and report the fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// An upward swipe closes the open menu
				if (e1.getY() - e2.getY() > swipeMinDistance && menu.shown()) {
					onCrossClicked();
				}
			} catch (Exception e) { }
			// Returns false whether or not the menu was closed; any exception in the check is
			// swallowed.
			return false;
		}
	}
}
