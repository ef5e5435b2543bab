package com.lannetia.android.lib.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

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
	public void eachBoundedSideLimitsTheSampleSizeAndAnUnboundedOneDoesNot()
	{
		// 120 / 4 = 30 still reaches the height; the unbounded width does not limit it.
		assertEquals(4, BitmapUtils.createOptionsWithInSampleSize(res, IMAGE, Integer.MAX_VALUE, 30).inSampleSize);
		// 240 / 2 = 120 reaches 100, 240 / 4 = 60 does not.
		assertEquals(2, BitmapUtils.createOptionsWithInSampleSize(res, IMAGE, 100, Integer.MAX_VALUE).inSampleSize);
		// Both bounded: width alone would allow 4, but 120 / 4 = 30 falls below 50.
		assertEquals(2, BitmapUtils.createOptionsWithInSampleSize(res, IMAGE, 50, 50).inSampleSize);
		assertEquals(1, BitmapUtils.createOptionsWithInSampleSize(res, IMAGE, Integer.MAX_VALUE, Integer.MAX_VALUE).inSampleSize);
	}
}
