/*
 * Drives the connectivity state by hand and checks the offline dialog over Home and over About.
 * network() sets the active network on the shadow ConnectivityManager, sends the change broadcast
 * and runs the main looper, so any screen listening for it has reacted by the time it returns.
 * offlineShown() then looks for the no-internet message among the screen's texts.
 */
package com.talvevia.seven.tba;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.talvevia.seven.tba.menu.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * No connection: the dialog follows the network, Settings opens the system settings and
 * Exit closes the app through Home.
 */
@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theDialogFollowsTheNetwork() {
        network(false);
        Home home = MenusTest.home();
        assertTrue(offlineShown(home));

        network(true);
        // Coming back online must dismiss the dialog without any tap.
        assertNull(AppDriver.dialog());

        network(false);
        assertTrue(offlineShown(home));
        AppDriver.dialog().findViewById(R.id.positiveButton).performClick(); // Settings
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void backClosesTheDialog() {
        network(false);
        Home home = MenusTest.home();
        assertTrue(offlineShown(home));

        AppDriver.dialog().onBackPressed();
        assertNull(AppDriver.dialog());
    }

    @Test
    public void exitClosesTheAppThroughHome() {
        Home home = MenusTest.home();
        MenusTest.choose(home, R.id.show_button, R.string.menu_about);
        About about = AppDriver.next(home, About.class);
        // About opens while online, so there is no dialog at first; the network drops only once
        // About is showing.
        assertFalse(offlineShown(about));

        network(false);
        assertTrue(offlineShown(about));
        AppDriver.dialog().findViewById(R.id.negativeButton).performClick(); // Exit
        Home exit = AppDriver.next(about, Home.class);
        // Exit goes back through a Home started with FLAG_ACTIVITY_CLEAR_TOP, and that Home must
        // be finishing.
        assertTrue((exit.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(exit.isFinishing());
    }

    @Test
    public void anOfflineAutoLaunchLeavesHomesButtonsWorking() {
        AppDriver.pastFirstRun();
        AppDriver.registered("Zoe", "app-zoe");
        network(false);
        // With launch_gameplay set, a registered user and no network, the dialog must appear
        // within 100 ms, and Home's Help button must still open its menu afterwards.
        Home home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class).putExtra("launch_gameplay", true))
                .setup().get();
        AppDriver.settle(100);
        assertTrue(offlineShown(home));

        home.findViewById(R.id.help_button).performClick();
        AppDriver.until("the Help menu", ((MenuView) home.findViewById(R.id.menu_view))::shown);
    }

    /** Sets the network state and sends the broadcast that Android sends when it changes. */
    private void network(boolean up) {
        // The state and the detailed state move together, both connected or both disconnected, on
        // a Wi-Fi network.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The active network is set before the broadcast, so a receiver that queries the manager
        // sees the new state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up));
        // Idling the main looper delivers the broadcast now instead of leaving it queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean offlineShown(android.app.Activity screen) {
        return AppDriver.texts(screen).contains(app.getString(R.string.no_internet_error_message));
    }
}
