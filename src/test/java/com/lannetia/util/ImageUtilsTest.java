/*
 * Scales a blank 101x40 RGB image by half, writes it as JPEG to memory, and checks that ImageIO
 * reads it back at the scaled width and height.
 */
package com.lannetia.util;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageUtilsTest
{
	@Test
	public void aScaledRgbImageWrittenAsJpgReadsBackAtItsSize() throws Exception
	{
		BufferedImage half = ImageUtils.scale(new BufferedImage(101, 40, BufferedImage.TYPE_INT_RGB), 0.5f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		ImageUtils.writeImage(half, out, "jpg");

		BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		// The test compares against half's own size, not fixed numbers, so it does not depend on
		// how scale rounds 101 x 0.5.
		assertEquals(half.getWidth(), read.getWidth());
		assertEquals(half.getHeight(), read.getHeight());
	}
}
