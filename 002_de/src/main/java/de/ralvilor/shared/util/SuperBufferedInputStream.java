package de.ralvilor.shared.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A sometimes better BufferedInputStream.
 * <p>
 * Normally, BufferedInputStream is uses as an InputStream wrapper.
 * Many programmers believe, that a read to the underlying stream will read
 * across the buffer boundaries to fill further data into the application's byte array.
 * <p>
 * This is not true!
 * <p>
 * This stream keeps reading until the requested length is filled or the end of the stream is reached.
 *
 */
public class SuperBufferedInputStream extends BufferedInputStream {

	public SuperBufferedInputStream(InputStream reader) {
		super(reader);
	}

	public SuperBufferedInputStream(InputStream reader, int sz) {
		super(reader, sz);
	}

	/**
	 * Unlike BufferedInputStream.read, this keeps reading until len bytes are in b or the stream
	 * ends, so one call may block across several underlying reads.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int sumLen = 0;
		while (len > 0) {
			int readLen = super.read(b, off, len);
			if (readLen >= 0) {
				sumLen += readLen;
				off += readLen;
				len -= readLen;
			} else {
				// Returns -1 only when the stream ends before any byte was read; otherwise it
				// returns the partial count. If len <= 0 it returns 0 without reading.
				if (sumLen == 0)
					return -1;
				break;
			}
		}
		return sumLen;
	}

}
