/*
 * Drives Home's three menus as a user would and checks what they list and start. open() taps a
 * bottom button, waits until MenuView.shown, and reads labels from the visible views that
 * collect() walks depth first; choose() reuses open() and taps the Button whose text matches.
 * Started screens are read from Robolectric's record of started intents, and closing is confirmed
 * by waiting for the menu view to stop being visible. home(), choose() and back() are
 * package-visible so other screen tests can reuse them.
 */
package com.talvevia.seven.tba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talvevia.seven.tba.menu.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Menus: The Show, Help and More from Home's buttons, their items, closing them, and
 * the exit dialog. Also used by the other screen tests to reach a screen from Home's menus.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void eachMenuItemOpensItsScreen() {
        Home home = home();
        // Each row gives the bottom button, the item label, and the activity class that item must
        // start; How to Play and Where to Play both expect Intro.
        Object[][] items = {
            { R.id.show_button, R.string.menu_about, About.class },
            { R.id.show_button, R.string.menu_contestants, ContestantsGrid.class },
            { R.id.show_button, R.string.menu_where_to_watch, WhereToWatch.class },
            { R.id.menu_button, R.string.menu_my_prizes, MyPrizes.class },
            { R.id.menu_button, R.string.menu_prize_board, PrizeBoard.class },
            { R.id.menu_button, R.string.menu_app_terms, TermsAndConditions.class },
            { R.id.menu_button, R.string.menu_comp_terms, CompetitionTermsAndConditions.class },
            { R.id.help_button, R.string.menu_how_to_play, Intro.class },
            { R.id.help_button, R.string.menu_where_to_play, Intro.class },
            { R.id.help_button, R.string.menu_tutorial, VideoTutorial.class },
            { R.id.help_button, R.string.menu_contact_us, ContactUs.class },
            { R.id.help_button, R.string.menu_practice, Grid.class },
        };
        for (Object[] item : items) {
            choose(home, (Integer) item[0], (Integer) item[1]);
            if (item[2] == Grid.class) {
                AppDriver.settle(2000); // Practice spins the shovel first
            }
            // getNextStartedActivity removes what it returns, so each pass sees only its own
            // item's start, and an item that starts nothing shows up as null.
            Intent started = shadowOf(home).getNextStartedActivity();
            String label = app.getString((Integer) item[1]);
            assertNotNull(label + " started nothing", started);
            assertEquals(label, ((Class<?>) item[2]).getName(), started.getComponent().getClassName());
            if (item[2] == Grid.class) {
                // A missing practice_mode extra reads as false here and fails the check.
                assertTrue(started.getBooleanExtra("practice_mode", false));
            }
            if (item[2] == Intro.class) { // How to Play opens on the first card, Where to Play on the sixth
                Intro intro = Robolectric.buildActivity(Intro.class, started).setup().get();
                assertEquals(label, item[1].equals(R.string.menu_where_to_play) ? 5 : 0,
                        ((ViewPager) intro.findViewById(R.id.intro_pager)).getCurrentItem());
            }
        }
    }

    @Test
    public void eachMenuListsItsItems() {
        Home home = home();
        // Each list is the menu's title followed by its items in display order, so a missing,
        // extra or reordered item fails the comparison.
        assertEquals(labels(R.string.menu_title_the_show, R.string.menu_about, R.string.menu_contestants,
                R.string.menu_where_to_watch), open(home, R.id.show_button));
        close(home);
        assertEquals(labels(R.string.menu_title_help, R.string.menu_how_to_play, R.string.menu_where_to_play,
                R.string.menu_tutorial, R.string.menu_practice, R.string.menu_contact_us), open(home, R.id.help_button));
        close(home);
        assertEquals(labels(R.string.menu_title_menu, R.string.menu_my_prizes, R.string.menu_prize_board,
                R.string.menu_app_terms, R.string.menu_comp_terms, R.string.menu_rate_this_app), open(home, R.id.menu_button));
    }

    @Test
    public void theCrossAndAnUpwardSwipeCloseTheMenu() {
        Home home = home();
        MenuView menu = home.findViewById(R.id.menu_view);
        open(home, R.id.show_button);
        menu.findViewById(R.id.cross).performClick();
        // The close is awaited rather than asserted straight after the click, and shown() must
        // then also report false.
        AppDriver.until("the menu to close", () -> menu.getVisibility() != View.VISIBLE);
        assertFalse(menu.shown());

        open(home, R.id.help_button); // Home's buttons work again
        View bottom = home.findViewById(R.id.bottom_buttons);
        // With the buttons' top at T, the finger runs from T-5 to T-205 at x 5: 200 pixels upward,
        // starting just above the buttons.
        swipe(home, 5, bottom.getTop() - 5, bottom.getTop() - 205);
        AppDriver.until("the menu to close", () -> menu.getVisibility() != View.VISIBLE);
        assertFalse(menu.shown());
    }

    @Test
    public void backClosesTheMenuThenAsksBeforeLeaving() {
        Home home = home();
        MenuView menu = home.findViewById(R.id.menu_view);
        open(home, R.id.menu_button);
        // The first back only closes the open menu, so no dialog may show yet.
        back(home);
        AppDriver.until("the menu to close", () -> menu.getVisibility() != View.VISIBLE);
        assertNull(AppDriver.dialog());

        // With no menu open, back brings up the exit confirmation, which is found by its message.
        back(home);
        assertTrue(AppDriver.texts(home).contains(app.getString(R.string.exit_dialog_confirm_message)));
        AppDriver.dialog().findViewById(R.id.positiveButton).performClick(); // Cancel
        assertFalse(home.isFinishing());
        back(home);
        AppDriver.dialog().findViewById(R.id.negativeButton).performClick(); // Exit
        assertTrue(home.isFinishing());
    }

    /** Launches Home for a returning user. */
    static Home home() {
        // pastFirstRun runs before the activity is built, so its state is in place during Home's
        // setup.
        AppDriver.pastFirstRun();
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /** Opens the menu behind one of Home's bottom buttons and taps the item with the given label. */
    static void choose(Home home, int button, int label) {
        open(home, button);
        String text = home.getString(label);
        // Only visible Buttons are searched, so the title or a hidden item with the same text is
        // never tapped; the first match is clicked.
        for (View item : menuViews(home)) {
            if (item instanceof Button && text.equals(((Button) item).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Taps one of Home's bottom buttons, waits for its menu to open, and gives its title and items. */
    private static List<String> open(Home home, int button) {
        home.findViewById(button).performClick();
        MenuView menu = home.findViewById(R.id.menu_view);
        // Labels are read only once MenuView.shown reports the menu open.
        AppDriver.until("the menu to open", menu::shown);
        List<String> shown = new ArrayList<>();
        for (View view : menuViews(home)) {
            // The cross is skipped by id so the list holds just the title and the items, in
            // view-tree order.
            if (view instanceof TextView && view.getId() != R.id.cross) {
                shown.add(((TextView) view).getText().toString());
            }
        }
        return shown;
    }

    private static void close(Home home) {
        MenuView menu = home.findViewById(R.id.menu_view);
        menu.findViewById(R.id.cross).performClick();
        // Waiting until the menu view is no longer visible lets the next open start from a closed
        // menu.
        AppDriver.until("the menu to close", () -> menu.getVisibility() != View.VISIBLE);
    }

    private List<String> labels(int... ids) {
        List<String> labels = new ArrayList<>();
        for (int id : ids) {
            labels.add(app.getString(id));
        }
        return labels;
    }

    private static List<View> menuViews(Home home) {
        List<View> views = new ArrayList<>();
        collect(home.findViewById(R.id.menu_view), views);
        return views;
    }

    private static void collect(View view, List<View> out) {
        // An invisible or gone view is dropped with its whole subtree, so items inside a hidden
        // container are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Parents go in before their children, which gives depth-first layout order.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A finger drawn from (x, fromY) to (x, toY) in a tenth of a second. */
    private static void swipe(Activity activity, float x, float fromY, float toY) {
        // All events share one downTime, which ties them into a single gesture.
        long start = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Five evenly spaced moves: going from 100 to -100, i = 1..5 gives y 60, 20, -20, -60,
            // -100 at 20, 40, 60, 80 and 100 ms.
            float y = fromY + (toY - fromY) * i / 5;
            activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** The system back key. */
    static void back(Activity activity) {
        // Both press and release are sent, as with a real key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
