/*
 * Lists the names from the state_arrays string resource and passes the tapped name to an optional
 * StateSelectListener, then closes. The array is loaded in onCreate, and the listener is read only
 * at tap time, so it can be set any time before a tap.
 */
package com.talvevia.seven.tba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvevia.seven.tba.R;

public class StatePickerDialog extends Dialog {

	private static final String TAG = StatePickerDialog.class.getSimpleName();

	private String[] states;
	private StateSelectListener listener;

	public StatePickerDialog(Context context) {
		this(context, R.style.TextDialog);
	}

	public StatePickerDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setListener(StateSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The click handler indexes this same array that the adapter shows, so a list position
		// maps directly to an array entry.
		states = getContext().getResources().getStringArray(
				R.array.state_arrays);
		setContentView(R.layout.state_select_dialog);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(getContext(),
				R.layout.state_select_item, R.id.text, states));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (null != listener) {
					listener.onStateSelected(states[position]);
				}
				// The dialog closes on a tap even when no listener is set.
				dismiss();
			}
		});
	}

	public interface StateSelectListener {

		public void onStateSelected(String state);

	}

}
