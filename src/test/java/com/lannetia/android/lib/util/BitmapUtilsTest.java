package com.lannetia.android.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.talvevia.seven.tba.R;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest
{
	/** islands_0 is a 240 x 120 PNG in drawable/ (mdpi, so decoded unscaled). */
	private static final int IMAGE = R.drawable.islands_0;

	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	@Test
	public void boundedHeightWithUnboundedWidth()
	{
		// 120 / 4 = 30 still reaches the height; the width does not limit the sample size.
		BitmapFactory.Options options = BitmapUtils.createOptionsWithInSampleSize(res, IMAGE, Integer.MAX_VALUE, 30);
		assertEquals(4, options.inSampleSize);
		assertFalse(options.inJustDecodeBounds);
		assertEquals(240, options.outWidth);
		assertEquals(120, options.outHeight);
	}

	@Test
	public void boundedWidthWithUnboundedHeight()
	{
		// 240 / 2 = 120 reaches 100, 240 / 4 = 60 does not.
		assertEquals(2, BitmapUtils.createOptionsWithInSampleSize(res, IMAGE, 100, Integer.MAX_VALUE).inSampleSize);
	}

	@Test
	public void bothSidesBoundedKeepsEachAtItsRequest()
	{
		// Width alone would allow 4 (60 >= 50); height 120 / 4 = 30 falls below 50.
		assertEquals(2, BitmapUtils.createOptionsWithInSampleSize(res, IMAGE, 50, 50).inSampleSize);
	}

	@Test
	public void requestLargerThanImageKeepsFullSize()
	{
		assertEquals(1, BitmapUtils.createOptionsWithInSampleSize(res, IMAGE, 480, Integer.MAX_VALUE).inSampleSize);
		assertEquals(1, BitmapUtils.createOptionsWithInSampleSize(res, IMAGE, Integer.MAX_VALUE, Integer.MAX_VALUE).inSampleSize);
	}

	@Test
	public void optionsDecodeTheImageAtTheSampledSize()
	{
		BitmapFactory.Options options = BitmapUtils.createOptionsWithInSampleSize(res, IMAGE, Integer.MAX_VALUE, 30);
		Bitmap bitmap = BitmapFactory.decodeResource(res, IMAGE, options);
		assertEquals(60, bitmap.getWidth());
		assertEquals(30, bitmap.getHeight());
	}
}
