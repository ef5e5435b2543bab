/*
 * Checks the launcher path: the package's launch intent must name Home, Home built from that
 * intent must start Splash showing the title text, and Splash must be finishing once
 * AppDriver.settle(2100) returns.
 */
package com.talvevia.seven.tba;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherActivityStartsAndShowsTheSplashScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent comes from the manifest's launcher entry, so this fails if another activity
        // becomes the launcher.
        assertEquals(Home.class.getName(), launch.getComponent().getClassName());

        Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
        Splash splash = AppDriver.next(home, Splash.class);
        assertTrue(AppDriver.texts(splash).contains("The Big Adventure"));

        AppDriver.settle(2100);
        assertTrue(splash.isFinishing());
    }
}
