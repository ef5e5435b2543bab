package com.talvevia.seven.tba;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part of a test or a run: before the real Application starts, Robolectric is given
 * what a phone has, media that MediaPlayer can open and an accelerometer, and the app's server
 * setting points at this machine (TbaAPI reads it in the Application's constructor). Named in
 * robolectric.properties.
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
        super.onCreate();
    }
}
