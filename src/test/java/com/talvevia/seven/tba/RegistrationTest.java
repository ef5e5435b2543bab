/*
 * Fills in Register through its views and checks validation, the summary step, and what is stored
 * after a successful submit. openRegister() reaches the screen from Home, and fill() and
 * pickState() enter values the way a user would. The ViewAnimator register_container tells which
 * step shows: child 0 is the form, child 1 the summary. fill() and pickState() are package-visible
 * for other tests.
 */
package com.talvevia.seven.tba;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.talvevia.seven.tba.dialog.StatePickerDialog;
import com.talvevia.seven.tba.model.User;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Registration, from Home's Register button, with the server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final ServerStandInRule server = new ServerStandInRule();

    @Before
    public void setUp() {
        AppDriver.pastFirstRun();
    }

    @Test
    public void theFormGoesThroughItsSummaryToTheServerAndTheUserIsStored() throws Exception {
        Register register = openRegister();
        fill(register, "Zoe", "2000", "0412345678", "zoe@example.com");
        pickState(register, "NSW");

        // NEXT on a valid form moves to the summary, whose texts must list each value followed by
        // its Edit link.
        register.findViewById(R.id.ab_btn_right).performClick();
        assertEquals(1, ((ViewAnimator) register.findViewById(R.id.register_container)).getDisplayedChild());
        assertEquals(" [REGISTER] [SUBMIT] [First name] [Zoe] [Edit] [Postcode] [2000] [Edit] [State] [NSW] [Edit]"
                + " [Mobile] [0412345678] [Edit] [Email] [zoe@example.com] [Edit]", AppDriver.texts(register));

        register.findViewById(R.id.ab_btn_right).performClick();
        // The second tap submits; the test waits for Register to finish as the sign that the
        // server answered.
        AppDriver.until("the server to register Zoe", register::isFinishing);
        SharedPreferences prefs = app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(Constants.REGISTRATION_COMPLETE, false));
        // The stored user is JSON read back with Jackson into User, and registration must have
        // filled in the app id.
        User stored = new ObjectMapper().readValue(prefs.getString(Constants.REGISTRATION_DETAILS, null), User.class);
        assertEquals("Zoe", stored.getFirstname());
        assertEquals("NSW", stored.getState());
        assertEquals("0412345678", stored.getMsisdn());
        assertNotNull(stored.getAppId());
    }

    @Test
    public void theFormRejectsBadInputUntilEveryFieldIsRight() {
        Register register = openRegister();
        // NEXT on an empty form shows all five field errors at once.
        register.findViewById(R.id.ab_btn_right).performClick();
        for (int error : new int[] { R.id.firstname_error, R.id.postcode_error, R.id.state_error, R.id.mobile_error, R.id.email_error }) {
            assertEquals(View.VISIBLE, register.findViewById(error).getVisibility());
        }

        fill(register, "Zo e", "2000", "0412345678", "zoe@example.com");
        assertEquals("Zoe", text(register, R.id.firstname)); // spaces go as they are typed
        pickState(register, "VIC");
        // Each bad value is tried on its own while the other fields stay good: a one-letter or
        // hyphenated name, a three-digit or lettered postcode, a nine-digit or lettered mobile,
        // and an email with nothing after @ or with no @.
        rejects(register, R.id.firstname, "Z", R.id.firstname_error);
        rejects(register, R.id.firstname, "Mary-Jane", R.id.firstname_error);
        rejects(register, R.id.postcode, "200", R.id.postcode_error);
        rejects(register, R.id.postcode, "20a0", R.id.postcode_error);
        rejects(register, R.id.mobile_number, "041234567", R.id.mobile_error);
        rejects(register, R.id.mobile_number, "04123456x8", R.id.mobile_error);
        rejects(register, R.id.email, "zoe@", R.id.email_error);
        rejects(register, R.id.email, "zoe.example.com", R.id.email_error);

        // With every bad value replaced by its good one, NEXT reaches the summary.
        register.findViewById(R.id.ab_btn_right).performClick();
        assertEquals(1, ((ViewAnimator) register.findViewById(R.id.register_container)).getDisplayedChild());
    }

    /** Puts a bad value in a field of a good form: NEXT then shows the field's error and stays. */
    private static void rejects(Register register, int field, String bad, int error) {
        TextView view = register.findViewById(field);
        // The good value is kept so it can be put back, leaving the form valid for the next check.
        String good = view.getText().toString();
        view.setText(bad);
        register.findViewById(R.id.ab_btn_right).performClick();
        // The bad value is the assertion message, so a failure names the input that got through.
        assertEquals(bad, 0, ((ViewAnimator) register.findViewById(R.id.register_container)).getDisplayedChild());
        assertEquals(bad, View.VISIBLE, register.findViewById(error).getVisibility());
        view.setText(good);
        // The error hides as soon as the text changes back, with no further tap on NEXT.
        assertEquals(good, View.GONE, register.findViewById(error).getVisibility());
    }

    private Register openRegister() {
        // pastFirstRun is not called here because setUp has already called it.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.register).performClick();
        return AppDriver.next(home, Register.class);
    }

    static void fill(Register register, String firstname, String postcode, String mobile, String email) {
        ((TextView) register.findViewById(R.id.firstname)).setText(firstname);
        ((TextView) register.findViewById(R.id.postcode)).setText(postcode);
        ((TextView) register.findViewById(R.id.mobile_number)).setText(mobile);
        ((TextView) register.findViewById(R.id.email)).setText(email);
    }

    /** Taps the state field and the state in the picker it opens. */
    static void pickState(Register register, String state) {
        register.findViewById(R.id.state_val).performClick();
        Dialog picker = AppDriver.dialog();
        assertTrue(picker instanceof StatePickerDialog);
        ListView list = picker.findViewById(R.id.list);
        // Every adapter item equal to the state is clicked, with its position passed as both
        // position and id; a state not in the list clicks nothing, and the final check fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (state.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The picker must have written the chosen state back into the field.
        assertEquals(state, text(register, R.id.state_val));
    }

    private static String text(Register register, int id) {
        return ((TextView) register.findViewById(id)).getText().toString();
    }
}
