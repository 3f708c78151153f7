/*
 * An in-memory bitmap cache keyed by string that keeps insertion order in a separate key list, so
 * the first-inserted entry can be evicted. Each bitmap is wrapped in a RedrawThread, which get
 * unwraps and clear and removeOldest hand back or recycle. put, clear and removeOldest change the
 * map and list only while holding the map's lock.
 */
package com.rallavio.android.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MemoryCache {

	private static MemoryCache instance = null;
	private Map bitmaps = null;

	public MemoryCache() {
		if (null == bitmaps) {
			init();
		} else {
			clearAll();
			init();
		}
	}

	public static MemoryCache getInstance() {
		if (null == instance) {
			instance = new MemoryCache();
		}

		return instance;
	}

	private void init() {
		bitmaps = new ConcurrentHashMap();
		keys = new ArrayList<String>();
	}

	/**
	 * Returns null for unknown keys and for bitmaps already recycled, so callers never receive a
	 * recycled bitmap.
	 */
	public final Bitmap get(String key) {
		synchronized (bitmaps) {
			RedrawThread rt = (RedrawThread) bitmaps.get(key);
			if (null == rt) {
				return null;
			}
			Bitmap bmp = rt.getBitmap();
			if (null != bmp && bmp.isRecycled()) {
				return null;
			}
			return bmp;
		}
	}

	private ArrayList<String> keys = null;

	/**
	 * An existing key is left as it is, so the first bitmap stored under a key wins and the key
	 * list holds no duplicates.
	 */
	public final void put(String key, Bitmap bitmap) {

		final RedrawThread rt = new RedrawThread(bitmap);
		synchronized (bitmaps) {
			if (!bitmaps.containsKey(key)) {
				keys.add(key);
				bitmaps.put(key, rt);
			}
		}
	}

	/**
	 * Recycles every bitmap before dropping the entries; doGc then also asks the VM for a
	 * collection.
	 */
	public final void clear(boolean doGc) {
		if (null == bitmaps) {
			return;
		}

		synchronized (bitmaps) {

			for (RedrawThread rt : (Collection<RedrawThread>) bitmaps.values()) {
				rt.recycle();
			}

			bitmaps.clear();
			keys.clear();

			if (doGc) {
				System.gc();
			}
		}

	}

	/**
	 * Evicts in insertion order, since key-list index 0 is the oldest put. Returns null when
	 * empty. The caller gets the wrapper without it being recycled; LoaderThread recycles it.
	 */
	public final RedrawThread removeOldest() {
		RedrawThread oldest = null;
		if (null != keys && keys.size() > 0) {
			synchronized (bitmaps) {
				final String key = keys.get(0);
				keys.remove(0);
				oldest = (RedrawThread) bitmaps.get(key);
				bitmaps.remove(key);
			}
		}

		return oldest;
	}

	public final boolean contains(String key) {
		return (null == bitmaps) ? false : bitmaps.containsKey(key);
	}

	public final void clearAll() {
		clear(true);
	}

	public final int size() {
		return (null == bitmaps) ? 0 : bitmaps.size();
	}
}
