/*
 * Drives Contact Us from Home's Help menu. One test fills the form, sends it, waits for the result
 * page and reads the server class's static messages list for the exact fields kept. The other test
 * checks which error labels show for empty, over-limit and valid input, and that nothing is sent.
 * The helpers open the screen, fill the three fields and report the visible error labels as words.
 */
package com.talvevia.seven.tba;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.talvevia.seven.tba.server.TbaServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Contact Us, opened from the Help menu: the form's rules, and a message sent to the server,
 * which keeps it, with the result text shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Rule
    public final ServerStandInRule server = new ServerStandInRule();

    @Test
    public void sendsTheMessageToTheServer() {
        ContactUs screen = open();
        type(screen, "Alice", "alice@example.com", "When is the next show?");
        screen.findViewById(R.id.ab_btn_right).performClick();

        ViewAnimator pages = screen.findViewById(R.id.contact_container);
        // The send finishes off the main thread, so the looper runs until the animator shows page
        // 1, the result page.
        AppDriver.until("the result page", () -> pages.getDisplayedChild() == 1);
        assertEquals(screen.getString(R.string.contact_send_ok),
                ((TextView) screen.findViewById(R.id.contact_result)).getText().toString());
        // The list is read by reflection from the static field messages; exactly one map with keys
        // name, email and detail must have arrived.
        List<Map<String, Object>> kept = ReflectionHelpers.getStaticField(TbaServerStandIn.class, "messages");
        assertEquals(List.of(Map.of("name", "Alice", "email", "alice@example.com", "detail", "When is the next show?")),
                kept);

        // On the result page the same right button finishes the activity instead of sending again.
        screen.findViewById(R.id.ab_btn_right).performClick(); // DONE
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFormIsCheckedBeforeSending() {
        ContactUs screen = open();
        screen.findViewById(R.id.ab_btn_right).performClick();
        assertErrors(screen, "name comment email"); // an empty form is not sent

        // once a comment is typed, each edit checks the form again
        type(screen, "A", "alice@example", repeat(501));
        // Every field is just outside what the form accepts: a one-letter name, an address with no
        // dot after the at sign, and a 501-character comment.
        assertErrors(screen, "name comment email");
        type(screen, "Al", "alice@example.com", repeat(500));
        // A two-letter name, a full address and exactly 500 characters all pass.
        assertErrors(screen, "");

        // Page 0 is still the form, so the form never advanced to sending.
        assertEquals(0, ((ViewAnimator) screen.findViewById(R.id.contact_container)).getDisplayedChild());
        assertNull("nothing was sent", AppDriver.dialog());
    }

    /**
     * Home's Help menu gets 500 ms to open before its Contact Us item is tapped; that item is
     * found by its string resource id used as a view id.
     */
    private static ContactUs open() {
        AppDriver.pastFirstRun();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.help_button).performClick();
        AppDriver.settle(500);
        home.findViewById(R.string.menu_contact_us).performClick();
        return AppDriver.next(home, ContactUs.class);
    }

    /**
     * The comment is set first, so the name and email edits that follow see a non-empty comment.
     */
    private static void type(ContactUs screen, String name, String email, String comment) {
        ((EditText) screen.findViewById(R.id.comment)).setText(comment);
        ((EditText) screen.findViewById(R.id.firstname)).setText(name);
        ((EditText) screen.findViewById(R.id.email)).setText(email);
    }

    /**
     * Lists the visible labels in the fixed order name, comment, email, so an empty string means
     * that no error shows.
     */
    private static void assertErrors(ContactUs screen, String expected) {
        StringBuilder shown = new StringBuilder();
        if (screen.findViewById(R.id.firstname_error).getVisibility() == View.VISIBLE) shown.append(" name");
        if (screen.findViewById(R.id.comment_error).getVisibility() == View.VISIBLE) shown.append(" comment");
        if (screen.findViewById(R.id.email_error).getVisibility() == View.VISIBLE) shown.append(" email");
        assertEquals(expected, shown.toString().trim());
    }

    private static String repeat(int length) {
        // A new char array is zero-filled, so replacing '\0' gives a string of length x's; for
        // example, repeat(3) gives "xxx".
        return new String(new char[length]).replace('\0', 'x');
    }
}
