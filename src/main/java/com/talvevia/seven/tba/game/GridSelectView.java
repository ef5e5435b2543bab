/*
 * Draws a popup label, showing the difficulty name, over a selected descendant square and on top
 * of the layout's normal children. showSelection measures and lays out the popup to the square's
 * inner width, at most 40dp tall, then requests a redraw. dispatchDraw paints the popup after the
 * children, and hideSelection clears the flag. The popup is inflated without being attached, so it
 * appears only through this manual drawing.
 */
package com.talvevia.seven.tba.game;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvevia.seven.tba.R;

public class GridSelectView extends LinearLayout {

	private static final String TAG = GridSelectView.class.getSimpleName();

	private static final int POPUP_HEIGHT_DP = 40;
	private static final int POPUP_OFFSET_DP = 8;

	private TextView selectPopup;
	private boolean drawPopup = false;
	private View selectedGrid;
	private int popupHeight;
	private int popupOffset;

	public GridSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		selectPopup = (TextView) LayoutInflater.from(context).inflate(
				R.layout.grid_select_popup, this, false);
		popupHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, POPUP_HEIGHT_DP, context
						.getResources().getDisplayMetrics());
		popupOffset = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, POPUP_OFFSET_DP, context
						.getResources().getDisplayMetrics());
	}

	public GridSelectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void showSelection(int gridId, GameConstants.Difficulty difficulty) {
		drawPopup = true;
		// If no descendant has this id, drawPopup stays true, but dispatchDraw draws nothing
		// because selectedGrid is null.
		selectedGrid = findViewById(gridId);
		selectPopup.setText(difficulty.name());
		if (null != selectedGrid) {
			int widthSpec = MeasureSpec
					.makeMeasureSpec(selectedGrid.getWidth()
							- selectedGrid.getPaddingLeft()
							- selectedGrid.getPaddingRight(),
							MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(popupHeight,
					MeasureSpec.AT_MOST);
			selectPopup.measure(widthSpec, heightSpec);
			// Manual layout is needed because the popup has no parent to lay it out; its measured
			// height is what dispatchDraw later reads through getHeight.
			selectPopup.layout(0, 0, selectPopup.getMeasuredWidth(),
					selectPopup.getMeasuredHeight());
		}
		invalidate();
	}

	public void hideSelection() {
		drawPopup = false;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (drawPopup && selectedGrid != null) {
			// save and restore stop the translation below from shifting anything drawn later on
			// this canvas.
			canvas.save();
			canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());

			int left = selectedGrid.getLeft();
			int top = selectedGrid.getTop();
			// sum the offsets of all parents up to this view
			View v = selectedGrid;
			// Each ancestor's offset below this view is added to turn the square's coordinates
			// into this view's; for example, a square at left 10 inside a row at left 20 gives
			// left 30.
			while (v.getParent() != null && !v.getParent().equals(this)) {
				v = (View) v.getParent();
				left += v.getLeft();
				top += v.getTop();
			}
			// The popup's bottom lands popupOffset below the square's inner top, so it overlaps
			// the square slightly; for example, top 100, height 40, padding 4 and offset 8 give y
			// 72 and a bottom edge at 112.
			canvas.translate(selectedGrid.getPaddingLeft() + left, top
					- selectPopup.getHeight() + selectedGrid.getPaddingTop()
					+ popupOffset);
			selectPopup.draw(canvas);
			canvas.restore();
		}

	}

}
