package com.lannetia.android.ui.tabs;

/**
 * The tab that FragmentTabActivity appends last to the bar when includeStaticMoreTab returns
 * true. It is a static tab, so EditableFragmentTabActivity allows no drop after it and it stays
 * last.
 */
public abstract class MoreTab extends Tab
{
	public MoreTab()
	{
		setStaticTab(true);
	}
}
