/*
 * Gives the app's screens shared behaviour: a loading dialog, error and no-connection dialogs,
 * cached registered-user details, analytics tracking and the application's code listening.
 * onCreate builds the loading and no-connection dialogs, the tracker and a connectivity receiver,
 * and onDestroy tears the dialog and receiver down again. onResume registers the activity with the
 * application as code listener and starts listening, and onPause removes it and asks the
 * application to schedule a stop, so listening follows the resumed state. onStart and onStop
 * report the activity to the analytics tracker.
 */
package com.talvevia.seven.tba.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.talvevia.seven.tba.Constants;
import com.talvevia.seven.tba.Home;
import com.talvevia.seven.tba.R;
import com.talvevia.seven.tba.TheBigAdventureApplication;
import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.dialog.TextDialog;
import com.talvevia.seven.tba.menu.MenuView;
import com.talvevia.seven.tba.model.User;

import org.codehaus.jackson.map.ObjectMapper;

public class BaseActivity extends Activity implements Constants, TheBigAdventureApplication.AlrezaCodeListener, View.OnClickListener {

	private static final String TAG = BaseActivity.class.getSimpleName();

    protected TheBigAdventureApplication myApp;
    
    /**
     * Filled on the first successful read by getRegisteredUser or by setRegisteredUser; null means
     * not loaded yet.
     */
    private User registeredUser = null;
    
    /**
     * -1 means no grid is active.
     */
    private int currentActiveGridNumber = -1;
    
    protected Handler handler = new Handler();
    
    /**
     * Created in onCreate; shared by the how-to-play request and dismissed before any error dialog
     * is shown.
     */
    protected ProgressDialog loading;
    
    /** Tracker for Google analytics service. */
    protected EasyTracker gaTracker;

    /**
     * Built once in onCreate and set to null in onDestroy.
     */
    TextDialog noConn;

    ConnectivityManager connMgr = null;

	private BroadcastReceiver receiver;
    
    protected TheBigAdventureApplication getTbaApplication() {
    	return (TheBigAdventureApplication)getApplication();
    }
    
    protected void showErrorDialog(boolean finishActivityOnOk) {
		showErrorDialog(null, null, finishActivityOnOk);
    }
    
    protected void showErrorDialog() {
    	showErrorDialog(null, null, false);
    }
    
	/**
	 * The message always starts with the generic server error text, and a given error is appended
	 * on a new line; a null title falls back to the generic title. Any exception while building or
	 * showing the dialog is ignored.
	 */
	protected void showErrorDialog(String title, String error, final boolean finishActivityOnOk) {
		try {
			if (loading != null && loading.isShowing())
				loading.dismiss();

			error = error == null ? getString(R.string.generic_server_error_message) : getString(R.string.generic_server_error_message) + "\n" + error;
			title = title == null ? getString(R.string.generic_server_error_message_title) : title;
			
			final TextDialog dialog = new TextDialog(this);
			dialog.createWith(title, error, "OK", null);
			
			if (finishActivityOnOk) {
				dialog.setButtonListener(new TextDialog.DialogButtonListener() {
	
					@Override
					public void onDialogButtonPressed(TextDialog dialog, int button) {
						finish();
					}
				});
			}
			
			dialog.show();
		}
		catch(Exception e) {

		}
	}

	@Override
	public void onCodeHeard(String codeHeard) {
	       // Override in subclasses            
	}
	
    /**
     * Shows the no-connection dialog as a side effect when offline, then returns the same result.
     */
    public boolean checkForInternetConnection() {
    	boolean success = doCheckForInternetConnection();
    	if (!success) {
    		showNoInternetConnectionAlert();
    	}
    	return success;
    }
    
    public boolean doCheckForInternetConnection() {
        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Online only when an active network exists and reports itself connected.
        return networkInfo != null && networkInfo.isConnected();
    }
    
    private void hideNoInternetConnectionAlert() {
		if (noConn != null && noConn.isShowing()) {
			noConn.dismiss();
		}    	
    }
    
