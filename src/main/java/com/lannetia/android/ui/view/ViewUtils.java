/*
 * Sets text on a TextView, given directly or found by id, and does nothing when the view is null
 * or not a TextView.
 */
package com.lannetia.android.ui.view;

import android.view.View;
import android.widget.TextView;

public class ViewUtils
{
	public static void setTextView(
		View            view,
		int             id,
		CharSequence    value)
	{
		if (view != null)
		{
			setTextView(view.findViewById(id), value);
		}
	}

	public static void setTextView(
		View            view,
		CharSequence    value)
	{
		if (view != null && TextView.class.isInstance(view))
		{
			((TextView) view).setText(value);
		}
	}
}
