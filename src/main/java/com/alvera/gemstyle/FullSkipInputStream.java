package com.alvera.gemstyle;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * skip keeps going until n bytes are skipped or the stream ends.
 */
final class FullSkipInputStream extends FilterInputStream {
	public FullSkipInputStream(InputStream in) {
		super(in);
	}

	@Override
	public final long skip(long n) throws IOException {
		long toSkip = n;
		// loop while still have positive skip
		while (toSkip > 0) {
			long skipped = in.skip(toSkip);
			// A skip of 0 may happen before the end. Reading one byte tells a stall apart from the
			// end of the stream.
			if (skipped == 0) {
				int read = read();
				if (read >= 0) {
					// skip made no progress, so consume one byte by reading it
					toSkip--;
				} else {
					break;
				}
			}
			toSkip = toSkip - skipped;
		}
		// Returns the bytes actually skipped. This is less than n only at end of stream.
		return (n - toSkip);
	}
}
