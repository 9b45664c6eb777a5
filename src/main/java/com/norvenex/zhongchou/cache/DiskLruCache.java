package com.norvenex.zhongchou.cache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small disk cache: one file per key in one folder, least recently used entries removed first
 * once the total size passes maxSize. Keys must be usable as file names (DiskLruCacheUtils hashes
 * its URLs). The use order is kept in the files' modification times, so it survives a restart.
 */
public final class DiskLruCache implements Closeable {

	private static final String TEMP_SUFFIX = ".tmp";

	private final File directory;
	private final long maxSize;
	private long size;
	private boolean closed;
	/** key -> length, in access order (eldest first) */
	private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, 0.75f, true);

	private DiskLruCache(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
	}

	/** Opens the cache in directory, creating it if needed, and reads the files already there. */
	public static DiskLruCache open(File directory, long maxSize) throws IOException {
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		DiskLruCache cache = new DiskLruCache(directory, maxSize);
		File[] files = directory.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (File f : files) {
				if (!f.isFile()) {
					continue;
				}
				if (f.getName().endsWith(TEMP_SUFFIX)) {
					f.delete();
					continue;
				}
				cache.entries.put(f.getName(), f.length());
				cache.size += f.length();
			}
		}
		cache.trimToSize();
		return cache;
	}

	/** The entry's value, or null when there is none. */
	public synchronized Snapshot get(String key) {
		File file = getFile(key);
		if (file == null) {
			return null;
		}
		try {
			return new Snapshot(new InputStream[] { new FileInputStream(file) });
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/** The entry's file (marked as just used), or null when there is none. */
	public synchronized File getFile(String key) {
		checkNotClosed();
		if (entries.get(key) == null) { // get, not containsKey: it marks the entry as used
			return null;
		}
		File file = new File(directory, key);
		if (!file.isFile()) {
			size -= entries.remove(key);
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return file;
	}

	/** Stores data under key, replacing any old value. */
	public synchronized void put(String key, byte[] data) throws IOException {
		checkNotClosed();
		directory.mkdirs();
		File tmp = new File(directory, key + TEMP_SUFFIX);
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		File file = new File(directory, key);
		Long old = entries.remove(key);
		if (old != null) {
			size -= old;
		}
		file.delete();
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("cannot write " + file);
		}
		entries.put(key, file.length());
		size += file.length();
		trimToSize();
	}

	/** Removes the entry; true if there was one. */
	public synchronized boolean remove(String key) {
		checkNotClosed();
		Long old = entries.remove(key);
		if (old == null) {
			return false;
		}
		size -= old;
		new File(directory, key).delete();
		return true;
	}

	/** Bytes held by all entries. */
	public synchronized long size() {
		return size;
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	@Override
	public synchronized void close() {
		closed = true;
	}

	/** Closes the cache and deletes all its files. */
	public synchronized void delete() {
		close();
		File[] files = directory.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		entries.clear();
		size = 0;
	}

	private void trimToSize() {
		Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
		List<String> evicted = new ArrayList<String>();
		while (size > maxSize && it.hasNext()) {
			Map.Entry<String, Long> eldest = it.next();
			size -= eldest.getValue();
			evicted.add(eldest.getKey());
			it.remove();
		}
		for (String key : evicted) {
			new File(directory, key).delete();
		}
	}

	private void checkNotClosed() {
		if (closed) {
			throw new IllegalStateException("cache is closed");
		}
	}

	/** The value of one entry as read at get(); close it when done. */
	public static final class Snapshot implements Closeable {
		private final InputStream[] ins;

		private Snapshot(InputStream[] ins) {
			this.ins = ins;
		}

		/** The stream of value index (the cache keeps one value per entry: index 0, a FileInputStream). */
		public InputStream getInputStream(int index) {
			return ins[index];
		}

		@Override
		public void close() {
			for (InputStream in : ins) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
