/*
 * A background worker that pops LoadRequests from the top of the loader's stack, so the newest
 * request loads first. For each one it creates the thumbnail, stores it in the memory cache and
 * posts it to the UI thread. It waits on the stack's monitor while the stack is empty, and it
 * exits when interrupted.
 */
package com.rallavio.android.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.rallavio.android.penhub.data.Thumbnailable;

final class LoaderThread extends Thread {

	final ImageLoader loader;
	
	LoaderThread(ImageLoader loader) {
		this.loader = loader;
	}
	
	@Override
	public final void run() {
		try {
			while (true) { // thread waits for requests, loads images and sets
							// them
				// to proper ImageViews
				synchronized (loader.requestQueue.stack) {
					// Waits only when empty. The size is checked again after waking and inside the
					// second lock, because a cancel may have emptied the stack in between.
					if (loader.requestQueue.stack.size() == 0) {
						loader.requestQueue.stack.wait();
					}
				}
				if (loader.requestQueue.stack.size() != 0) {
					LoadRequest popped = null;

					synchronized (loader.requestQueue.stack) {
						if (loader.requestQueue.stack.size() == 0) {
							continue;
						}
						popped = (LoadRequest) loader.requestQueue.stack.pop();
					}

					Thumbnailable source = popped.source;
					Bitmap bmp = source.createThumbnail(loader.context);

					final String cachedTitle = source.getTitle();

					Object tag = popped.view.getTag();
					String curTitle = ((String) tag);
					if (null != bmp && null != loader.memoryCache) {

						// At capacity, the oldest entry is evicted and its bitmap recycled before
						// the new one is stored.
						if (loader.memoryCache.size() == loader.maxSize) {
							RedrawThread removed = loader.memoryCache.removeOldest();
							if (null != removed) {
								removed.recycle();
							}
						}
						loader.memoryCache.put(cachedTitle, bmp);

						// Posts only if the view's tag still names this source; otherwise the view
						// was reused for another title, and the bitmap just stays cached.
						if (null != curTitle && curTitle.equals(cachedTitle)) {
							BitmapSetTask bsTask = new BitmapSetTask(loader, bmp, popped.view);
							// The cast requires the view's context to be an Activity, whose
							// runOnUiThread moves the update onto the UI thread.
							Activity a = (Activity) popped.view.getContext();
							a.runOnUiThread(bsTask);
						}
					}
				}
				if (Thread.interrupted()) {
					break;
				}
			}
		} catch (InterruptedException e) {
			// allow thread to exit
		}
	}
}
