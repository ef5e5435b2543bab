/*
 * Scales, resizes and measures raster images and encodes them as GIF, PNG or JPEG through ImageIO.
 * The File and InputStream overloads decode with ImageIO.read and pass the BufferedImage to the
 * overload that does the work, so scale ends in resize. The File forms close the stream they open.
 * The write methods pick an encoder from a format name and leave the destination stream open for
 * the caller.
 */
package com.lannetia.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageUtils {

	public static BufferedImage scale(File src, float percentage) throws IOException {
		FileInputStream inputStream = new FileInputStream(src);
		try {
			return scale(inputStream, percentage);
		} finally {
			inputStream.close();
		}
	}

	public static BufferedImage scale(InputStream src, float percentage) throws IOException {
		return scale(ImageIO.read(src), percentage);
	}
	
	/**
	 * Percentage is a factor, not a number out of 100: 0.5 on an 800x600 image gives 400x300, and
	 * 1.5 gives 1200x900. The int cast truncates, so 0.5 on 101 pixels gives 50, and a factor that
	 * truncates a side to 0 makes the BufferedImage constructor reject the size.
	 */
	public static BufferedImage scale(BufferedImage src, float percentage) throws IOException {
		float width = src.getWidth() * percentage;
		float height = src.getHeight() * percentage;
		return resize(src, (int)width, (int)height);
	}

	public static float[] getSize(File src) throws IOException {
		FileInputStream inputStream = new FileInputStream(src);
		try {
			return getSize(inputStream);
		} finally {
			inputStream.close();
		}
	}

	public static float[] getSize(InputStream src) throws IOException {
		return getSize(ImageIO.read(src));
	}
	
	public static float[] getSize(BufferedImage src) {
		return new float[] { src.getWidth(), src.getHeight() };
	}

	public static BufferedImage resize(File src, int width, int height) throws IOException {
		FileInputStream inputStream = new FileInputStream(src);
		try {
			return resize(inputStream, width, height);
		} finally {
			inputStream.close();
		}
	}

	public static BufferedImage resize(InputStream src, int width, int height) throws IOException {
		return resize(ImageIO.read(src), width, height);
	}

	public static BufferedImage resize(BufferedImage src, int width, int height) throws IOException {
		
		// A source with BITMASK or TRANSLUCENT transparency gets an ARGB canvas so its alpha
		// survives, and opaque sources get plain RGB.
		int imageType = src.getTransparency() != Transparency.OPAQUE ?
				BufferedImage.TYPE_INT_ARGB:
				BufferedImage.TYPE_INT_RGB;
		
		BufferedImage result = new BufferedImage(width, height, imageType);   
		Graphics2D g = result.createGraphics();   
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);   
		g.drawImage(src, 0, 0, width, height, null);   
		g.dispose();   
		
		return result;
	}

	public static void writeImage(BufferedImage image, OutputStream dst, String type) throws IOException {
		writeImage(image, dst, type, 1.0f);
	}
	
	/**
	 * The type is matched case-insensitively and must not be null. gif and png go to their own
	 * writers, and every other name, including jpeg or bmp, is written as JPEG with the given
	 * compression.
	 */
	public static void writeImage(BufferedImage image, OutputStream dst, String type, Float compression) throws IOException {
		if ("gif".equals(type.toLowerCase()))
			writeGIF(image, dst);
		else if ("png".equals(type.toLowerCase()))
			writePNG(image, dst);
		else
			writeJPG(image, dst, compression);
	}
	
	public static void writeGIF(BufferedImage image, OutputStream dst) throws FileNotFoundException, IOException {
		ImageIO.write(image, "gif", dst);
	}
	
	public static void writeJPG(BufferedImage image, OutputStream dst) throws FileNotFoundException, IOException {
		writeJPG(image, dst, 1.0f);
	}
	
	public static void writeJPG(BufferedImage image, OutputStream dst, Float compression) throws IOException {
		
		// Quality must lie in 0..1 inclusive, and null is rejected here instead of failing later
		// on unboxing.
		if (compression == null || compression < 0f || compression > 1f)
			throw new IllegalArgumentException("Compression quality must be a number between 0 and 1");
		
		Iterator<?> iter = ImageIO.getImageWritersByFormatName("jpg");
		ImageWriter writer = (ImageWriter)iter.next();
		ImageWriteParam iwp = writer.getDefaultWriteParam();
		// setCompressionQuality only takes effect, and is only allowed, once the mode is
		// MODE_EXPLICIT, so this order is required.
		iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		iwp.setCompressionQuality(compression);
		ImageOutputStream out = ImageIO.createImageOutputStream(dst);
		writer.setOutput(out);
		IIOImage img = new IIOImage(image, null, null);
		writer.write(null, img, iwp);
		// Flushing pushes the buffered bytes into dst before the writer is released, and dst
		// itself stays open for the caller.
		out.flush();
		writer.dispose();
	}
	
	public static void writePNG(BufferedImage image, OutputStream dst) throws FileNotFoundException, IOException {
		ImageIO.write(image, "png", dst);
	}
	
}
