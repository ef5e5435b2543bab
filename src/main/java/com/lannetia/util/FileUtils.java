/*
 * File and stream helpers for splitting names, copying, moving and joining files, counting lines,
 * waiting for a file, and Java serialization into the temp directory. The file-level methods open
 * and close their own streams around the buffer loop in copy(InputStream, OutputStream). That loop
 * closes neither stream it is given.
 */
package com.lannetia.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtils
{
	public static String
		getExtension(
			String filename)
	{
		int index = filename.lastIndexOf('.');

		// Splits at the last dot: archive.tar.gz gives gz, and a name with no dot gives null.
		return index == -1 ? null : filename.substring(index + 1);
	}

	public static String
		getSimpleName(
			String filename)
	{
		int index = filename.lastIndexOf('.');

		// archive.tar.gz gives archive.tar; a name with no dot comes back unchanged.
		return index != -1 ? filename.substring(0, index) : filename;
	}

	public static void
		create(
			InputStream src,
			File        dst)
	throws IOException
	{
		File parent = dst.getParentFile();

		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}

		// An existing file is truncated when FileOutputStream opens it; the source stream stays
		// open for the caller to close.
		dst.createNewFile();

		OutputStream out = new FileOutputStream(dst);

		try
		{
			copy(src, out);
		}
		finally
		{
			out.close();
		}
	}

	public static void
		copy(
			File src,
			File dst)
	throws IOException
	{
		InputStream in = new FileInputStream(src);

		try
		{
			create(in, dst);
		}
		finally
		{
			in.close();
		}
	}

	public static void
		move(
			File src,
			File dst)
	throws IOException
	{
		copy(src, dst);
		src.delete();
	}

	public static void merge(
		File    dst,
		File... srcs)
	throws IOException
	{
		OutputStream out = new FileOutputStream(dst);

		try
		{
			// Sources are written in argument order into dst, which is overwritten, not appended
			// to.
			for (File src : srcs)
			{
				InputStream in = new FileInputStream(src);

				try
				{
					copy(in, out);
				}
				finally
				{
					in.close();
				}
			}
		}
		finally
		{
			out.close();
		}
	}

	public static void
		copy(
			InputStream  src,
			OutputStream dst)
	throws IOException
	{
		byte[] buffer = new byte[8192];
		int    read;

		while ((read = src.read(buffer, 0, buffer.length)) != -1)
		{
			dst.write(buffer, 0, read);
		}
	}

	public static int
		lineCount(
			String filename)
	throws IOException
	{
		FileInputStream     fin = new FileInputStream(filename);
		BufferedInputStream bin = new BufferedInputStream(fin);

		try
		{
			return lineCount(bin);
		}
		finally
		{
			fin.close();
			bin.close();
		}
	}

	public static int
		lineCount(
			InputStream in)
	throws IOException
	{
		try
		{
			byte[]  buffer    = new byte[1024];
			int     count     = 0;
			int     readChars = 0;
			boolean empty     = true;

			while ((readChars = in.read(buffer)) != -1)
			{
				empty = false;

				for (int i = 0; i < readChars; ++i)
				{
					if (buffer[i] == '\n')
					{
						++count;
					}
				}
			}

			// Counts newline bytes, except that a non-empty stream with none counts as one line:
			// abc gives 1, a\nb\n gives 2, and empty input gives 0.
			return count == 0 && !empty ? 1 : count;
		}
		finally
		{
			// This overload closes the stream it is given.
			in.close();
		}
	}

	public static boolean
		waitFor(
			File file,
			int  seconds)
	{
		int iters   = 0;
		int waitFor = 0;

		while (!file.exists())
		{
			// Each round of 11 sleeps of 100 ms counts one second, and the method gives up once
			// that count passes seconds; with seconds = 2 it returns false after 43 sleeps, about
			// 4.3 s.
			if (iters++ >= 10)
			{
				iters = 0;

				if (waitFor++ > seconds)
				{
					return false;
				}
			}

			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag so callers can still see the interruption.
				Thread.currentThread().interrupt();
				return false;
			}
			catch (Exception e)
			{
				break;
			}
		}

		return true;
	}

	public static void serializeObject(
		Object object,
		String relative)
	throws IOException
	{
		// The relative path is resolved against the java.io.tmpdir system property.
		OutputStream out =
			new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), relative));

		ObjectOutput output =
			new ObjectOutputStream(new BufferedOutputStream(out));

		try
		{
			output.writeObject(object);
		}
		finally
		{
			output.close();
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T deserializeObject(
		Class< T > type,
		String     relative)
	throws IOException, ClassNotFoundException
	{
		InputStream in =
			new FileInputStream(new File(System.getProperty("java.io.tmpdir"), relative));

		ObjectInput input;

		try
		{
			// If the stream header cannot be read, the raw file stream is closed before the
			// exception is rethrown.
			input = new ObjectInputStream(new BufferedInputStream(in));
		}
		catch (IOException e)
		{
			in.close();
			throw e;
		}

		try
		{
			// The type argument only drives generic inference; the cast is unchecked, so a wrong
			// type fails later where the caller uses the result.
			return (T) input.readObject();
		}
		finally
		{
			input.close();
			in.close();
		}
	}
}
