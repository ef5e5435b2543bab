/*
 * Drives an animated menu panel: setMenu rebuilds a button for each item of a MenuPage below the
 * title row, show and hide animate the container, and clicks go to a MenuListener. The shown flag
 * gates clicks. It turns true only when the show animation ends, or at once without animation, and
 * turns false as soon as hide starts, so taps during transitions are ignored. onFinishInflate must
 * run before show, hide, setMenu or setCustomMenu, since they use the views and animations it
 * loads.
 */
package com.talvevia.seven.tba.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannetia.android.ui.view.FontedTextView;
import com.talvevia.seven.tba.R;
import com.talvevia.seven.tba.sfx.SfxPlayer;

public class MenuView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {
    private static final String TAG = MenuView.class.getSimpleName();

    /**
     * Buttons alternate these backgrounds by position, starting with even.
     */
    private static final int BUTTON_BACKGROUND_EVEN = R.drawable.menu_button_even;
    private static final int BUTTON_BACKGROUND_ODD = R.drawable.menu_button_odd;

    private static final int BUTTON_RES_ID = R.layout.menu_item;
    private static final int IAMGE_RES_ID = R.layout.menu_image;

    private FrameLayout menuContainer;
    private LinearLayout menu;
    private FontedTextView title;

    private Animation show;
    private Animation hide;

    private boolean shown;
    /**
     * Only its accessors read or write this; onClick does not check it.
     */
    private boolean buttonsActive = true;

    private MenuPage currentPage;

    private MenuListener listener;
    private boolean showExtraPadding;

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shown = false;
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shown = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        show = AnimationUtils.loadAnimation(getContext(), R.anim.menu_show);
        show.setAnimationListener(this);
        hide = AnimationUtils.loadAnimation(getContext(), R.anim.menu_hide);
        hide.setAnimationListener(this);

        menuContainer = (FrameLayout) findViewById(R.id.menu_container);
        menu = (LinearLayout) findViewById(R.id.menu_view);
        title = (FontedTextView) findViewById(R.id.title);
        findViewById(R.id.cross).setOnClickListener(this);

        // The menu starts hidden; show makes it visible.
        setVisibility(INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks while not fully shown are dropped.
        if (shown) {
            int id = v.getId();
            switch (id) {
                case R.id.cross:
                    if (listener != null) {
                        listener.onCrossClicked();
                    }
                    break;
                default:
                    // setMenu gives each button its item's string id as its view id, so getItem
                    // recovers the entry; an unknown id gives null and nothing happens. The sound
                    // plays only when a listener is set.
                    MenuItem item = MenuItem.getItem(id);
                    if (item != null && listener != null) {
                        SfxPlayer.play(getContext(), SfxPlayer.SfxId.BUTTON_SELECT);
                        listener.onMenuItemClicked(item);
                    }
                    break;
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Clearing at the start of hide blocks clicks while the panel animates out.
        if (animation.equals(hide)) {
            shown = false;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(show)) {
            shown = true;
        } else if (animation.equals(hide)) {
            // The whole view is hidden only after the hide animation ends, so the animation stays
            // visible.
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    public void setCustomMenu(String title, View customMenu) {
        // Like setMenu, keeps the first child (the title row) and swaps in one custom view.
        while (menu.getChildCount() > 1) {
            menu.removeViewAt(1);
        }
        this.title.setText(title);
        menu.addView(customMenu);
    }

    private void showHideExtraPadding() {
        int vis = showExtraPadding ? VISIBLE : GONE;
        findViewById(R.id.menu_extra_padding_bottom).setVisibility(vis);
        findViewById(R.id.menu_extra_padding_top).setVisibility(vis);
    }

    public void setMenu(MenuPage page) {
        if (currentPage != page) {
            // keep the first child (the title row), drop everything after it
            while (menu.getChildCount() > 1) {
                menu.removeViewAt(1);
            }

            this.title.setText(page.title);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Each button layout is inflated without being attached, so it takes this parent's
            // layout params, then added in page order; index 0 gets the even background.
            for (int i = 0; i < page.items.length; i++) {
                MenuItem item = page.items[i];
                View v = inflater.inflate(BUTTON_RES_ID, menu, false);
                Button button = (Button) v.findViewById(R.id.button);
                button.setText(item.stringId);
                button.setId(item.stringId);
                if (i % 2 == 0) {
                    button.setBackgroundResource(BUTTON_BACKGROUND_EVEN);
                } else {
                    button.setBackgroundResource(BUTTON_BACKGROUND_ODD);
                }
                button.setOnClickListener(this);
                menu.addView(v);
            }

            // -1 is MenuPage's marker for no image.
            if (page.imageId != -1) {
                ImageView image = (ImageView) inflater.inflate(IAMGE_RES_ID, menu, false);
                image.setImageResource(page.imageId);
                menu.addView(image);
            }
        }
    }

    public boolean shown() {
        return shown;
    }

    public void show() {
        show(true, false);
    }

    public void show(boolean animate, boolean showExtraPadding) {
        // Padding is updated on every call, even when the menu is already shown.
        this.showExtraPadding = showExtraPadding;
        showHideExtraPadding();

        if (!shown) {
            setVisibility(VISIBLE);
            menuContainer.setVisibility(VISIBLE);

            if (animate) {
                menuContainer.startAnimation(show);
            } else {
                // Without animation, no onAnimationEnd will set the flag, so it is set here.
                shown = true;
            }
        }
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean animate) {
        if (shown) {
            // The container hides at once, and the hide animation then plays on it; onAnimationEnd
            // hides the whole view afterwards.
            menuContainer.setVisibility(INVISIBLE);
            if (animate) {
                menuContainer.startAnimation(hide);
            } else {
                // Without animation, no listener callback runs, so the flag and visibility are set
                // directly.
                shown = false;
                setVisibility(INVISIBLE);
            }
        }
    }

    public boolean areButtonsActive() {
        return buttonsActive;
    }

    public void setButtonsActive(boolean active) {
        buttonsActive = active;
    }

    public static interface MenuListener {
        void onCrossClicked();

        void onMenuItemClicked(MenuItem item);
    }
}
