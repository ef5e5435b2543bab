package com.lannetia.android.lib.system;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The size of the default display in pixels, read when constructed.
 */
public class Screen
{
	public final int width;
	public final int height;

	public Screen(Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
	}

	/**
	 * Converts density-independent pixels to pixels, rounded to the nearest pixel: 32 dp at a
	 * density of 1.5 gives 48.
	 */
	public static int getPixelsFromDp(Context context, int dp)
	{
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
