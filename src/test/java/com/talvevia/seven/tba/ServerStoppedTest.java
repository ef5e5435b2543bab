package com.talvevia.seven.tba;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.talvevia.seven.tba.dialog.TextDialog;
import com.talvevia.seven.tba.server.TbaServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * With the game's server stopped, Home's How to Play popup, Where to Watch and Contact Us show
 * the server error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStoppedTest {

    @Test
    public void screensShowTheServerErrorDialog() {
        TbaServerStandIn.stop();
        AppDriver.pastFirstRun();
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        // How to Play: the popup closes behind the dialog
        home.findViewById(R.id.play_button).performClick();
        pressOk(home);
        AppDriver.settle(1000);
        assertFalse(home.findViewById(R.id.how_to_play_text).isShown());

        // Where to Watch: OK closes the screen
        home.findViewById(R.id.show_button).performClick();
        AppDriver.settle(500);
        home.findViewById(R.string.menu_where_to_watch).performClick();
        WhereToWatch whereToWatch = AppDriver.next(home, WhereToWatch.class);
        pressOk(whereToWatch);
        assertTrue(whereToWatch.isFinishing());

        // Contact Us: the form stays, not sent
        home.findViewById(R.id.help_button).performClick();
        AppDriver.settle(500);
        home.findViewById(R.string.menu_contact_us).performClick();
        ContactUs contactUs = AppDriver.next(home, ContactUs.class);
        ((EditText) contactUs.findViewById(R.id.firstname)).setText("Alice");
        ((EditText) contactUs.findViewById(R.id.email)).setText("alice@example.com");
        ((EditText) contactUs.findViewById(R.id.comment)).setText("Hello");
        contactUs.findViewById(R.id.ab_btn_right).performClick();
        pressOk(contactUs);
        assertEquals(0, ((ViewAnimator) contactUs.findViewById(R.id.contact_container)).getDisplayedChild());
        assertFalse(contactUs.isFinishing());
    }

    /** Waits for the server error dialog over the screen, checks what it says, and presses OK. */
    private static void pressOk(Activity screen) {
        AppDriver.until("the error dialog", () -> AppDriver.dialog() instanceof TextDialog);
        assertEquals(" [" + screen.getString(R.string.generic_server_error_message_title) + "] ["
                + screen.getString(R.string.generic_server_error_message) + "] [OK]",
                AppDriver.texts(screen).replaceFirst("^.*(?= \\[Oops])", ""));
        AppDriver.dialog().findViewById(R.id.negativeButton).performClick();
    }
}
