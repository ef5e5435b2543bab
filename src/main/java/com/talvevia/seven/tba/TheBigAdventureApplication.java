/*
 * Holds app-wide state in the Application instance: flags for sent grid and winner requests and
 * for the splash, a static self-reference, and control of the shared AlrezaDecoder.
 * startListening, stopListening and scheduleStop switch listening on and off, and all delayed
 * steps are posted on one Handler so forceStopListening can cancel them together. When the decoder
 * reports one of two recognised codes while a listener is registered, listening stops and
 * onTriggerGamePlay is posted after a delay chosen by the code. Decoder errors stop listening and
 * restart it 2500 ms later. The decoder is only assigned in onCreate, so the listening calls
 * depend on onCreate having run.
 */
package com.talvevia.seven.tba;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.alreza.decoderlibrary.AlrezaDecoder;
import com.talvevia.seven.tba.api.BaseAPI;
import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.audio.TbaAudioPlayer;
import com.talvevia.seven.tba.db.DatabaseHelper;
import com.talvevia.seven.tba.sfx.SfxPlayer;

public class TheBigAdventureApplication extends Application implements
        AlrezaDecoder.AlrezaDecoderErrorListener, AlrezaDecoder.AlrezaDecoderEventListener {

    private static final String TAG = TheBigAdventureApplication.class
            .getSimpleName();

    private static TheBigAdventureApplication mAppInstance;

    private TbaAPI mRequestManager;

    private boolean sentGridRequest = false;
    private boolean sentWinnerRequest = false;

    private AlrezaDecoder decoder;
    private static final int SCHEDULED_STOP_TIME = 2000;
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * application; every delayed step in this class runs through it.
     */
    private Handler handler = new Handler();

    boolean alrezaListening = false;

    public interface AlrezaCodeListener {
        void onCodeHeard(String code);

        void onTriggerGamePlay(String code);
    }

    AlrezaCodeListener listener;

    private String alrezaTriggerCode = null;

    public boolean haveSentGridRequest() {
        return this.sentGridRequest;
    }

    public void setSentGridRequest(boolean sentGridRequest) {
        this.sentGridRequest = sentGridRequest;
    }

    public boolean haveSentWinnerRequest() {
        return this.sentWinnerRequest;
    }

    public void setSentWinnerRequest(boolean sentWinnerRequest) {
        this.sentWinnerRequest = sentWinnerRequest;
    }

    /**
     * A null code reads as "0", which triggerGamePlay treats as no code heard yet.
     */
    public String getAlrezaTriggerCode() {
        return alrezaTriggerCode == null ? "0" : alrezaTriggerCode;
    }

    public void setAlrezaListener (AlrezaCodeListener listener) {
        this.listener = listener;
    }


    /**
     * Clears the listener only if it is the one passed in, so a screen removing itself cannot drop
     * a listener registered after it.
     */
    public void removeAlrezaListener (AlrezaCodeListener listener) {
        if (this.listener != null && this.listener.equals(listener)) {
            this.listener = null;
        }
    }

    private Tracker displayFeaturesTracker;

    public TheBigAdventureApplication() {
        super();
        mAppInstance = this;

        Log.i(TAG, ">>> TBA APP STARTUP___________________________________");

        // setup request manager
        mRequestManager = TbaAPI.getInstance();
        // The authorisation callback does nothing here.
        mRequestManager.init(this, new BaseAPI.AuthorisationRequiredCallback() {

            @Override
            public void onAuthorisationRequired() {

            }

        });

    }


    /**
     * Stops the decoder, cancels any pending stop, trigger and restart, and drops the listener, so
     * nothing queued earlier reaches a screen after this call.
     */
    public void forceStopListening() {
        stopListening();
        handler.removeCallbacks(stopListening);
        handler.removeCallbacks(triggerGamePlay);
        handler.removeCallbacks(restartAlreza);
        listener = null;
    }

    /**
     * alrezaListening makes repeat calls harmless. Clearing the pending stop first keeps a
     * scheduleStop followed quickly by a start from cutting listening off.
     */
    public synchronized void startListening() {
        handler.removeCallbacks(stopListening);
        if (!alrezaListening) {
            decoder.alrezaDecoderStart();
            alrezaListening = true;
            decoder.alrezaDecoderRegisterErrorCallbackHandler(this);
            decoder.alrezaDecoderRegisterEventCallbackHandler(this);
        }
    }

    public synchronized void stopListening() {
        decoder.alrezaDecoderUnregisterErrorCallbackHandler(this);
        decoder.alrezaDecoderUnregisterEventCallbackHandler(this);
        decoder.alrezaDecoderStop();
        alrezaListening = false;
    }

    /**
     * Stops listening after 2000 ms unless startListening or forceStopListening cancels the
     * pending stop first.
     */
    public synchronized void scheduleStop() {
        handler.postDelayed(stopListening, SCHEDULED_STOP_TIME);
    }

    private Runnable stopListening = new Runnable() {
        @Override
        public void run() {
            stopListening();
        }
    };

    private Runnable triggerGamePlay = new Runnable() {
        @Override
        public void run() {
            // Runs only if a listener is still set when the delay ends and a code has been stored.
            if (listener != null && !getAlrezaTriggerCode().equals("0")) {
                listener.onTriggerGamePlay(alrezaTriggerCode);
            }
        }
    };

    private Runnable restartAlreza = new Runnable() {
        @Override
        public void run() {
            startListening();
        }
    };

    @Override
    public void onAlrezaDecoderConfidenceChange(
            final AlrezaDecoder.AlrezaDecoderConfidence alrezaDecoderConfidence) {
        // confidence changes are ignored
    }

    @Override
    public synchronized void onAlrezaDecoderEvent(
            final AlrezaDecoder.AlrezaDecoderEvent alrezaDecoderEvent) {

        // Events that arrive with no listener set are dropped.
        if (listener != null) {

            String code = alrezaDecoderEvent.eventValue;

            // -1 marks codes that trigger nothing; only the two codes below set a delay, 11500 ms
            // or 1500 ms. For example, "213321" stores the code, stops listening at once and calls
            // onTriggerGamePlay with it 1500 ms later.
            int delay = -1;
            if (code.equals("213320")) {
                delay = 11500;

            } else if (code.equals("213321")) {
                delay = 1500;
            }

            if (delay >= 0) {
                alrezaTriggerCode = code;
                handler.postDelayed(triggerGamePlay, delay);
                stopListening(); // no need to keep listening
            }
        }
    }

    @Override
    public void onAlrezaDecoderError(
            final AlrezaDecoder.AlrezaDecoderError alrezaDecoderError) {

        // A non-null error stops the decoder and posts a restart after 2500 ms; startListening
        // then re-registers both callbacks.
        if (alrezaDecoderError != null) {
            stopListening();
            handler.postDelayed(restartAlreza, 2500);
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Sets up the database, the decoder reference, the sound players and the analytics tracker
        // once per process, before any activity uses them.
        DatabaseHelper.init(getApplicationContext());

        decoder = AlrezaDecoder.sharedAlrezaDecoder;

        SfxPlayer.createPlayer(this);

        TbaAudioPlayer.createPlayer(this);

        // Initialize an Analytics tracker from the tracker configuration resource.
        displayFeaturesTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.display_features_tracker);
        displayFeaturesTracker.enableAdvertisingIdCollection(true);
    }

    private boolean splashShown = false;

    public boolean getSplashShown() {
        return splashShown;
    }

    public void setSplashShown(boolean splashShown) {
        this.splashShown = splashShown;
    }

}
