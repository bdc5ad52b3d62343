/*
 * Stream helpers. copy moves every byte from an input to an output in 8 KiB chunks and flushes,
 * leaving both streams open. streamToBytes gathers a stream into memory through copy. closeStream
 * closes quietly.
 */
package org.anddev.andremote.vlcremote.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	// ===========================================================
	// Constants
	// ===========================================================

	public static final int IO_BUFFER_SIZE = 8 * 1024;

	// ===========================================================
	// Methods
	// ===========================================================

	public static byte[] streamToBytes(final InputStream pInputStream) throws IOException {
		final ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		StreamUtils.copy(pInputStream, os);
		return os.toByteArray();
	}

	public static void copy(final InputStream pInputStream, final OutputStream pOutputStream) throws IOException {
		final byte[] b = new byte[StreamUtils.IO_BUFFER_SIZE];
		int read;
		// A read of -1 means end of stream. Only the count actually read is written, so a
		// 10000-byte input writes 8192 bytes, then 1808.
		while ((read = pInputStream.read(b)) != -1) {
			pOutputStream.write(b, 0, read);
		}
		pOutputStream.flush();
	}

	/**
	 * Null is skipped so finally blocks can close a stream that was never opened. A close error is
	 * printed, not thrown.
	 */
	public static void closeStream(final Closeable pCloseable) {
		if (pCloseable != null) {
			try {
				pCloseable.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}
}