    private void showNoInternetConnectionAlert() {
		try {
	        // If noConn is null after onDestroy, the NullPointerException is caught and nothing is
	        // shown.
	        if (!noConn.isShowing()) {
	        	noConn.show();
	        }
		} catch (Exception e) {
			
		}

    }
    
	@Override
	public void onClick(View v) {
		// Override in subclasses
	}    
    
	@Override
	public void onTriggerGamePlay(String triggerNumber) {
        Log.i(TAG, "TriggerGamePlay");
		registeredUser = getRegisteredUser();
		// The stored-user default of "{}" can give a User without details, so a first name is also
		// required before game play starts.
		if ( registeredUser != null && registeredUser.getFirstname() != null ) {
			triggerGamePlay();
		}
	}

	/**
	 * Subclasses can return false to skip registering with the application in onResume and
	 * onPause.
	 */
	protected boolean isAlrezaListener() {
		return true;
	}
	
	protected void showHowToPlayPopup(final MenuView menu) {
		try {
			// Nothing is shown offline; the no-connection dialog appears instead.
			if (checkForInternetConnection()) {
				View v = LayoutInflater.from(this).inflate(R.layout.how_to_play_menu_content, null);
				final TextView text = (TextView)v.findViewById(R.id.how_to_play_text);
				menu.setCustomMenu("HOW TO PLAY", v);
				menu.show(true, true);
				
				final TbaAPI.GetHowToPlayMessageCallback callback = new TbaAPI.GetHowToPlayMessageCallback() {
					// Set by onCancel so a response arriving after the loading dialog was
					// cancelled is ignored.
					private boolean canceled = false;
					
					@Override
					public void onGetHowToPlayMessageSuccess(String howToPlayMessage) {
						if (!isCanceled()) {
							if (loading !=  null && loading.isShowing())
								loading.dismiss();
							
							text.setText(howToPlayMessage.toUpperCase());
						}
					}

					@Override
					public void onGetHowToPlayMessageFailed() {
						if (!isCanceled()) {
							if (loading != null && loading.isShowing())
								loading.dismiss();
							
							showErrorDialog();
							// The menu is hidden and its buttons re-enabled after 600 ms, behind
							// the error dialog.
							handler.postDelayed(new Runnable() {
								public void run() {
									if (menu != null) {
										menu.hide();
										menu.setButtonsActive(true);
									}
								}
							}, 600);
						}
					}

					@Override
					public boolean isCanceled() {
						return canceled ;
					}

					@Override
					public void onCancel() {
						canceled = true;
						if (menu != null && menu.isShown()) {
							menu.hide();
							menu.setButtonsActive(true);
						}
					}
				};
				loading.setCanceledOnTouchOutside(false);
				loading.setMessage(this.getResources().getString(R.string.dialog_generic_loading));
				loading.show();
				// Cancelling the loading dialog marks the callback cancelled and closes the menu.
				loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						callback.onCancel();
					}
				});
				TbaAPI.getInstance().getHowToPlayText(callback);
			}
		}
		catch(Exception e) {
			
		}
}
	
	public User getRegisteredUser() {
		SharedPreferences prefs = getSharedPreferences("tba_prefs", MODE_PRIVATE);
		if (this.registeredUser == null) {
			try {
				// Stored as JSON; a parse failure leaves the cache null, so the next call reads
				// preferences again.
				String registeredUser = prefs.getString("registration_details", "{}");
				
				ObjectMapper mapper = new ObjectMapper();
				this.registeredUser = mapper.readValue(registeredUser, User.class);
			} catch (Exception e) {
				this.registeredUser = null;
			}
		}
		
		return this.registeredUser;
	}
	
	public void setRegisteredUser(User user) {
		this.registeredUser = user;
	}

	@Override
	protected void onPause() {
		super.onPause();
        if(isAlrezaListener()){
	        getTbaApplication().removeAlrezaListener(this);
        }
		getTbaApplication().scheduleStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
        
        if(isAlrezaListener()){
        	getTbaApplication().setAlrezaListener(this);
        	getTbaApplication().startListening();
        }
	}
	
	public void triggerGamePlay(){
		Intent goHome = new Intent(this, Home.class);
		// CLEAR_TOP brings an existing Home back to the top and removes the activities above it;
		// the extra asks Home to start game play.
		goHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		goHome.putExtra("launch_gameplay", true);
		startActivity(goHome);
	}

	/**
	 * Sets up the loading dialog, full screen mode, the {@link EasyTracker} and connectivity monitoring.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        loading = new ProgressDialog(this); 
        
    	String className = getClass().getSimpleName();
    	// Screens are matched by simple class name, so renaming Register or ContactUs makes them
    	// full screen.
    	if (!className.equals("Register") && !className.equals("ContactUs")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    	
        myApp = (TheBigAdventureApplication) getApplicationContext();
		gaTracker = EasyTracker.getInstance(this);
        initNoConnectionDialog();
        createBroadcastReceiver();
	}
	
	private void initNoConnectionDialog() {
        noConn = new TextDialog(this);
        noConn.createWith(getString(R.string.no_internet_error_title), getString(R.string.no_internet_error_message), "Exit", "Settings");
        noConn.setCancelable(true);
        noConn.setCanceledOnTouchOutside(true);
        noConn.setButtonListener(new TextDialog.DialogButtonListener() {
			@Override
			public void onDialogButtonPressed(TextDialog dialog, int buttonId) {
				// The negative button sends Home an exit request over a cleared stack; any other
				// button opens the system settings.
				if (buttonId == R.id.negativeButton) {
			        Intent exitApp = new Intent(BaseActivity.this, Home.class);
			        exitApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        exitApp.putExtra("exit_app", true);
			        startActivity(exitApp);
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				}
			}
		});		
	}
	
	private void createBroadcastReceiver() {
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

	    receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle b = intent.getExtras();
				if (b != null) {
					// Broadcasts without extras are ignored. The dialog is hidden only when the
					// broadcast reports connectivity and the direct check agrees; otherwise it is
					// shown.
					boolean no_connectivity = b.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);
					boolean connected = doCheckForInternetConnection();
					
					if (no_connectivity == false && connected == true) {
						if (noConn.isShowing()) {
							hideNoInternetConnectionAlert();
						}					
					} else {
						if (!noConn.isShowing()) {
							showNoInternetConnectionAlert();
						}					
					}
				}
			}
	    };
	    // Registered once per activity in onCreate and paired with the unregister in onDestroy.
	    registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		trackActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		trackActivityStop(this);
	}
	
	protected void sendGAScreen(String name) {
		// The screen name is set on the tracker before the app-view hit is sent, so the hit
		// carries it.
		gaTracker.set(Fields.SCREEN_NAME, name);
        gaTracker.send(MapBuilder
                .createAppView()
                .build());	
	}

	protected void trackActivityStart(Activity activity) {
		gaTracker.activityStart(this);
	}
	
	protected void trackActivityStop(Activity activity) {
		gaTracker.activityStop(this);
	}

	public int getCurrentActiveGridNumber() {
		// A grid number of 0 is reported as no active grid (-1)
		if (currentActiveGridNumber == 0) {
			// The field itself is overwritten, so later reads also return -1 until
			// setCurrentActiveGridNumber stores another value.
			currentActiveGridNumber = -1;
		}
		return currentActiveGridNumber;
	}

	public void setCurrentActiveGridNumber(int currentActiveGridNumber) {
		this.currentActiveGridNumber = currentActiveGridNumber;
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (noConn != null && noConn.isShowing()) {
			noConn.dismiss();
		}
		// Later calls to showNoInternetConnectionAlert then fail inside its try and show nothing.
		noConn = null;
		
        // Must stay paired with the single registerReceiver call in createBroadcastReceiver.
        unregisterReceiver(receiver);
	}

}
