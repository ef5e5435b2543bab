/*
 * Shows the registered user's prizes. The registration flag in the "tba_prefs" preferences decides
 * whether a prize request is made. If one is, a loading dialog stays up until a cancelable TbaAPI
 * callback either fills the prize grid or shows an error. Tapping a prize opens a redeem popup in
 * the MenuView, built by the static doShowRedeemMenu, which MyGrids also calls with its own menu
 * and context.
 */
package com.talvevia.seven.tba;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.talvevia.seven.tba.adapter.PrizeAdapter;
import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.base.CustomActionBarActivity;
import com.talvevia.seven.tba.menu.MenuItem;
import com.talvevia.seven.tba.menu.MenuView;
import com.talvevia.seven.tba.model.Prize;
import com.talvevia.seven.tba.model.User;
import com.talvevia.seven.tba.sfx.SfxPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * MyPrizes
 * 
 * Lists the registered user's prizes and shows their redeem codes.
 * 
 */
public class MyPrizes extends CustomActionBarActivity implements View.OnClickListener, MenuView.MenuListener {

	private GridView gridView;
	/**
	 * Set only by the success callback; showRedeemMenu uses the tapped grid position as an index
	 * into this list.
	 */
	private List<Prize> prizes;
	/**
	 * Looked up only on the registered path with a non-null user, before the request is sent.
	 */
	private MenuView menu;
	private ViewAnimator va;
	private String TAG = MyPrizes.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_prizes);
		va = (ViewAnimator) findViewById(R.id.my_prizes_container);
		abClear();
		abSetButton(abButton.LEFT, R.drawable.btn_back);
		abSetTitle(R.id.ab_title_left, "My Prizes");
		// An unregistered user gets no request; the container is simply made visible in the else
		// branch.
		SharedPreferences settings = getSharedPreferences("tba_prefs", MODE_PRIVATE);
		boolean registered = settings.getBoolean("registration_complete", false);

		if (registered) {
			User u = getRegisteredUser();

			// Without a registered user object, no loading dialog is shown and no request is made.
			if (u != null) {
				loading.setMessage(getResources().getString(R.string.dialog_generic_loading));
				loading.show();
				menu = (MenuView) findViewById(R.id.menu_view);
				menu.setListener(this);
				getPrizes(u.getAppId());
			}
		}

		else {
			va.setVisibility(ViewAnimator.VISIBLE);
		}

	}

	private void getPrizes(final String userAppId) {
		TbaAPI.GetMyPrizesCallback callback = new TbaAPI.GetMyPrizesCallback() {
			// Set through onCancel when the loading dialog is canceled. Both result handlers check
			// it, so a response arriving after the activity has finished changes nothing.
			private boolean canceled = false;

			@Override
			public void onGetMyPrizesSuccess(ArrayList<Prize> p) {
				if (!isCanceled()) {
					// The list is stored and drawn before the dialog is dismissed and the
					// container revealed, so the populated view appears all at once.
					prizes = p;
					showPrizes();
					loading.dismiss();
					va.setVisibility(ViewAnimator.VISIBLE);
				}

			}

			@Override
			public void onGetMyPrizesFailed() {
				if (!isCanceled()) {
					loading.dismiss();
					showErrorDialog(true);
				}
			}

			@Override
			public boolean isCanceled() {
				return this.canceled;
			}

			@Override
			public void onCancel() {
				this.canceled = true;
			}
		};

		// in case the loading dialog gets canceled we don't execute any code in
		// the callback
		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onCancel();
				finish();
			}
		});

		// check if there is connection and perform the call or throw and error
		// alert
		if (checkForInternetConnection()) {
			// Without a connection no request is sent, so neither result handler runs.
			TbaAPI.getInstance().getMyPrizes(userAppId, callback);
		}

	}

	protected void showPrizes() {

		// Moves the animator on to its next child before the grid view is looked up.
		va.showNext();
		gridView = (GridView) findViewById(R.id.prizes_grid);

		// An empty list swaps the grid for the no-prizes message. Otherwise the message is hidden
		// and the adapter is built from the same list that showRedeemMenu indexes.
		if (prizes.isEmpty()) {
			gridView.setVisibility(GridView.GONE);
			findViewById(R.id.no_prizes_message).setVisibility(TextView.VISIBLE);
		} else {
			findViewById(R.id.no_prizes_message).setVisibility(TextView.GONE);
			gridView.setVisibility(GridView.VISIBLE);
			gridView.setAdapter(new PrizeAdapter(this, prizes, getResources(), getPackageName(),
					PrizeAdapter.PrizeGridViewType.MY_PRIZES, false));

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Taps are ignored while a popup is already showing, so only one redeem popup
					// is open at a time.
					if (!menu.isShown()) {
						showRedeemMenu(position);
					}

				}
			});

			gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

		}
	}

	protected void showRedeemMenu(int itemPosition) {
		SfxPlayer.play(MyPrizes.this, SfxPlayer.SfxId.POPUP);
		Prize p = prizes.get(itemPosition);

		doShowRedeemMenu(p, menu, MyPrizes.this);

	}

	/**
	 * The name must be non-null. A name equal to "Holiday" in any case, e.g. "HOLIDAY", gets its
	 * own text; any other name, e.g. "Movie", is appended upper-cased to the generic text as "...
	 * MOVIE". The code is shown separately under the blurb.
	 */
	public static void doShowRedeemMenu(Prize p, MenuView menu, Context ctx) {
		View v = LayoutInflater.from(ctx).inflate(R.layout.my_prizes_redeem, null);
		TextView blurb = (TextView) v.findViewById(R.id.redeem_blurb);
		String txt;
		// if holidays special message
		if (p.getName().equalsIgnoreCase("Holiday"))
			txt = ctx.getString(R.string.my_prize_redeem_text_holiday);
		else
			// otherwise normal
			txt = ctx.getString(R.string.my_prize_redeem_text) + " " + p.getName().toUpperCase();

		blurb.setText(txt);
		TextView code = (TextView) v.findViewById(R.id.redeem_code);
		code.setText(p.getCode());
		menu.setCustomMenu("REDEEM PRIZE", v);
		menu.show(true, true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v, leftButtonType.BACK, rightButtonType.NORMAL);

		int id = v.getId();
		switch (id) {
		case R.id.ab_btn_left:
			finish();
			break;
		// Starts registration and finishes this screen, so going back from Register does not
		// return to this prize list.
		case R.id.register:
			SfxPlayer.play(MyPrizes.this, SfxPlayer.SfxId.BUTTON_SELECT);
			Intent register = new Intent(MyPrizes.this, Register.class);
			startActivity(register);
			this.finish();
			break;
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

		SfxPlayer.play(MyPrizes.this, SfxPlayer.SfxId.POPUP_CLOSE);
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
