package com.lannetia.android.ui.tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lannetia.android.lib.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Tab bar widget.
 * 
 * This is a tab container purpose built for situations where
 * content is loaded within reusable Fragment objects
 *
 */
public abstract class FragmentTabActivity extends FragmentActivity implements View.OnClickListener
{
	private static final String TAG = FragmentTabActivity.class.getSimpleName();
	
    public static final int DEFAULT_MAX_TABS_IN_BAR = 5;
    
    public static final int DEFAULT_ACTIVITY_LAYOUT = R.layout.tab_activity;
    
    public static final int DEFAULT_TAB_BAR_RES_ID = R.id.tabs;
    
    public static final int DEFAULT_CONTENT_RES_ID = R.id.tabcontent;

    /**
     * Created on the first call to getStaticMoreTab and reused afterwards.
     */
    private MoreTab moreTab;
    
    private LinearLayout tabsLayout;
    
	/**
	 * Keyed by Tab.getTag(), the same value set as each icon's view tag, so a clicked view can be
	 * mapped back to its Tab. A duplicate tag replaces the earlier entry here.
	 */
	protected final HashMap<String, Tab> tabs = new HashMap<String, Tab>();
	
	protected Tab currentTab;
	
	protected abstract Class<Tab>[] getTabClasses();
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The content view must be set before the tab bar is looked up, and the bar must exist
		// before createTabs adds icons.
		setContentView(getActivityLayout());
		setTabsLayout(getTabsLayoutResId());
		createTabs();
	}
	
	@Override
	public void onClick(View view)
    {
        setTabSelected(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // let the current tab's content handle the event first,
        // otherwise fall back to the default handling
        return currentTab != null && currentTab.getTabContent().onTouchEvent(event) ? true : super.onTouchEvent(event);
    }

    /**
     * Instantiates each tab class. A class whose instance cannot be created is logged and skipped.
     * Tabs not flagged as attached, or with no free slot, go to processUnattachedTab. The More tab
     * is appended last whether or not a slot is free, and then the first icon in the bar is
     * selected.
     */
    protected void createTabs()
    {
    	Tab tab = null;
    	for (Class<Tab> clz : getTabClasses())
    	{
    		try {
    			// newInstance needs an accessible no-argument constructor; otherwise one of the
    			// caught exceptions is thrown.
    			tab = clz.newInstance().onCreate(FragmentTabActivity.this);
    			Log.i(TAG, "Created " + tab.getTabLabel() + " Tab");
    			tabs.put(tab.getTag(), tab);
    			// The slot count already reserves room for the More tab when one is included.
    			if (tab.isAttachedToBar() && getAvailableTabSlots() > 0)
    			{
    				addTabIconToBar(tab.getTabIcon());
    			}
    			else
    			{
    				processUnattachedTab(tab);
    			}
    		} catch (IllegalAccessException e) {
    			e.printStackTrace();
    		} catch (InstantiationException e) {
    			e.printStackTrace();
   			}
    	}
    	
    	if (includeStaticMoreTab())
    	{
    	    tab = getStaticMoreTab().onCreate(FragmentTabActivity.this);
    	    tabs.put(tab.getTag(), tab);
    	    addTabIconToBar(tab.getTabIcon());
    	}
    	// With an empty bar nothing is selected and currentTab stays null.
    	if (getTabIcon(0) != null) setTabSelected(getTabIcon(0));
    }
    
    public Map<String, Tab> getTabs()
    {
    	return this.tabs;
    }
    
    protected void processUnattachedTab(Tab tab)
    {
    	// override this method in derived class to handle any 
    	// tab that is flagged 'unattached-to-bar'
    }
    
    /**
     * An index of -1 appends at the end. Weight 1 on every icon gives all icons in the bar equal
     * widths.
     */
    protected void addTabIconToBar(View tabIcon, int index)
    {
    	tabsLayout.addView(tabIcon, index);
    	tabIcon.setOnClickListener(this);
    	if (tabs.containsKey(tabIcon.getTag()))
    	{
    		tabs.get(tabIcon.getTag()).setAttachedToBar(true);
    	}
    	// The cast holds because addView gave the icon LinearLayout params.
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabIcon.getLayoutParams();
    	params.weight = 1.0f;
    	tabIcon.setLayoutParams(params);
    }

    protected void addTabIconToBar(View tabIcon)
    {
    	if (tabIcon == null) Log.i(TAG, "addTabIconToBar: tabIcon is NULL");
    	tabsLayout.addView(tabIcon);
    	tabIcon.setOnClickListener(this);
    	if (tabs.containsKey(tabIcon.getTag())) 
    	{
    		tabs.get(tabIcon.getTag()).setAttachedToBar(true);
    	}
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabIcon.getLayoutParams();
        params.weight = 1.0f;
        tabIcon.setLayoutParams(params);
    }
    
    protected void removeTabIconFromBar(View tabIcon)
    {
    	// Does nothing for null or for an icon that is not a child of the bar.
    	if (tabIcon == null || tabsLayout.indexOfChild(tabIcon) == -1) return;
    	
    	tabsLayout.removeView(tabIcon);
    	tabIcon.setOnClickListener(null);
    	if (tabs.containsKey(tabIcon.getTag()))
    	{
    		tabs.get(tabIcon.getTag()).setAttachedToBar(false);
    	}
    }
    
    protected View getTabIcon(int position)
    {
    	return tabsLayout.getChildAt(position);
    }
    
    /**
     * Override this to customize the layout
     * 
     * @return int - the layout resource ID
     */
    protected int getActivityLayout()
    {
        return DEFAULT_ACTIVITY_LAYOUT;
    }
    
    /**
     * Override this to customize the content area
     * 
     * @return int - the content resource ID
     */
    protected int getContentResId()
    {
        return DEFAULT_CONTENT_RES_ID;
    }
    
    /**
     * Override this to specify a custom resource id for the
     * horizontal ViewGroup that is used for arranging
     * the tab buttons.
     * 
     * @return int - the tab-bar resource ID
     */
    protected int getTabsLayoutResId()
    {
        return DEFAULT_TAB_BAR_RES_ID;
    }
    
    protected void setTabsLayout(int resId)
    {
    	tabsLayout = (LinearLayout) findViewById(resId);
    	if (tabsLayout == null)
    	    Log.i(TAG, "tabsLayout IS NULL");
    }
    
    protected LinearLayout getTabsLayout()
    {
    	return tabsLayout;
    }

    public void setTabSelected(View tab)
    {
        setTabSelected((String) tab.getTag());
    }
    
    /**
     * Does nothing when the tag is already current. Content is created and added the first time a
     * tab is selected. After that it is detached and attached again, so the fragment instance is
     * kept.
     */
    public void setTabSelected(String tag)
    {
        if (currentTab == null || !currentTab.getTag().equals(tag))
        {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            
            if (currentTab != null)
            {
                currentTab.getTabIcon().setSelected(false);
                // Only the outgoing tab's icon selection and content are touched here; its Tab
                // object stays in tabs.
                if (currentTab.getTabContent() != null)
                    fragmentTransaction.detach(currentTab.getTabContent());
            }
            
            Tab tab = tabs.get(tag);
            if (tab != null)
            {
                tab.getTabIcon().setSelected(true);
                if (tab.getTabContent() == null)
                    fragmentTransaction.add(getContentResId(),
                                            tab.onCreateTabContent(this, null),
                                            tab.getTag());
                else
                    fragmentTransaction.attach(tab.getTabContent());
            }
            
            // An unknown tag leaves currentTab null, with the old content detached and no tab
            // selected.
            currentTab = tab;
            
            // perform the transaction
            fragmentTransaction.commit();
            // Runs the commit at once so the new content is in place when this method returns.
            fragmentManager.executePendingTransactions();
        }
    }
    
    public void setTabContent(FragmentTransaction transaction, Tab tab)
    {
    }
    
    /**
     * Returns the number of Tabs attached to the tab-bar or the total
     * number of Tabs in the collection depending on flag attachedToBar.
     * 
     * @param attachedToBar
     * @return
     */
    public int getTabCount(boolean attachedToBar)
    {
        // The attached count is the number of children in the bar, including any non-tab view such
        // as a drop placeholder. It is 0 before the bar has been found.
        int count = 0;
        if (attachedToBar)
        {
            if (tabsLayout != null)
            {
                count = tabsLayout.getChildCount();
            }
        }
        else
        {
            if (tabs != null)
            {
                count = tabs.size();
            }
        }
        return count;
    }
    
    /**
     * Override this method in order to specify that this TabActivity
     * will include a static more tab.
     * 
     * If the derived TabActivity returns true from this function
     * then it will need to override onCreateMoreTab
     * 
     * @return
     */
    protected boolean includeStaticMoreTab()
    {
        return false;
    }   

    /**
     * Returns the MoreTab instance, creating it on first use.
     * 
     * @return
     */
    protected MoreTab getStaticMoreTab()
    {
        // onCreateMoreTab returns null unless overridden, and a null result is not cached.
        if (moreTab == null)
        {
            moreTab = onCreateMoreTab(this);
        }
        return moreTab;
    }
    
    protected MoreTab onCreateMoreTab(Context context)
    {
        // override this to supply the MoreTab; returns null by default
        return null;
    }
    
    /**
     * Returns an integer value indicating the maximum number of available 
     * ui slots for tabs while taking into account the possibility of a 
     * MoreTab being a part of the final composition.
     * 
     * @return int
     */
    public int getAvailableTabSlots()
    {
        // With a maximum of 5 and a More tab included: an empty bar gives 4. Two tabs with no More
        // tab yet give 5 - 3 = 2. Three tabs ending in the More tab give 2. Without a More tab the
        // result is max minus the count, and 0 once the bar is full.
        int tabCount = tabsLayout.getChildCount();
        String tag = null;
        int slots = 0;
        if (tabCount >= getMaxTabs())
        {
            slots = 0;
        }
        else
        {
            if (includeStaticMoreTab())
            {
                if (tabCount == 0)
                {
                    slots = getMaxTabs() - 1;
                }
                else
                {
                    // Only the last child is checked, so the More tab is expected to sit at the
                    // end of the bar.
                    tag = (String) tabsLayout.getChildAt(tabCount - 1).getTag();
                    if (!(tabs.get(tag) instanceof MoreTab))
                    {
                        slots = getMaxTabs() - (tabCount + 1);
                    }
                    else
                    {
                        slots = getMaxTabs() - tabCount;
                    }
                }
            }
            else
            {
                slots = getMaxTabs() - tabCount;
            }
        }
        return slots;
    }
    
    public Tab getTab(Object tag)
    {
        return tabs.get(tag);
    }
    
    /**
     * Override to change the max tab count value for a particular TabActivity.
     */
    public int getMaxTabs()
    {
        return DEFAULT_MAX_TABS_IN_BAR;
    }
}
