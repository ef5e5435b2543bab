/*
 * An EditText that lets one pluggable PreImeKeyEventHandler see each key event before the input
 * method does, so a caller can consume keys without subclassing.
 */
package com.lannetia.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomisableEditText extends EditText
{
	/**
	 * Null until setPreImeKeyEventHandler is called; while null, every event goes straight to the
	 * default pre-IME dispatch.
	 */
	private PreImeKeyEventHandler preImeKeyHandler;

	public CustomisableEditText(
		Context context)
	{
		super(context);
	}

	public CustomisableEditText(
		Context context,
		final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomisableEditText(
		Context context,
		final AttributeSet attrs,
		final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setPreImeKeyEventHandler(
		final PreImeKeyEventHandler handler)
	{
		this.preImeKeyHandler = handler;
	}

	@Override
	public boolean dispatchKeyEventPreIme(
		KeyEvent event)
	{
		// A true result from the handler consumes the event, so neither the superclass nor the
		// input method sees it.
		if (this.preImeKeyHandler != null && this.preImeKeyHandler.onKeyEventPreIme(this, event))
		{
			return true;
		}

		return super.dispatchKeyEventPreIme(event);
	}
}
