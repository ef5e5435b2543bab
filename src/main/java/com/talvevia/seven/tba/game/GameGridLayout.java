package com.talvevia.seven.tba.game;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.talvevia.seven.tba.Constants;
import com.talvevia.seven.tba.R;
import com.talvevia.seven.tba.db.DatabaseHelper;

public class GameGridLayout extends TableLayout {
	private String TAG = GameGridLayout.class.getSimpleName();
	private Context context;

	private int totalKeys = 0;

	private int totalPrizes = 0;

	public GameGridLayout(Context context) {
		super(context);
		this.context = context;
	}

	public GameGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Sets up layout and grid heights and widths
	 */
	public void applyMeasuredDimensions() {
		// Must run after a measure pass. Before that the measured sizes are 0, and every square
		// would be fixed at 0x0.
		int h = this.getMeasuredHeight();
		int w = this.getMeasuredWidth();

		// Set table layout to correct size
		this.setLayoutParams(new TableLayout.LayoutParams(w, h));

		// Set grid squares layout to correct size
		for (int id : GridIds.GRID_IDS) {

			FrameLayout fl = (FrameLayout) this.findViewById(id);
			h = fl.getMeasuredHeight();
			w = fl.getMeasuredWidth();

			// Fix the grid square to its measured size
			fl.setLayoutParams(new TableRow.LayoutParams(w, h));
		}
	}

	public void addRocksIcon() {
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.hole_rocks);

		FrameLayout fl = (FrameLayout) this.findViewById(R.id.gridbox_13);
		fl.addView(iv);
	}

	/**
	 * Loads saved state into grid squares
	 * 
	 * @param weekNumber
	 */
	public void showSavedSquareContent(int weekNumber) {
		// Null when the database has not been initialised, and then nothing is drawn.
		Cursor rs = DatabaseHelper.getGridResults(weekNumber);
		totalKeys = 0;
		totalPrizes = 0;
		if (null != rs) {
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				int position = rs.getInt(0);
				String result = rs.getString(1);

				// Both columns were read above, so advancing here does not affect this row.
				rs.moveToNext();

				// get view corresponding to position
				int r = GridIds.GRID_IDS[position - 1];

				FrameLayout fl = (FrameLayout) this.findViewById(r);
				ImageView iv = new ImageView(context);

				int res = 0;
				if (result.equals(Constants.DigForPrizeResult.COMPLETE.name())) {
					// the grid square is not winner
					res = R.drawable.hole_incomplete;
				} else if (result.equals(Constants.DigForPrizeResult.KEY.name())) {
					res = R.drawable.hole_key;

					// increase the key count
					totalKeys++;
				} else if (result.equals(Constants.DigForPrizeResult.PRIZE.name())) {
					res = R.drawable.hole_star;
					// increase the prize count
					totalKeys++;
					totalPrizes++;
				} else if (result.equals(Constants.DigForPrizeResult.INCOMPLETE.name())) {
					res = R.drawable.hole_incomplete;
				}
				// An unrecognised result leaves res at 0, which shows no image.
				iv.setImageResource(res);

				// replace any previous content of the square
				fl.removeAllViews();
				fl.addView(iv);
			}
			rs.close();
		}
	}

	/**
	 * @return the keyCount
	 */
	public int getTotalKeys() {
		return totalKeys;
	}

	/**
	 * @return the prizeCount
	 */
	public int getTotalPrizes() {
		return totalPrizes;
	}

}
