/*
 * Checks two StreamUtils helpers: that streamToBytes copies an input spanning several buffer fills
 * intact, and that closeStream accepts null and swallows an IOException thrown by close.
 */
package org.anddev.andremote.vlcremote.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;

import org.junit.Test;

public class StreamUtilsTest {
	// ===========================================================
	// Tests
	// ===========================================================

	@Test
	public void copyMovesInputLongerThanItsBufferWhole() throws IOException {
		// Two full buffers plus 123 bytes makes the copy loop take a partial final read, which an
		// off-by-one would drop or pad.
		final byte[] data = new byte[StreamUtils.IO_BUFFER_SIZE * 2 + 123];
		for (int i = 0; i < data.length; i++) {
			// The cast wraps every 256 bytes, so shifted or repeated chunks show up as mismatches.
			data[i] = (byte) i;
		}
		assertArrayEquals(data, StreamUtils.streamToBytes(new ByteArrayInputStream(data)));
	}

	@Test
	public void closeStreamTakesNullAndAFailingClose() {
		// An array lets the anonymous Closeable record the call, since captured locals must be
		// effectively final.
		final boolean[] closed = new boolean[1];
		StreamUtils.closeStream(null);
		StreamUtils.closeStream(new Closeable() {
			@Override
			public void close() throws IOException {
				closed[0] = true;
				throw new IOException("close failed");
			}
		});
		// Proves close was actually called even though its exception never reached the test.
		assertTrue(closed[0]);
	}
}
