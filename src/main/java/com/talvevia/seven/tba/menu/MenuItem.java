/*
 * Lists the menu entries, each tied to the string resource that MenuView uses both as its button
 * label and as the button's view id. getItem maps a clicked view id back to its entry.
 */
package com.talvevia.seven.tba.menu;

import com.talvevia.seven.tba.R;

public enum MenuItem {
    ABOUT(R.string.menu_about),
    CONTESTANTS(R.string.menu_contestants),
    WHERE_TO_WATCH(R.string.menu_where_to_watch),
    WALLPAPER(R.string.menu_wallpaper),
    YOUTUBE(R.string.menu_youtube),
    MOBILE_SITE(R.string.menu_mobile_site),
    MY_PRIZES(R.string.menu_my_prizes),
    PRIZE_BOARD(R.string.menu_prize_board),
    RATE_THIS_APP(R.string.menu_rate_this_app),
    HOW_TO_PLAY(R.string.menu_how_to_play),
    WHERE_TO_PLAY(R.string.menu_where_to_play),
    TUTORIAL(R.string.menu_tutorial),
    PRACTICE(R.string.menu_practice),
    CONTACT_US(R.string.menu_contact_us),
    APP_TERMS(R.string.menu_app_terms),
    COMP_TERMS(R.string.menu_comp_terms),;

    public final int stringId;

    private MenuItem(int stringId) {
        this.stringId = stringId;
    }

    public static MenuItem getItem(int id) {
        // Linear search over all entries; if two entries shared a string id, the first declared
        // would win.
        for (MenuItem item : MenuItem.values()) {
            if (item.stringId == id) {
                return item;
            }
        }
        // Any id that matches no entry, such as the close button's, yields null.
        return null;
    }
}
