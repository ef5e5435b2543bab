package com.talvevia.seven.tba;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowResolveInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rate this app from the More menu: the dialog, then the store app, or the store's web
 * page when no app takes the market link.
 */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    private static final String MARKET = "market://details?id=com.talvevia.seven.tba";
    private static final String WEB_STORE = "https://play.google.com/store/apps/details?id=com.talvevia.seven.tba";

    @Test
    public void rateOpensTheStoreApp() {
        Intent started = rate(MARKET);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(MARKET, started.getDataString());
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAStoreApp() {
        assertEquals(WEB_STORE, rate(WEB_STORE).getDataString());
    }

    /** With an app for only the given address, rates the app from Home and gives what it started. */
    private static Intent rate(String handled) {
        Home home = MenusTest.home();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(handled)), ShadowResolveInfo.newResolveInfo("Store", "store.app"));

        MenusTest.choose(home, R.id.menu_button, R.string.menu_rate_this_app);
        assertTrue(AppDriver.texts(home).contains(home.getString(R.string.rate_app_confirm_message)));
        AppDriver.dialog().findViewById(R.id.positiveButton).performClick(); // Rate

        Intent started = shadowOf(home).getNextStartedActivity();
        assertNull(shadowOf(home).getNextStartedActivity());
        return started;
    }
}
