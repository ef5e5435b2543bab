package com.talvevia.seven.tba;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talvevia.seven.tba.adapter.PrizeAdapter;
import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.base.CustomActionBarActivity;
import com.talvevia.seven.tba.menu.MenuItem;
import com.talvevia.seven.tba.menu.MenuView;
import com.talvevia.seven.tba.model.Prize;
import com.talvevia.seven.tba.sfx.SfxPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows every prize in a table: the top prize in a row of its own, then the other prizes two to a
 * row.
 */
public class PrizeBoard extends CustomActionBarActivity implements View.OnClickListener, MenuView.MenuListener {
	private List<Prize> prizes;
	MenuView menu;
	private TableLayout prizeTable;
	private Prize topPrize;
	private List<Prize> commonPrizes;

	protected String TAG = PrizeBoard.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_board);
		abClear();
		abSetButton(abButton.LEFT, R.drawable.btn_back);
		abSetTitle(R.id.ab_title_left, "Prize Board");
		menu = (MenuView) findViewById(R.id.menu_view);
		menu.setListener(this);
		loading.setMessage(getResources().getString(R.string.dialog_generic_loading));
		loading.show();
		getPrizes();
	}

	private void getPrizes() {
		TbaAPI.GetPrizesCallback callback = new TbaAPI.GetPrizesCallback() {
			private boolean canceled = false;

			@Override
			public void onGetPrizesSuccess(ArrayList<Prize> prizesArrayList) {
				// Results that arrive after the loading dialog was cancelled are dropped.
				if (!isCanceled()) {

					prizes = prizesArrayList;
					showPrizes();
				}

			}

			@Override
			public void onGetPrizesFailed() {
				if (!isCanceled()) {
					loading.dismiss();
					showErrorDialog(true);
				}
			}

			@Override
			public boolean isCanceled() {
				return canceled;
			}

			@Override
			public void onCancel() {
				canceled = true;
			}

		};

		// in case the loading dialog gets canceled we don't execute any code in
		// the callback

		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The callback is marked cancelled first, so a reply that arrives after finishing
				// does nothing.
				callback.onCancel();
				PrizeBoard.this.finish();
			}
		});

		if (checkForInternetConnection()) {
			TbaAPI.getInstance().getPrizes(callback);
		}

	}

	protected void showPrizes() {

		prizeTable = (TableLayout) findViewById(R.id.prizes_table);

		if (!prizes.isEmpty()) {

			((TextView) findViewById(R.id.no_prizes_message)).setVisibility(View.GONE);
			findViewById(R.id.prizes_board).setVisibility(View.VISIBLE);
			prizeTable.setVisibility(TableLayout.VISIBLE);

			// The split is rebuilt from scratch on every call.
			topPrize = null;
			commonPrizes = new ArrayList<Prize>();

			// first step: separate the top prize from the common prizes
			Iterator<Prize> iter = prizes.iterator();
			Prize p;

			while (iter.hasNext()) {
				p = iter.next();
				// The icon at index 1 of the adapter's list marks the top prize. If several prizes
				// match, the last one wins. Icons not in the list (indexOf -1) count as common
				// prizes.
				if (PrizeAdapter.iconsList.indexOf(p.getIcon()) == 1) {
					topPrize = p;
				} else {
					commonPrizes.add(p);
				}
			}

			// second step: insert elements into the table
			if (topPrize != null) {
				insertTopPrize();
			}

			if (commonPrizes.size() > 0) {
				insertCommonPrize();
			}

		} else {
			findViewById(R.id.prizes_board).setVisibility(TableLayout.GONE);
			prizeTable.setVisibility(TableLayout.GONE);
			((TextView) findViewById(R.id.no_prizes_message)).setVisibility(View.VISIBLE);
		}

		// The loading dialog closes on both the empty and non-empty paths. The failure path closes
		// it itself.
		loading.dismiss();
	}

	private void insertTopPrize() {
		// This reuses the two-slot row layout, hiding the left and right slots so only prizeTop
		// shows.
		View tableRow = getLayoutInflater().inflate(R.layout.prize_board_table_row, prizeTable, false);
		View prizeLeft = tableRow.findViewById(R.id.prizeLeft);
		View prizeRight = tableRow.findViewById(R.id.prizeRight);
		View prizeTop = tableRow.findViewById(R.id.prizeTop);

		buildPrizeView(topPrize, prizeTop, true);

		prizeRight.setVisibility(View.GONE);
		prizeLeft.setVisibility(View.GONE);
		prizeTable.addView(tableRow);
	}

	private void insertCommonPrize() {

		int commonPrizesCount = commonPrizes.size(), loopCount;

		// if the number of elements is odd, we'll need to insert a final row
		// which doesn't include the last element;
		// as such we let the loop handle only the first even elements,
		// and we insert any trailing elements later on
		loopCount = (commonPrizesCount % 2 == 1 ? commonPrizesCount - 1 : commonPrizesCount);

		View tableRow = null;
		View prizeLeft;
		View prizeRight = null;
		Prize p;

		// With 5 common prizes, loopCount is 4: the loop builds rows (0,1) and (2,3), and item 4
		// goes in the trailing row.
		for (int i = 0; i < loopCount; i++) {
			p = commonPrizes.get(i);

			// An even index opens a new row in the left slot. The next odd index fills the right
			// slot and adds the row, so the table only ever receives complete pairs.
			if (i % 2 == 0) {
				tableRow = getLayoutInflater().inflate(R.layout.prize_board_table_row, prizeTable, false);
				prizeLeft = tableRow.findViewById(R.id.prizeLeft);
				prizeRight = tableRow.findViewById(R.id.prizeRight);
				tableRow.findViewById(R.id.prizeTop).setVisibility(View.GONE);

				buildPrizeView(p, prizeLeft, false);
			}

			if (i % 2 == 1) {
				// prizeRight still refers to the row opened on the previous even index.
				buildPrizeView(p, prizeRight, false);
				prizeTable.addView(tableRow);
			}
		}

		// deal with trailing element(s) if any
		if (commonPrizesCount % 2 == 1) {
			tableRow = getLayoutInflater().inflate(R.layout.prize_board_table_row, prizeTable, false);
			prizeLeft = tableRow.findViewById(R.id.prizeLeft);
			prizeRight = tableRow.findViewById(R.id.prizeRight);
			tableRow.findViewById(R.id.prizeTop).setVisibility(View.GONE);

			// INVISIBLE instead of GONE so the empty slot keeps its space
			prizeRight.setVisibility(View.INVISIBLE);

			buildPrizeView(commonPrizes.get(commonPrizesCount - 1), prizeLeft, false);
			prizeTable.addView(tableRow);
		}
	}

	/**
	 * Shows an info popup for known prize icons when the prize view is
	 * clicked.
	 * 
	 * @param prizeView
	 *            the prize view to attach the listener to
	 * @param p
	 *            the prize shown in that view
	 */
	private void setClickListener(View prizeView, final Prize p) {
		prizeView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only these three icons open an info popup; a tap on any other prize does
				// nothing.
				boolean showDialog = true;
				String prizeInfo = "";
				String prizeTitle = "";

				if (p.getIcon().equals("prize_icon_car")) {
					prizeInfo = "Mitsubishi Outlander ES, valued at $29,485";
					prizeTitle = "MAJOR PRIZE";

				} else if (p.getIcon().equals("prize_icon_movie_voucher")) {
					prizeInfo = "1x in-season double pass to \u201cThe Hobbit: The Battle of Five Armies\u201d";
					prizeTitle = "MOVIE TICKET";

				} else if (p.getIcon().equals("prize_icon_holidays")) {
					prizeInfo = "1x Helloworld Adventure Holiday voucher, valued at $5,000";
					prizeTitle = "HOLIDAYS";

				} else {
					showDialog = false;
				}

				if (showDialog) {
					showPrizeInfoDialog(prizeInfo, prizeTitle);
				}

			}

		});
	}

	protected void showPrizeInfoDialog(String prizeInfo, String prizeTitle) {
		// No popup opens while the menu is already showing.
		if (menu != null && !menu.isShown()) {
			View v = LayoutInflater.from(this).inflate(R.layout.prize_board_info, null);
			TextView blurb = (TextView) v.findViewById(R.id.prize_info);
			blurb.setText(prizeInfo.toUpperCase());
			menu.setCustomMenu(prizeTitle, v);
			menu.show(true, true);
		}
	}

	private void buildPrizeView(Prize p, View prizeView, boolean isMajorPrize) {

		TextView name = (TextView) prizeView.findViewById(R.id.prize_name);

		String prizeName = p.getName().toUpperCase();

		// trim is used only for this check. A name like "holiday " is shown as "HOLIDAYS", while
		// other names keep their spaces.
		if (prizeName.trim().equals("HOLIDAY")) {
			prizeName = "HOLIDAYS";
		}
		name.setText(prizeName);
		TextView qty = (TextView) prizeView.findViewById(R.id.prize_qty);
		String qtyString = String.valueOf(p.getQuantity());
		qtyString += " LEFT";
		// For the top prize, "MAJOR PRIZE" replaces the remaining-quantity text.
		if (isMajorPrize) {
			qtyString = "MAJOR PRIZE";
		}
		qty.setText(qtyString);
		qty.setVisibility(TextView.VISIBLE);

		// Every prize view gets the listener, the top prize included.
		setClickListener(prizeView, p);

		// only icons known to the adapter are resolved as drawables
		ImageView imageView = (ImageView) prizeView.findViewById(R.id.prize_pic);
		String icon = p.getIcon();

		if (PrizeAdapter.iconsList.indexOf(icon) > -1) {
			try {
				int resID = getResources().getIdentifier(icon, "drawable", getPackageName());
				imageView.setImageResource(resID);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {

		super.onClick(v, leftButtonType.BACK, rightButtonType.NORMAL);
		if (R.id.ab_btn_left == v.getId()) {
			finish();
		}
	}

	/**
	 * On Cross Clicked
	 * 
	 * Any actions that you want to carried out when you click on the cross in
	 * the menu
	 */
	@Override
	public void onCrossClicked() {

		SfxPlayer.play(PrizeBoard.this, SfxPlayer.SfxId.POPUP_CLOSE);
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

	}

}
