/*
 * Turns an android.R.attr drawable state id into its attribute name for readable output, such as
 * when logging a view's drawable state set.
 */
package com.lannetia.android.ui.drawable;

/**
 * Static code for finding the string names of the various states
 * that are associated with View Drawables.
 */
public class States {
	
	/**
	 * Each known id returns its own name, so state_pressed gives "state_pressed".
	 */
	public static final String getStateName(int state)
	{
		switch(state) {
		case android.R.attr.state_accelerated: return "state_accelerated";
		case android.R.attr.state_active: return "state_active";
		case android.R.attr.state_above_anchor: return "state_above_anchor";
		case android.R.attr.state_activated: return "state_activated";
		case android.R.attr.state_checkable: return "state_checkable";
		case android.R.attr.state_checked: return "state_checked";
		case android.R.attr.state_empty: return "state_empty";
		case android.R.attr.state_enabled: return "state_enabled";
		case android.R.attr.state_expanded: return "state_expanded";
		case android.R.attr.state_first: return "state_first";
		case android.R.attr.state_focused: return "state_focused";
		case android.R.attr.state_last: return "state_last";
		case android.R.attr.state_long_pressable: return "state_long_pressable";
		case android.R.attr.state_middle: return "state_middle";
		case android.R.attr.state_multiline: return "state_multiline";
		case android.R.attr.state_pressed: return "state_pressed";
		case android.R.attr.state_selected: return "state_selected";
		case android.R.attr.state_single: return "state_single";
		case android.R.attr.state_window_focused: return "state_window_focused";
		// Any other value, including a negated id used for a false state, returns the number
		// instead, e.g. 7 gives "unknown: 7".
		default: return "unknown: " + state;
		}
	}

}
