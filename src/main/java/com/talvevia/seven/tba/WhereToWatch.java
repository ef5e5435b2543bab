/*
 * Fetches a list of shows from the API and shows one inflated row per show, with a description, an
 * optional logo and up to two air times given in Sydney time. onCreate sets up the action bar,
 * shows the loading dialog and starts the fetch. On success the callback fills the list and
 * dismisses the dialog; on failure it dismisses the dialog and shows an error dialog. Cancelling
 * the loading dialog marks the callback as canceled and finishes the activity, and a response that
 * arrives after that is ignored.
 */
package com.talvevia.seven.tba;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.base.CustomActionBarActivity;
import com.talvevia.seven.tba.model.Show;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class WhereToWatch extends CustomActionBarActivity implements View.OnClickListener {

	private String TAG = WhereToWatch.class.getSimpleName();
		
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.where_to_watch);
		
		abSetButton(abButton.LEFT, R.drawable.btn_back);
		abSetButton(abButton.RIGHT, null);
		
		abSetTitle(R.id.ab_title_left,"Where to Watch");
		abSetTitle(R.id.ab_title_right, null);
		
		loading.setMessage(getResources().getString(R.string.dialog_generic_loading));
		
		loading.show();
		
		getShowData();
		
	}
	
	private void getShowData(){
		// The callback keeps its own canceled flag, and both result methods check it, so views are
		// not touched after the user has backed out of loading.
		final TbaAPI.GetShowsCallback callback = new TbaAPI.GetShowsCallback() {
			private boolean canceled = false;
			
			@Override
			public void onGetShowsSuccess(ArrayList<Show> shows) {
				if (!this.isCanceled()){
					displayShowData(shows);
					loading.dismiss();
				}
				
			}

			@Override
			public void onGetShowsFailed() {
				if (!this.isCanceled()){
					if (loading!=null && loading.isShowing()){
						loading.dismiss();
					}
					
					showErrorDialog(true);
				}				
			}

			@Override
			public boolean isCanceled() {
				return canceled;
			}

			@Override
			public void onCancel() {
				this.canceled = true;
			}
		
		};
		
		// Cancelling the dialog flags the callback before finishing, so a response that arrives
		// later is dropped.
		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onCancel();
				finish();
			}
		});
		
		
		// The request is only sent when checkForInternetConnection returns true.
		if (checkForInternetConnection()){
			TbaAPI.getInstance().getShows(callback);
		}
	}
	
	protected void displayShowData(ArrayList<Show> shows) {
		LinearLayout container = (LinearLayout)findViewById(R.id.show_container);
		
		LayoutInflater linflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Clearing first makes a repeated call replace the rows instead of adding to them.
		container.removeAllViews();
		
		for (Show show : shows){
			View itemView = linflater.inflate(R.layout.show_item, null);
			TextView tv = (TextView) itemView.findViewById(R.id.show_description);
			tv.setText(show.getDescription());
			
			
			// getImageRes returns 0 for an option it does not know, and then the logo view keeps
			// whatever its layout defines.
			int res = this.getImageRes(show.getShowOption());
			if (res > 0){
				ImageView logo = (ImageView) itemView.findViewById(R.id.show_pic);
				logo.setImageResource(res);
			}
			
			
			
			// Each show has up to two air times; a null time hides its whole detail block instead
			// of leaving empty labels.
			if (show.getFirst() != null)
				renderShowDetails(itemView, show.getFirst(), R.id.show_day_1, R.id.show_date_1, R.id.show_time_1);
			else
				itemView.findViewById(R.id.show_details_1).setVisibility(View.GONE);
			
			if (show.getSecond() != null)
				renderShowDetails(itemView, show.getSecond(), R.id.show_day_2, R.id.show_date_2, R.id.show_time_2);
			else
				itemView.findViewById(R.id.show_details_2).setVisibility(View.GONE);
			
			
			container.addView(itemView);
			this.findViewById(R.id.seven_logo).setVisibility(View.VISIBLE);
			
		}
		
	
	}
	
	private void renderShowDetails(View itemView,	String strDt, int day, int date, int time) {
		// The string is parsed by Joda's DateTime constructor and shown in the Sydney zone
		// whatever the device zone is. For example, an instant at 08:30 UTC, while Sydney is at
		// UTC+10, gives a time label of "6.30pm", because "h.mma" output is lower-cased.
		DateTime dt = new DateTime(strDt, DateTimeZone.forID("Australia/Sydney"));
						
		((TextView)itemView.findViewById(day)).setText("\u2022 " + dt.toString("EEEE"));
		((TextView)itemView.findViewById(date)).setText(dt.toString("d MMM"));
		((TextView)itemView.findViewById(time)).setText(dt.toString("h.mma").toLowerCase());
	}
	
	private int getImageRes(String opt){
				
		// Only "TBA" and "SUNRISE" have logos; any other value returns 0, which displayShowData
		// treats as "no logo".
		if (opt.equals("TBA")) return R.drawable.show_logo_tba;
		if (opt.equals("SUNRISE")) return R.drawable.show_logo_sunrise;
		
		return 0;
	}

	@Override
	public void onClick(View v) {
		// The shared base handler runs first with the back and normal button types; the left
		// button also finishes the activity here.
		super.onClick(v, leftButtonType.BACK, rightButtonType.NORMAL);
		
		int id = v.getId();
		
		switch (id){
			case R.id.ab_btn_left:
				finish();
				break;
			default:
				break;
		}
		
	}
}
