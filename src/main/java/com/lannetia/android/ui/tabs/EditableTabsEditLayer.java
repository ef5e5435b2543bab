package com.lannetia.android.ui.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer laid over the content of an EditableFragmentTabActivity. While edit is on it consumes
 * touches and turns each gesture into a pickup, drags and a drop for its listeners, with the
 * event moved to screen coordinates. While edit is off touches pass through it.
 *
 * A gesture runs as follows. Down: each listener in turn is asked onPickup until one returns a
 * tab; that listener is the source. Without a tab the rest of the gesture is ignored. Move: every
 * listener gets onDragged. Up: each listener in turn is asked onDropped until one accepts; that
 * listener is the target, and the source is asked onRequestConsumption(target, tab). Then every
 * listener gets onAllowConsume, true only for the target when the source allowed it. When no
 * listener accepted the drop, or the gesture is cancelled, the source gets onItemRejected after
 * that.
 */
public class EditableTabsEditLayer extends FrameLayout
{
	public interface TabsEditDragAndDropListener
	{
		void onEditStart();

		void onEditEnd();

		/**
		 * Returns the tab under the touch, or null when this listener has none to pick up.
		 */
		EditableTab onPickup(MotionEvent event);

		void onDragged(MotionEvent event, EditableTab tab);

		/**
		 * Returns true when this listener takes the tab at the drop point.
		 */
		boolean onDropped(MotionEvent event, EditableTab tab);

		/**
		 * Ends the gesture for this listener; success is true when it is to take the tab.
		 */
		void onAllowConsume(boolean success, EditableTab tab);

		/**
		 * Asks the listener that picked the tab up to give it to the listener from; returns true
		 * when it gave the tab up.
		 */
		boolean onRequestConsumption(TabsEditDragAndDropListener from, EditableTab tab);

		void onItemRejected(EditableTab tab);
	}

	private final List<TabsEditDragAndDropListener> listeners = new ArrayList<TabsEditDragAndDropListener>();

	private boolean editOn = false;

	private EditableTab dragTab;
	private TabsEditDragAndDropListener dragSource;

	public EditableTabsEditLayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Listeners get onEditStart or onEditEnd when the state changes.
	 */
	public void setEditOn(boolean on)
	{
		if (on == editOn) return;
		editOn = on;
		for (TabsEditDragAndDropListener listener : listeners)
		{
			if (on)
				listener.onEditStart();
			else
				listener.onEditEnd();
		}
	}

	public void addListener(TabsEditDragAndDropListener listener)
	{
		listeners.add(listener);
	}

	public void removeAllListeners()
	{
		listeners.clear();
	}

	/**
	 * Called by the view tree with the event in this view's coordinates, and by
	 * EditableFragmentTabActivity with the event in window coordinates; the raw coordinates are
	 * the screen's in both cases.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!editOn) return super.onTouchEvent(event);

		MotionEvent screenEvent = MotionEvent.obtain(event);
		screenEvent.setLocation(event.getRawX(), event.getRawY());
		switch (screenEvent.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				pickup(screenEvent);
				break;
			case MotionEvent.ACTION_MOVE:
				drag(screenEvent);
				break;
			case MotionEvent.ACTION_UP:
				drop(screenEvent);
				break;
			case MotionEvent.ACTION_CANCEL:
				drop(null);
				break;
		}
		screenEvent.recycle();
		return true;
	}

	private void pickup(MotionEvent event)
	{
		// A second down while a tab is held (another finger) is ignored.
		if (dragTab != null) return;
		for (TabsEditDragAndDropListener listener : listeners)
		{
			EditableTab tab = listener.onPickup(event);
			if (tab != null)
			{
				dragTab = tab;
				dragSource = listener;
				break;
			}
		}
	}

	private void drag(MotionEvent event)
	{
		if (dragTab == null) return;
		for (TabsEditDragAndDropListener listener : listeners)
		{
			listener.onDragged(event, dragTab);
		}
	}

	/**
	 * A null event (a cancelled gesture) is a drop that no listener takes.
	 */
	private void drop(MotionEvent event)
	{
		if (dragTab == null) return;
		EditableTab tab = dragTab;
		TabsEditDragAndDropListener source = dragSource;
		dragTab = null;
		dragSource = null;

		TabsEditDragAndDropListener target = null;
		if (event != null)
		{
			for (TabsEditDragAndDropListener listener : listeners)
			{
				if (listener.onDropped(event, tab))
				{
					target = listener;
					break;
				}
			}
		}
		// The source lets the tab go before the target takes it, so a reorder within one bar
		// removes the icon before it is added at its new place.
		boolean allowed = target != null && source.onRequestConsumption(target, tab);
		for (TabsEditDragAndDropListener listener : listeners)
		{
			listener.onAllowConsume(listener == target && allowed, tab);
		}
		if (target == null)
		{
			source.onItemRejected(tab);
		}
	}
}
