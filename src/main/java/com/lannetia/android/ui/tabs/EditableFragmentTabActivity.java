package com.lannetia.android.ui.tabs;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lannetia.android.lib.R;

/**
 * Tab activity whose tab bar can be rearranged by drag and drop. The content is wrapped in a
 * container holding an edit layer, and while in edit mode touches go to that layer, which calls
 * back into this activity as its listener.
 */
public abstract class EditableFragmentTabActivity extends FragmentTabActivity implements EditableTabsEditLayer.TabsEditDragAndDropListener
{
    private static final String TAG = EditableFragmentTabActivity.class.getSimpleName();

    protected static final int DEFAULT_MIN_TABS_IN_BAR = 4;
    
    private static final int DEFAULT_INSERT_VIEW_LAYOUT_RES_ID = R.layout.tab;
 
    /**
     * Scratch objects shared by the static hit tests so no allocation happens per touch event.
     * They must only be used from one thread at a time, as UI-thread touch handling does.
     */
    private static final Rect sViewRect = new Rect();
    private static final int[] sViewLoc = new int[2];
    
    /**
     * Tests the event point against the view's on-screen bounds. getX/getY are used unchanged, so
     * they must be in the same screen coordinate space. A null or non-visible view gives false.
     */
    public static boolean isViewTouched(View view, MotionEvent event)
    {
        boolean touched = false;
        if (view != null && view.getVisibility() == View.VISIBLE)
        {
            view.getLocationOnScreen(sViewLoc);
            sViewRect.set(sViewLoc[0], sViewLoc[1], sViewLoc[0] + view.getWidth(), sViewLoc[1] + view.getHeight());
            touched = sViewRect.contains((int) event.getX(), (int) event.getY());
        }
        return touched;
    }
    /**
     * True when the event's x lies left of the view's horizontal centre on screen. For a view at
     * x=100 with width 80 that means x < 140. A null or non-visible view gives false.
     */
    public static boolean isBelowMidway(View view, MotionEvent event)
    {
        boolean below = false;
        if (view != null && view.getVisibility() == View.VISIBLE)
        {
            view.getLocationOnScreen(sViewLoc);
            below = event.getX() < (sViewLoc[0] + (view.getWidth() / 2));
        }
        return below;
    }

    public static boolean visible(View view)
    {
        return view.getVisibility() == View.VISIBLE;
    }

    protected EditableTabsEditLayer editLayer;
    protected LinearLayout tabsLayout;
    protected ViewGroup insertView;
    protected Button editButton;
    protected boolean inEditMode = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The placeholder shown at the drop position is a tab-layout container emptied of its
        // children. It therefore gets the same container type and size rules as a real tab icon.
        insertView = (ViewGroup) getLayoutInflater().inflate(DEFAULT_INSERT_VIEW_LAYOUT_RES_ID, null);
        // The rest of the class tests whether the placeholder is currently in the bar with
        // tabsLayout.findViewById(android.R.id.edit). No other child of the bar may use this id.
        insertView.setId(android.R.id.edit);
        insertView.removeAllViews();
        
