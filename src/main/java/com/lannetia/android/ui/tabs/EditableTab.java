package com.lannetia.android.ui.tabs;

/**
 * A Tab that EditableFragmentTabActivity lets the user pick up and drop at a new place in the
 * bar while editing.
 */
public abstract class EditableTab extends Tab
{
}
