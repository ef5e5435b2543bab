package com.lannetia.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lannetia.android.lib.R;

/**
 * A TextView that uses the font asset named by its textFont attribute, a path under assets such
 * as "fonts/title.ttf". Without the attribute it uses the asset named by R.string.default_font.
 */
public class FontedTextView extends TextView
{
	public FontedTextView(
		Context context,
		AttributeSet attrs)
	{
		super(context, attrs);
		setFont(context, attrs);
	}

	public FontedTextView(
		Context context,
		AttributeSet attrs,
		int defStyle)
	{
		super(context, attrs, defStyle);
		setFont(context, attrs);
	}

	private void setFont(
		Context context,
		AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontedTextView);
		String font = a.getString(R.styleable.FontedTextView_textFont);
		a.recycle();
		if (font == null)
		{
			font = context.getString(R.string.default_font);
		}
		setTypeface(Typeface.createFromAsset(context.getAssets(), font));
	}
}
