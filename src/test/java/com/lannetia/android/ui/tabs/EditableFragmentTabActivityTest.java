/*
 * Drives the tab bar of a three-tab editable activity with synthetic touches to check
 * drag-and-drop reordering. setUp switches edit mode on, and each touch goes through
 * dispatchTouchEvent, after which the main looper runs so layout and posted work settle. order
 * joins the children's tags, which are the tab labels, so the bar reads as a string such as ABC.
 * During a drag a placeholder with id android.R.id.edit marks the drop position, and it must be
 * gone after the drop.
 */
package com.lannetia.android.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lannetia.android.lib.R;

@RunWith(RobolectricTestRunner.class)
public class EditableFragmentTabActivityTest
{
	private TestTabs.ThreeEditableTabActivity activity;
	private LinearLayout bar;

	@Before
	public void setUp()
	{
		// setup() takes the activity through creation to a resumed, visible state, so the tab bar
		// and edit button exist for findViewById.
		activity = Robolectric.buildActivity(TestTabs.ThreeEditableTabActivity.class).setup().get();
		bar = (LinearLayout) activity.findViewById(R.id.tabs);
		// show the edit layer with its button, and press Edit
		activity.setContentIsEditable(true);
		Button edit = (Button) activity.findViewById(R.id.edit);
		edit.performClick();
		assertEquals("Finish", edit.getText().toString());
		// Lets the edit-mode layout settle before any test measures view positions.
		layout();
	}

	private static void layout()
	{
		// Runs the main looper's tasks due within the next 100 ms, so layout passes and posted
		// changes land before the test reads the views again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private String order()
	{
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++)
		{
			View child = bar.getChildAt(i);
			// Every child must be visible, so order also fails while a picked-up tab is still
			// hidden.
			assertEquals(View.VISIBLE, child.getVisibility());
			order.append(child.getTag());
		}
		return order.toString();
	}

	/** Sends a touch to the activity, as the window does, at a point on the screen. */
	private void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the final 0 is the meta state; the
		// coordinates are screen positions taken from getLocationOnScreen.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		layout();
	}

	private static int[] centreOnScreen(View view)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// For example, a view at screen x 0 with width 81 gives centre x 40, since integer
		// division rounds odd sizes down.
		return new int[] { location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2 };
	}

	@Test
	public void dragAndDropMovesATabToTheEnd()
	{
		assertEquals("ABC", order());
		int[] a = centreOnScreen(bar.getChildAt(0));
		int[] barLocation = new int[2];
		bar.getLocationOnScreen(barLocation);
		// Two pixels inside the bar's right edge, so the point still falls on the bar, at its far
		// right end.
		float end = barLocation[0] + bar.getWidth() - 2;

		touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
		// A is picked up: hidden, still in the bar
		assertEquals(View.GONE, bar.getChildAt(0).getVisibility());
		// A move to the right end puts the placeholder after the three tabs, as child 3, while the
		// hidden A stays at child 0.
		touch(MotionEvent.ACTION_MOVE, end, a[1]);
		// the placeholder is shown at the drop position
		assertEquals(android.R.id.edit, bar.getChildAt(3).getId());
		// dragging on right of the placeholder, now the last child, keeps it there
		touch(MotionEvent.ACTION_MOVE, end, a[1]);
		assertEquals(android.R.id.edit, bar.getChildAt(3).getId());
		touch(MotionEvent.ACTION_UP, end, a[1]);

		// Both checks read the bar after the drop, and order also requires A to be visible again.
		assertEquals("BCA", order());
		assertNull(bar.findViewById(android.R.id.edit));
	}

	@Test
	public void dropOffTheBarPutsTheTabBack()
	{
		int[] b = centreOnScreen(bar.getChildAt(1));
		int[] barLocation = new int[2];
		bar.getLocationOnScreen(barLocation);

		touch(MotionEvent.ACTION_DOWN, b[0], b[1]);
		touch(MotionEvent.ACTION_MOVE, b[0], b[1]);
		// Lifting 50 pixels above the bar's top edge drops outside the bar, so B must return to
		// its old place.
		touch(MotionEvent.ACTION_UP, b[0], barLocation[1] - 50);

		assertEquals("ABC", order());
		assertNull(bar.findViewById(android.R.id.edit));
	}
}
