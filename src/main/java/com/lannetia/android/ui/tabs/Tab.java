package com.lannetia.android.ui.tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannetia.android.lib.R;

/**
 * Tab implementations are meant to be descriptive and reusable models for
 * populating a FragmentTabActivity ui with Tabs. 
 * 
 * When implementing a concrete Tab implementation:
 * 
 * Ensure that the concrete Tab implementation can:
 * 
 *     - return a unique string identifier by which it can reference itself
 *     by implementing getTag()
 *
 */
public abstract class Tab {
	
	// declare default UI resource IDs
	
	// R.layout
	protected static final int DEFAULT_TAB_LAYOUT_RES_ID = R.layout.tab;
	protected static final int DEFAULT_VIEW_LAYOUT_RES_ID = R.layout.view;

	// R.id
	protected static final int DEFAULT_TAB_ICON_RES_ID = R.id.tabicon;
	protected static final int DEFAULT_TAB_LABEL_RES_ID = R.id.tablabel;
	protected static final int DEFAULT_VIEW_ICON_RES_ID = R.id.viewicon;
	protected static final int DEFAULT_VIEW_LABEL_RES_ID = R.id.viewlabel;
	
	protected View tabIcon;							// icon view shown in the tab bar
	protected View viewIcon;						// icon view with the tab's view icon and label
	protected TabContentFragment tabContent;	// the contents user gets when pressing tab
	
	/**
	 * When a static tab is last in the bar, getInsertPosition allows no drop after it.
	 */
	private boolean isStaticTab = false;		// flag a tab as static
	
	/**
	 * Set by FragmentTabActivity whenever the icon is added to or removed from the bar. Its value
	 * before that decides whether createTabs places the tab in the bar.
	 */
	private boolean isAttachedToBar = false;	// flag to indicate whether this tab is currently
												// attached to the tab-bar
	
	/**
	 * This is the only method that needs to be called from a 
	 * derived FragmentTabActivity in order to initialize both 
	 * the UI and internal state of a Tab implementation.
	 * 
	 * @param context
	 * @return
	 */
	public final Tab onCreate(Context context)
	{
		// Both icons are tagged with getTag() so FragmentTabActivity can map a clicked view back
		// to this Tab. If a create method returns null, that icon is absent.
		LayoutInflater inflater = LayoutInflater.from(context);
		
		tabIcon = createTabIcon(inflater);
		if (tabIcon != null) tabIcon.setTag(getTag());
		
		viewIcon = createViewIcon(inflater);
		if (viewIcon != null) viewIcon.setTag(getTag());
		// Runs after both icons exist, so the hook may use them.
		this.onTabCreated(context);
		
		return this;
	}
	
	protected View createTabIcon(LayoutInflater inflater)
	{
		// Inflated without a parent; the bar supplies layout params when the icon is added.
		View tabIcon = inflater.inflate(DEFAULT_TAB_LAYOUT_RES_ID, null);
		
		ImageView icon = (ImageView) tabIcon.findViewById(DEFAULT_TAB_ICON_RES_ID);
		icon.setImageResource(getTabIconResourceId());
		
		TextView label = (TextView) tabIcon.findViewById(DEFAULT_TAB_LABEL_RES_ID);
		label.setText(getTabLabel());
		
		return tabIcon;
	}
	
	protected View createViewIcon(LayoutInflater inflater)
	{
		View viewIcon = inflater.inflate(DEFAULT_VIEW_LAYOUT_RES_ID, null);
		
		ImageView icon = (ImageView) viewIcon.findViewById(DEFAULT_VIEW_ICON_RES_ID);
		icon.setImageResource(getViewIconResourceId());
		
		TextView label = (TextView) viewIcon.findViewById(DEFAULT_VIEW_LABEL_RES_ID);
		label.setText(getTabLabel());
		
		return viewIcon;
	}
	
	protected abstract int getTabIconResourceId();
	
	protected abstract String getTabLabel();
	
	protected abstract int getViewIconResourceId();
	
	protected abstract String getTag();
	
	protected abstract TabContentFragment createTabContent(Context context, Bundle args);
	
	protected void onTabCreated(Context context)
	{
		// override this method to hook into the creation
		// of tab icons and state
	}
	
	public View getTabIcon()
	{
		return tabIcon;
	}
	
	public View getViewIcon()
	{
		return viewIcon;
	}
	
	public TabContentFragment getTabContent()
	{
	    return tabContent;
	}
        
    public void setStaticTab(boolean flag)
    {
        isStaticTab = flag;
    }
    
    public boolean isStaticTab()
    {
        return isStaticTab;
    }
    
    public void setAttachedToBar(boolean isAttached)
    {
    	isAttachedToBar = isAttached;
    }
    
    public boolean isAttachedToBar()
    {
    	return isAttachedToBar;
    }
    
    public TabContentFragment onCreateTabContent(FragmentActivity context, Bundle transitionArgs)
    {
        // The fragment is kept, so getTabContent returns it afterwards. FragmentTabActivity calls
        // this only when the tab has no content yet.
        return this.tabContent = createTabContent(context, transitionArgs);
    }
}
