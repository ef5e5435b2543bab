package com.talvevia.seven.tba;

import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lannetia.android.lib.input.MotionDetector;
import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.audio.TbaAudioPlayer;
import com.talvevia.seven.tba.db.DatabaseHelper;
import com.talvevia.seven.tba.sfx.SfxPlayer;

import org.joda.time.DateTime;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part of a test or a run, named in robolectric.properties. Before the real
 * Application starts, Robolectric is given what a phone has: media that MediaPlayer can open and
 * an accelerometer; the app's server setting points at this machine (TbaAPI reads it in the
 * Application's constructor). Each test is a new app process, as on a phone, but Robolectric
 * keeps the app's static fields from one test to the next: the singletons holding the previous
 * test's database, players, motion detector and cached server replies start afresh.
 */
public class TestTheBigAdventureApplication extends TheBigAdventureApplication {

    static {
        System.setProperty("tba.api.host", "localhost");
    }

    @Override
    public void onCreate() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Shadows.shadowOf((SensorManager) getSystemService(SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        startStaticsAfresh();
        super.onCreate();
    }

    private static void startStaticsAfresh() {
        SQLiteDatabase database = ReflectionHelpers.getStaticField(DatabaseHelper.class, "database");
        if (database != null) {
            database.close();
        }
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "database", null);
        ReflectionHelpers.setStaticField(SfxPlayer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(TbaAudioPlayer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MotionDetector.class, "INSTANCE", null);
        try {
            for (Object cached : Class.forName(TbaAPI.class.getName() + "$LocalCache").getEnumConstants()) {
                ReflectionHelpers.callInstanceMethod(cached, "setLastRequest", ClassParameter.from(DateTime.class, null));
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
