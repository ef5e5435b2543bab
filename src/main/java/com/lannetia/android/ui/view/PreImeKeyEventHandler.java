/*
 * Callback for key events that arrive before the input method; returning true consumes the event.
 */
package com.lannetia.android.ui.view;

import android.view.KeyEvent;
import android.widget.EditText;

public interface
	PreImeKeyEventHandler
{
	public boolean onKeyEventPreIme(
		EditText editText,
		KeyEvent keyEvent);
}
