/*
 * A lazily created shared holder of Files keyed by string, backed by a ConcurrentHashMap and a
 * parallel key list. clear() deletes each stored file from disk, then empties both collections. It
 * does all of this while holding the map's lock, so no other synchronized user sees a half-cleared
 * state.
 */
package com.rallavio.android.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileCache {
	public FileCache() {
		if (null == files) {
			init();
		} else {
			clear();
			init();
		}
	}

	private static FileCache instance = null;
	private Map files = null;

	public static FileCache getInstance() {
		if (null == instance) {
			instance = new FileCache();
		}

		return instance;
	}

	private void init() {
		files = new ConcurrentHashMap();
		keys = new ArrayList<String>();
	}

	private ArrayList<String> keys = null;

	public final void clear() {
		if (null == files) {
			return;
		}

		synchronized (files) {
			for (File f : (Collection<File>) files.values()) {
				f.delete();
			}
			files.clear();
			keys.clear();
		}

	}
}
