/*
 * Loads thumbnails for ImageViews on a background thread and caches the bitmaps in memory by
 * title. displayImage tags the view with the title and shows either the cached bitmap or the
 * placeholder. When the caller passes cached false, it also pushes a LoadRequest onto the
 * RequestQueue stack and wakes the LoaderThread, starting it on first use. The constructor picks a
 * cache directory on external storage when mounted, otherwise the app's cache dir.
 */
package com.rallavio.android.ui;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.rallavio.android.R;
import com.rallavio.android.penhub.AppPaths;
import com.rallavio.android.penhub.data.Thumbnailable;

import java.io.File;

public final class ImageLoader {

	MemoryCache memoryCache = null;
	Context context;
	/**
	 * Drawable shown while loading; -1 means none.
	 */
	int placeholderResId = -1;
	private File cacheDir;
	private LoaderThread loaderThread = null;
	RequestQueue requestQueue = new RequestQueue(this);
	/**
	 * Entry limit for the memory cache; the constructor keeps 200 unless cacheSize is positive.
	 */
	int maxSize = 200; // Number of images in cache

	public ImageLoader(Context context, int cacheSize) {
		cancelPending();
		this.context = context;
		memoryCache = new MemoryCache();
		placeholderResId = R.drawable.box_logo;
		if (cacheSize > 0) {
			this.maxSize = cacheSize;
		}

		loaderThread = new LoaderThread(this);
		loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		loaderThread.setName(getClass().getSimpleName());

		// Find the dir to save cached images (on the SDCard where possible)
		String sdState = Environment.getExternalStorageState();

		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			String cacheDirPath = AppPaths.cacheDir;
			this.cacheDir = new File(cacheDirPath);
		} else {
			this.cacheDir = context.getCacheDir();
		}

		if (!this.cacheDir.exists()) {
			this.cacheDir.mkdirs();
		}
	}

	public final void cancelPending() {
		stopLoader();
		if (null != memoryCache) {
			memoryCache.clearAll();
		}
	}

	public final void displayImage(ImageView imageView, Thumbnailable source, boolean cached) {
		final String title = source.getTitle();
		// The tag records which title the view now expects; LoaderThread compares against it so a
		// reused view does not get a stale image.
		imageView.setTag(title);

		if (memoryCache.contains(title)) {
			imageView.setImageBitmap(memoryCache.get(title));
		} else {
			if (placeholderResId != -1) {
				imageView.setImageResource(placeholderResId);
			}

			if (!cached) {
				// Drops the most recent pending request for this view, so only the newest one
				// loads.
				requestQueue.cancel(imageView);

				LoadRequest request = new LoadRequest(this, imageView, source);
				// Push and notifyAll happen under the stack's monitor, the one LoaderThread waits
				// on, so the wake-up cannot be missed.
				synchronized (requestQueue.stack) {
					requestQueue.stack.push(request);
					requestQueue.stack.notifyAll();
				}

				// A Thread can be started only once, so start() runs only while it is still NEW.
				if (loaderThread.getState() == Thread.State.NEW) {
					loaderThread.start();
				}
			}
		}
	}

	/**
	 * The interrupt ends LoaderThread's loop; dropping the reference lets ensureInit build a new
	 * thread.
	 */
	public final void stopLoader() {
		if (null != loaderThread && loaderThread.isAlive()) {
			loaderThread.interrupt();
		}
		loaderThread = null;
	}

	/**
	 * Rebuilds the cache and thread after cancelPending; the new thread is started by the next
	 * displayImage, not here.
	 */
	public final void ensureInit() {
		if (null == context) {
			return;
		}

		if (null == memoryCache) {
			memoryCache = new MemoryCache();
		}

		if (null == loaderThread) {
			loaderThread = new LoaderThread(this);
		}
	}
}
