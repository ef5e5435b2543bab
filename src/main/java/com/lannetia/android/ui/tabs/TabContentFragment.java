package com.lannetia.android.ui.tabs;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;

/**
 * The content shown while its Tab is selected. FragmentTabActivity offers the touch events that
 * reach the activity to the current tab's content first.
 */
public class TabContentFragment extends Fragment
{
	/**
	 * Returns true when the event was handled; the default handles nothing.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}
}
