/*
 * Provides test tabs labelled A, B and C, each showing a text view of its label and using the
 * label as its tag. The tests can then read the shown content and the bar order as strings. Each
 * activity lists its tab classes in order, and the tests expect the bar to start in that order.
 */
package com.lannetia.android.ui.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvevia.seven.tba.R;

/**
 * Tabs and tab activities for the tab tests. The activities are registered in no manifest;
 * Robolectric builds them all the same.
 */
class TestTabs
{
	/** Shows a TextView with the label of its tab. */
	public static class LabelFragment extends TabContentFragment
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			TextView view = new TextView(getActivity());
			// Relies on the label argument that labelFragment sets; a fragment made without
			// arguments has none to read here.
			view.setText(getArguments().getString("label"));
			return view;
		}
	}

	static TabContentFragment labelFragment(String label)
	{
		Bundle args = new Bundle();
		args.putString("label", label);
		LabelFragment fragment = new LabelFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public abstract static class LabelEditableTab extends EditableTab
	{
		@Override
		protected int getTabIconResourceId()
		{
			// Both icons use the launcher drawable, since the tests look only at labels and tags.
			return R.drawable.ic_launcher;
		}

		@Override
		protected int getViewIconResourceId()
		{
			return R.drawable.ic_launcher;
		}

		@Override
		protected String getTag()
		{
			// The tag equals the label, which the edit test reads back from each bar child to
			// spell out the order.
			return getTabLabel();
		}

		@Override
		protected TabContentFragment createTabContent(Context context, Bundle args)
		{
			// Each call makes a new fragment from the label alone; the args bundle is not used.
			return labelFragment(getTabLabel());
		}

		@Override
		protected void onTabCreated(Context context)
		{
			// createTabs puts a tab in the bar only when it is flagged attached
			setAttachedToBar(true);
		}
	}

	public static class A extends LabelEditableTab
	{
		@Override
		protected String getTabLabel()
		{
			return "A";
		}
	}

	public static class B extends LabelEditableTab
	{
		@Override
		protected String getTabLabel()
		{
			return "B";
		}
	}

	public static class C extends LabelEditableTab
	{
		@Override
		protected String getTabLabel()
		{
			return "C";
		}
	}

	public static class TwoTabActivity extends FragmentTabActivity
	{
		@SuppressWarnings("unchecked")
		@Override
		protected Class<Tab>[] getTabClasses()
		{
			// The raw Class array is cast unchecked to Class<Tab>[], hence the suppression; A
			// comes before B, matching the bar order the tab test expects.
			return new Class[] { A.class, B.class };
		}
	}

	public static class ThreeEditableTabActivity extends EditableFragmentTabActivity
	{
		@SuppressWarnings("unchecked")
		@Override
		protected Class<Tab>[] getTabClasses()
		{
			return new Class[] { A.class, B.class, C.class };
		}
	}
}
