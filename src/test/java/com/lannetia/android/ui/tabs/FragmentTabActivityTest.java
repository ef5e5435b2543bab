/*
 * Checks that clicking tabs in a two-tab activity swaps the shown content and the selected state.
 * A tab must keep its fragment instance across switches, detached while hidden and attached again
 * when shown.
 */
package com.lannetia.android.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lannetia.android.lib.R;

@RunWith(RobolectricTestRunner.class)
public class FragmentTabActivityTest
{
	private static String shownContent(FragmentTabActivity activity)
	{
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.tabcontent);
		// Exactly one child means only the selected tab's view is in the content area; its text is
		// that tab's label, set by LabelFragment.
		assertEquals(1, content.getChildCount());
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	@Test
	public void selectingATabShowsItsContent()
	{
		TestTabs.TwoTabActivity activity = Robolectric.buildActivity(TestTabs.TwoTabActivity.class).setup().get();
		LinearLayout bar = (LinearLayout) activity.findViewById(R.id.tabs);
		assertEquals(2, bar.getChildCount());

		// the first tab is selected on creation
		assertEquals("A", shownContent(activity));
		assertTrue(bar.getChildAt(0).isSelected());
		TabContentFragment first = activity.getTab("A").getTabContent();

		bar.getChildAt(1).performClick();
		assertEquals("B", shownContent(activity));
		assertTrue(bar.getChildAt(1).isSelected());
		assertFalse(bar.getChildAt(0).isSelected());
		assertTrue(first.isDetached());

		// back to the first tab: its fragment is attached again
		bar.getChildAt(0).performClick();
		assertEquals("A", shownContent(activity));
		// This is the same instance, so returning to a tab reuses its fragment instead of making a
		// new one.
		assertSame(first, activity.getTab("A").getTabContent());
		assertFalse(first.isDetached());
	}
}
