package com.talvevia.seven.tba;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannetia.android.lib.system.Screen;
import com.talvevia.seven.tba.adapter.MyGridsPagerAdapter;
import com.talvevia.seven.tba.base.CustomActionBarActivity;
import com.talvevia.seven.tba.db.DatabaseHelper;
import com.talvevia.seven.tba.game.GameGridLayout;
import com.talvevia.seven.tba.menu.MenuItem;
import com.talvevia.seven.tba.menu.MenuView;
import com.talvevia.seven.tba.model.Prize;
import com.talvevia.seven.tba.sfx.SfxPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * MyGrids
 * 
 * Shows the user's treasure grids in a pager, with page dots and the totals
 * of instant prizes and entries.
 * 
 */
public class MyGrids extends CustomActionBarActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
		MenuView.MenuListener {
	private ViewPager pager;
	private View lastSelected;
	private List<View> dots = new ArrayList<View>();
	private TextView instantPrizes;
	private TextView entries;
	private Screen screen;
	private MenuView menu;
	private Boolean viewIsDrawn = false;
	private String TAG = MyGrids.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives -1, so in showGridData no week (1 and up) is at or below it and
		// every page shows the locked text.
		int currentGrid = getIntent().getIntExtra("active_grid_num", -1);
		setCurrentActiveGridNumber(currentGrid);
		// RESULT_OK is the default result; showPlayOrRedeemPopup replaces it with 1001 when the
		// user taps a square that has not been played yet.
		setResult(RESULT_OK);
		setContentView(R.layout.my_grids);
		pager = (ViewPager) findViewById(R.id.my_grids_pager);
		screen = new Screen(MyGrids.this);
		// A negative margin of 5% of the screen width makes neighbouring pages overlap, so their
		// edges show at the sides; a 1080 px wide screen gives -54.
		pager.setPageMargin((int) -(screen.width * .05));
		// Keeping 9 pages on each side alive means up to 10 pages stay attached. showGridData only
		// fills pages that are current children of the pager.
		pager.setOffscreenPageLimit(9);
		abClear();
		abSetButton(abButton.LEFT, R.drawable.btn_back);
		abSetTitle(R.id.ab_title_left, getString(R.string.menu_my_grids));
		LayoutInflater inflator = getLayoutInflater();
		LinearLayout dotContainer = (LinearLayout) findViewById(R.id.dots_container);

		// create 10 dot views and add them to the list and to the
		// LinearLayout
		for (int i = 0; i < Constants.TOTAL_GRIDS; i++) {
			// There are 10 dots to match the page limit. onPageSelected looks up a dot by page
			// position, so a position above 9 would throw.
			View dot = inflator.inflate(R.layout.dot, null);
			dot.setEnabled(false);
			dotContainer.addView(dot);
			dots.add(dot);
		}

		pager.setOnPageChangeListener(this);
		pager.setAdapter(new MyGridsPagerAdapter(this, getCurrentActiveGridNumber()));

		menu = (MenuView) findViewById(R.id.menu_view);
		menu.setListener(this);

		// Page 0 is selected at start, so its dot starts enabled and becomes the first one
		// onPageSelected turns off.
		lastSelected = dots.get(0);
		lastSelected.setEnabled(true);
	}

	@Override
	public void onClick(View v) {

		super.onClick(v, leftButtonType.BACK, rightButtonType.NORMAL);

		switch (v.getId()) {
		case R.id.ab_btn_left:
			finish();
			break;

		default:
			SfxPlayer.play(MyGrids.this, SfxPlayer.SfxId.SQUARE_SELECT);
			int grid = Grid.checkForGridClick(v.getId());
			showPlayOrRedeemPopup(grid);
			break;
		}

	}

	/**
	 * Show Play Or Redeem Popup
	 * 
	 * This method works out which popup to display based on what we first click
	 * 
	 * @param gridPos
	 *            the position of the grid square you clicked on
	 */
	private void showPlayOrRedeemPopup(int gridPos) {

		if (!menu.isShown()) {
			ViewPager vp = (ViewPager) findViewById(R.id.my_grids_pager);
			// Pager positions start at 0 and grid numbers start at 1, so position 0 is grid 1.
			int currentGridShown = vp.getCurrentItem() + 1;
			Prize p = DatabaseHelper.getSquareContent(currentGridShown, gridPos);

			// A square with no stored content has not been played. Result 1001 tells the caller to
			// send the user to play.
			if (p == null)// redirect to play
			{
				setResult(Constants.RESULT_SHOW_PLAY_DIALOG);
				finish();
			}

			else if (!(p.getName() == null && p.getCode() == null))
				MyPrizes.doShowRedeemMenu(p, menu, MyGrids.this);
		}

	}

	// The grid data is filled in once, the first time the window gains focus;
	// the Boolean prevents it from being run repeatedly.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && !viewIsDrawn)
			showGridData();

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Show Grid Data
	 * 
	 * Shows all the data on every grid page and the prize and entry totals
	 */
	private void showGridData() {
		viewIsDrawn = true;
		ViewPager vp = (ViewPager) findViewById(R.id.my_grids_pager);
		// This counts the pages now attached, not the adapter's page count.
		int c = vp.getChildCount();
		int totalPrizes = 0;
		int totalEntries = 0;

		for (int i = 0; i < c; ++i) {
			// Children map to weeks in reverse order: with 10 children, child 0 is week 10 and
			// child 9 is week 1.
			int week = c - i;
			View v = vp.getChildAt(i);
			TextView title = (TextView) v.findViewById(R.id.grid_title);
			title.setText("TREASURE GRID " + week);

			// Only unlocked weeks, up to the active grid, add to the prize and entry totals and
			// get click listeners.
			if (week <= getCurrentActiveGridNumber()) {
				// show game grid
				GameGridLayout ggl = (GameGridLayout) v.findViewById(R.id.grid_layout);
				if (ggl != null) {
					ggl.applyMeasuredDimensions();
					ggl.addRocksIcon();
					ggl.showSavedSquareContent(week);
					totalPrizes += ggl.getTotalPrizes();
					totalEntries += ggl.getTotalKeys();
				}
				// set click listeners
				for (int id : Grid.GRID_IDS) {
					View sq = v.findViewById(id);
					sq.setOnClickListener(this);
				}

				if (week == getCurrentActiveGridNumber()) {
					// Position is week - 1, so an active grid of 3 selects item 2.
					vp.setCurrentItem(week - 1);
					// this will display the active grid
				}

			}

			else { // show game locked text
				TextView tv = (TextView) v.findViewById(R.id.grid_locked_instructions);
				tv.setText("WATCH EPISODE " + week + " OF\n\"THE BIG ADVENTURE\"\n TO UNLOCK THIS GRID");
			}
		}

		((TextView) findViewById(R.id.instant_prizes)).setText(String.valueOf(totalPrizes));
		((TextView) findViewById(R.id.entries)).setText(String.valueOf(totalEntries));
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int current, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int current) {

		dots.get(current).setEnabled(true);
		if (lastSelected != null) {
			lastSelected.setEnabled(false);
		}

		lastSelected = dots.get(current);
	}

	/**
	 * On Cross Clicked
	 * 
	 * Any actions that you want to carried out when you click on the cross in
	 * the menu
	 */
	@Override
	public void onCrossClicked() {

		menu.hide();

	}

	/**
	 * On Menu Item Clicked
	 * 
	 * Any actions that we want carried out when you click on the specified menu
	 * item.
	 * 
	 * @param item
	 *            contains the MenuItem you clicked on
	 */
	@Override
	public void onMenuItemClicked(MenuItem item) {
		// Do nothing
	}

}
