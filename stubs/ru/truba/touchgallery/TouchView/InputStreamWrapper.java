/* Stand-in for the TouchGallery library (not served): only the members this app calls. */
package ru.truba.touchgallery.TouchView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered stream that reports how many of the expected bytes have been read.
 */
public class InputStreamWrapper extends BufferedInputStream {

	private final long mTotal;
	private long mLoaded;
	private InputStreamProgressListener mListener;

	public InputStreamWrapper(InputStream in, int size, long maxBytes) {
		super(in, size);
		mTotal = maxBytes;
	}

	public void setProgressListener(InputStreamProgressListener listener) {
		mListener = listener;
	}

	@Override
	public synchronized int read() throws IOException {
		int b = super.read();
		if (b != -1) {
			progress(1);
		}
		return b;
	}

	@Override
	public synchronized int read(byte[] buffer, int offset, int count) throws IOException {
		int n = super.read(buffer, offset, count);
		if (n > 0) {
			progress(n);
		}
		return n;
	}

	@Override
	public synchronized long skip(long count) throws IOException {
		long n = super.skip(count);
		if (n > 0) {
			progress(n);
		}
		return n;
	}

	private void progress(long n) {
		mLoaded += n;
		if (mListener != null) {
			float value = mTotal > 0 ? (float) mLoaded / mTotal : 0f;
			mListener.onProgress(value, mLoaded, mTotal);
		}
	}

	public interface InputStreamProgressListener {
		void onProgress(float progressValue, long bytesLoaded, long bytesTotal);
	}
}
