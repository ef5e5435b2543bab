/*
 * Walks from Home's The Show menu to About, checks that the text view shows the same words as the
 * HTML string resource, and checks that the website link starts a view intent for the expected
 * address.
 */
package com.talvevia.seven.tba;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * About: reached from The Show menu, it shows its HTML text and opens the website.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsItsTextAndOpensTheWebsite() {
        Home home = MenusTest.home();
        MenusTest.choose(home, R.id.show_button, R.string.menu_about);
        About about = AppDriver.next(home, About.class);

        String html = about.getString(R.string.about_text_content);
        String shown = ((TextView) about.findViewById(R.id.about_text)).getText().toString();
        // Both sides reduce to their word sequence: tags become spaces and whitespace runs
        // collapse, so markup and line breaks do not count.
        assertEquals(words(html.replaceAll("<[^>]+>", " ")), words(shown));

        about.findViewById(R.id.about_link_to_website).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.partner-portal.example/bigadventure", browser.getDataString());
    }

    /**
     * Collapses every whitespace run to one space and trims the ends.
     */
    private static String words(String text) {
        return text.replaceAll("\\s+", " ").trim();
    }
}