        // Read only after super.onCreate has set the content view and located the tab bar. This
        // field is separate from the superclass's private one.
        tabsLayout = getTabsLayout();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // FragmentTabActivity.onCreate calls this, so every activity layout ends up inside the
        // edit container.
        View activityView = getLayoutInflater().inflate(layoutResID, null);
        setContentView(activityView);
    }

    @Override
    public void setContentView(View view)
    {
        // add the View that is being passed in as content
        // as a child of the container
        ViewGroup editContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.editable_tab_activity_container, null);
        // Added as the first child so the container's own children, including the edit layer, draw
        // above the content.
        editContainer.addView(view, 0);
        
        // get a reference to the layer that will be super-imposed over the sub-view
        // the derived EditableFragmentTabActivity will use in order to interpret user drag/drops
        editLayer = (EditableTabsEditLayer) editContainer.findViewById(R.id.edit_surface);
        // hide the edit layer until editing is enabled
        setContentIsEditable(false);

        // get a reference to the edit button
        editButton = (Button) editLayer.findViewById(R.id.edit);
        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isInEditMode())
                {
                    endEdit();
                }
                else
                {
                    startEdit();
                }
                // The label is set after the toggle, so it names the action the next click will
                // perform.
                editButton.setText(isInEditMode() ? "Finish" : "Edit");
            }
        });
 
        // Only the wrapper is given to the framework, and later findViewById lookups for the tab
        // bar search through it.
        super.setContentView(editContainer);
    }

    /**
     * Default implementation - feel free to override for custom behavior.
     */
    @Override
    public void onEditStart()
    {
        // do nothing by default
    }
    
    /**
     * Default implementation - feel free to override for custom behavior.
     */
    @Override
    public void onEditEnd()
    {
        // do nothing by default
    }

    /**
     * Default implementation - this method should just return null 
     * if a Tab does not satisfy the pre-conditions for a pick-up event
     * 
     */
    @Override
    public EditableTab onPickup(MotionEvent event)
    {
        // Returns the first EditableTab whose icon is under the touch, or null. The picked icon is
        // hidden rather than removed, so it stays a child of the bar.
        EditableTab pickupTab = null;
        if (isViewTouched(tabsLayout, event))
        {
            for (int index = 0; index < tabsLayout.getChildCount(); index++)
            {
                View tabIcon = tabsLayout.getChildAt(index);
                if (isViewTouched(tabIcon, event))
                {
                    // Icons carry their Tab's getTag() value, set in Tab.onCreate, which is also
                    // the key in tabs.
                    Tab tab = tabs.get((String) tabIcon.getTag());
                    if (tab != null && EditableTab.class.isInstance(tab))
                    {
                        pickupTab = (EditableTab) tab;
                        tabIcon.setVisibility(View.GONE);
                        tabsLayout.postInvalidate();
                        break;
                    }
                }
            }
        }
        return pickupTab;
    }

    /**
     * Default implementation - this method should handle drop pre-conditions 
     * and update the 'drag-view' appropriately.
     * 
     */
    @Override
    public void onDragged(MotionEvent event, EditableTab tab)
    {
        // only proceed if the tab-bar has room or the dragged tab is already in the bar
        if (tabsLayout.getChildCount() >= getMaxTabs() && tabsLayout.indexOfChild(tab.getTabIcon()) == -1) return;

        if (isViewTouched(tabsLayout, event))
        {
            int dropPos = getInsertPosition(event);
            if (dropPos != -1)
            {
                // check if the insertView is already in the tab-bar 
                if (tabsLayout.findViewById(android.R.id.edit) != null)
                {
                    int index = tabsLayout.indexOfChild(insertView);
                    // dropPos was computed with the placeholder still in the bar. Removing it
                    // first shifts later children left by one, hence dropPos - 1. For example,
                    // with the placeholder at 1 and dropPos 3 it is re-added at 2. A dropPos of
                    // index or index + 1 is where it already sits, so nothing moves.
                    if (dropPos > (index + 1))
                    {
                        // moving right
                        tabsLayout.removeView(insertView);
                        tabsLayout.addView(insertView, dropPos - 1);
                    }
                    else if (dropPos < index)
                    {
                        // moving left
                        tabsLayout.removeView(insertView);
                        tabsLayout.addView(insertView, dropPos);
                    }
                }
                else
                {
                    // initialize layout with dummy/'drop'-view added to initial position
                    tabsLayout.addView(insertView, dropPos);
                }
                
                // Weight 1 gives the placeholder the same share of width as each tab icon. The
                // cast holds because addView gave it params generated by the LinearLayout.
                if (tabsLayout.findViewById(android.R.id.edit) != null)
                {
                    LinearLayout.LayoutParams params = 
                            (LinearLayout.LayoutParams) insertView.getLayoutParams();
                    params.weight = 1.0f;
                    insertView.setLayoutParams(params);
                }
            }
        }
        else
        {
            if (tabsLayout.findViewById(android.R.id.edit) != null)
            {
                tabsLayout.removeView(insertView);
            }            
        }
    }

    /**
     * Default implementation - accepts the drop only if it lands on the
     * tab-bar while the insert view is shown.
     */
    @Override
    public boolean onDropped(MotionEvent event, EditableTab tab)
    {
        return isViewTouched(tabsLayout, event) && tabsLayout.findViewById(android.R.id.edit) != null;
    }

    /**
     * Default implementation - removes the insert view and, if allowed,
     * adds the tab icon in its place.
     */
    @Override
    public void onAllowConsume(boolean success, EditableTab tab)
    {
        // The index is read before removal so the dropped icon takes the placeholder's slot. If
        // the placeholder was absent the index is -1, and addView with -1 appends at the end.
        int index = tabsLayout.indexOfChild(insertView);
        
        tabsLayout.removeView(insertView);
        if (success)
        {
            View tabIcon = tab.getTabIcon(); 
            tabIcon.setVisibility(View.VISIBLE);
            addTabIconToBar(tabIcon, index);
        }
    }
    
    /**
     * Rejects the EditableTab specified in the second argument if the request
     * comes from another listener and the tab-bar holds no more than the
     * minimum number of tabs; otherwise removes it from the tab-bar.
     */
    @Override
    public boolean onRequestConsumption(EditableTabsEditLayer.TabsEditDragAndDropListener from, EditableTab tab)
    {
        boolean allow = false;
        // Requests from this same listener, such as a reorder within the bar, are always allowed.
        // The constant is used directly, so overriding getMinTabs does not change this check.
        if (from != this && tabsLayout.getChildCount() <= DEFAULT_MIN_TABS_IN_BAR)
        {
            onItemRejected(tab);
        }
        else
        {
            // The icon was hidden on pickup; it is shown again once detached from the bar.
            // removeTabIconFromBar does nothing for an icon not in the bar.
            removeTabIconFromBar(tab.getTabIcon());
            tab.getTabIcon().setVisibility(View.VISIBLE);
            allow = true;
        }
        return allow;
    }

    /**
     * Default implementation - makes the tab icon visible again.
     */
    @Override
    public void onItemRejected(EditableTab tab)
    {
        tab.getTabIcon().setVisibility(View.VISIBLE);
    }

    /**
     * Default implementation - passes the event to the edit layer and
     * consumes it while in edit mode
     * 
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Log.i(TAG, "onTouchEvent");
        
        boolean handled = false;
        // In edit mode every event is reported as handled, whatever the edit layer does with it.
        if (inEditMode) 
        {
            editLayer.onTouchEvent(event);
            handled = true;
        }
        else
        {
            handled = super.onTouchEvent(event);
        }
            
        return handled;
    }

    @Override
    protected void addTabIconToBar(View tabIcon, int index)
    {
        super.addTabIconToBar(tabIcon, index);
        // Re-laying out the bar makes the new icon's weight share take effect straight away.
        tabsLayout.requestLayout();
        tabsLayout.invalidate();
    }

    @Override
    protected void removeTabIconFromBar(View tabIcon)
    {
        super.removeTabIconFromBar(tabIcon);
    }

    public void setContentIsEditable(boolean editable)
    {
        if (editable)
            editLayer.setVisibility(View.VISIBLE);
        else
            editLayer.setVisibility(View.GONE);
    }
    
    /**
     * Returns the index of the first visible child whose centre is right of the touch point. If
     * there is none and the last child is the placeholder or its tab is not static, it returns the
     * end position. Otherwise it returns -1, so nothing is dropped after a static last tab. For
     * example, three children with the touch right of every centre and a non-static last tab give 3.
     */
    protected int getInsertPosition(MotionEvent event)
    {
        int pos = -1;
        for (int i = 0; i < tabsLayout.getChildCount(); i++)
        {
            View tabIcon = tabsLayout.getChildAt(i);
            if (visible(tabIcon) && isBelowMidway(tabIcon, event))
            {
                pos = i;
                break;
            }
            // Reached only when no earlier child matched. A hidden last child still counts here.
            if (i == tabsLayout.getChildCount() - 1)
            {
                Tab tab = tabs.get(tabIcon.getTag());
                if (tabIcon == insertView || !tab.isStaticTab())
                {
                    pos = i + 1;
                    break;
                }
            }
        }
        return pos;
    }
    
    protected boolean isInEditMode()
    {
        return this.inEditMode;
    }
    
    /**
     * Listener registration happens before the flag is set, so the layer has its listener when
     * edit mode turns on.
     */
    protected void startEdit()
    {
        onPrepareForEdit();
        this.inEditMode = true;
        editLayer.setEditOn(inEditMode);
        // Raises the edit layer above the content within its parent so it receives the drag
        // touches.
        editLayer.bringToFront();
    }
    
    protected void onPrepareForEdit()
    {
        // ensure that we don't register multiple listeners - just in case the function is
        // called multiple times.
        editLayer.removeAllListeners();
        editLayer.addListener(this);
    }
    
    protected void endEdit()
    {
        this.inEditMode = false;
        editLayer.setEditOn(inEditMode);
    }
    
    /**
     * Counts every child of the bar, including the placeholder while it is shown.
     */
    protected boolean canAddTab()
    {
        return getTabCount(true) < getMaxTabs();
    }
    
    protected boolean canRemoveTab()
    {
        return getTabCount(true) > getMinTabs();
    }
    
    protected int getMinTabs()
    {
        return DEFAULT_MIN_TABS_IN_BAR;
    }
}
