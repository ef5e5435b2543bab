package com.lannetia.android.lib.util;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

public class BitmapUtils
{
	/**
	 * Reads only the bounds of the image and returns options for decoding it with the largest
	 * power-of-two sample size that keeps each bounded side at or above its requested size. A
	 * side requested as Integer.MAX_VALUE is unbounded and does not limit the sample size; with
	 * both sides unbounded the sample size is 1. For example, a 240 x 120 image with a requested
	 * height of 30 and an unbounded width gives 4 (60 x 30).
	 */
	public static BitmapFactory.Options createOptionsWithInSampleSize(Resources res, int resId, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int inSampleSize = 1;
		if (reqWidth != Integer.MAX_VALUE || reqHeight != Integer.MAX_VALUE)
		{
			while (fits(options.outWidth, reqWidth, inSampleSize * 2)
					&& fits(options.outHeight, reqHeight, inSampleSize * 2))
			{
				inSampleSize *= 2;
			}
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return options;
	}

	private static boolean fits(int size, int reqSize, int sampleSize)
	{
		return reqSize == Integer.MAX_VALUE || size / sampleSize >= reqSize;
	}
}
