/*
 * Defines three fixed menu pages, each with a title string resource, an ordered array of items and
 * an optional bottom image resource, where -1 means no image. The private constructor means these
 * constants are the only pages.
 */
package com.talvevia.seven.tba.menu;

import com.talvevia.seven.tba.R;

public class MenuPage {
    private static final String TAG = MenuPage.class.getSimpleName();

    public final int title;
    public final int imageId;
    public final MenuItem[] items;

    private MenuPage(int title, MenuItem[] items, int imageId) {
        this.title = title;
        this.items = items;
        this.imageId = imageId;
    }

    /**
     * The only page with a bottom image; MenuView adds it after the buttons.
     */
    public static final MenuPage THE_SHOW = new MenuPage(R.string.menu_title_the_show, new MenuItem[]{
            MenuItem.ABOUT,
            MenuItem.CONTESTANTS,
            MenuItem.WHERE_TO_WATCH
    }, R.drawable.tba_channel_7_menu_bottom);

    public static final MenuPage MORE = new MenuPage(R.string.menu_title_menu, new MenuItem[]{
            MenuItem.MY_PRIZES,
            MenuItem.PRIZE_BOARD,
            MenuItem.APP_TERMS,
            MenuItem.COMP_TERMS,
            MenuItem.RATE_THIS_APP
    }, -1);

    public static final MenuPage HELP = new MenuPage(R.string.menu_title_help, new MenuItem[]{
            MenuItem.HOW_TO_PLAY,
            MenuItem.WHERE_TO_PLAY,
            MenuItem.TUTORIAL,
            MenuItem.PRACTICE,
            MenuItem.CONTACT_US
    }, -1);
}
