/*
 * Opens Home's More menu with the MenusTest helpers and follows the started intent to each terms
 * screen. App terms are checked as plain text with no accept. Competition terms load a server
 * address in a WebView while a ProgressDialog shows. The test calls the WebViewClient's finish or
 * error callback itself to decide how the page turns out, since the WebView here only records the
 * address it was given. loading() finds that dialog among all the dialogs shown.
 */
package com.talvevia.seven.tba;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvevia.seven.tba.api.TbaAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Terms: the app terms from the More menu, and the competition terms page that the
 * server gives.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Test
    public void appTermsFromTheMenuHaveNoAccept() {
        Home home = MenusTest.home();
        MenusTest.choose(home, R.id.menu_button, R.string.menu_app_terms);
        TermsAndConditions terms = AppDriver.next(home, TermsAndConditions.class);

        String shown = ((TextView) terms.findViewById(R.id.app_terms_content)).getText().toString();
        // The text must not be blank, and it must hold no raw '<', the character that any markup
        // would leave on screen.
        assertTrue(shown.trim().length() > 0);
        assertFalse(shown, shown.contains("<"));
        // The right-hand title is gone and its button has zero width, so the app terms offer
        // nothing to accept.
        assertEquals(View.GONE, terms.findViewById(R.id.ab_title_right).getVisibility());
        assertEquals(0, terms.findViewById(R.id.ab_btn_right).getLayoutParams().width);

        // The left action bar button only closes the screen.
        terms.findViewById(R.id.ab_btn_left).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void competitionTermsLoadFromTheServer() {
        Home home = MenusTest.home();
        MenusTest.choose(home, R.id.menu_button, R.string.menu_comp_terms);
        CompetitionTermsAndConditions terms = AppDriver.next(home, CompetitionTermsAndConditions.class);

        WebView web = terms.findViewById(R.id.terms_web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(TbaAPI.COMP_TERMS, url);
        // The app built the address from its host setting, and the address carries port 7890.
        assertTrue(url, url.startsWith("http://localhost:7890/")); // tba.api.host=localhost
        // The dialog stays up until the page reports it has finished.
        assertTrue(loading().isShowing());

        // The page's finish is played by hand. It must hide the dialog and show the WebView.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(loading().isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());
        // A successful load leaves no error dialog behind.
        assertNull(AppDriver.dialog());
    }

    @Test
    public void competitionTermsShowTheErrorWhenThePageFails() {
        CompetitionTermsAndConditions terms = Robolectric.buildActivity(CompetitionTermsAndConditions.class).setup().get();
        WebView web = terms.findViewById(R.id.terms_web_view);
        String url = shadowOf(web).getLastLoadedUrl();

        // A refused connection stands for any load error: the page is hidden and the loading
        // dialog is dismissed.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "Connection refused", url);
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(loading().isShowing());
        assertTrue(AppDriver.texts(terms).contains(terms.getString(R.string.generic_server_error_message_title)));

        // Dismissing the error also closes the screen, so the user is not left on an empty page.
        AppDriver.dialog().findViewById(R.id.negativeButton).performClick(); // OK
        assertTrue(terms.isFinishing());
    }

    /** The screen's loading dialog. */
    private static Dialog loading() {
        // The first ProgressDialog among every dialog shown is taken as the screen's loading
        // dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                return dialog;
            }
        }
        // Fails with a clear message instead of a null pointer later on.
        throw new AssertionError("no loading dialog");
    }
}
