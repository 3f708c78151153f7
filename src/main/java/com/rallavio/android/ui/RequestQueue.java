/*
 * Pending LoadRequests in a Stack shared by ImageLoader, which pushes, and LoaderThread, which
 * pops. Its monitor is also the wait/notify lock.
 */
package com.rallavio.android.ui;

import android.widget.ImageView;

import java.util.Stack;

final class RequestQueue {

	Stack stack;
	final ImageLoader owner;
	
	RequestQueue(ImageLoader owner) {
		this.owner = owner;
		stack = new Stack();
	}
	
	public final void cancel(ImageView view) { // drops a pending request for
		// the given view
		if (view == null || stack == null || stack.size() <= 0) {
			return;
		}
		synchronized (stack) {
		// Scans from the top, so only the most recent request for the view is removed.
		for (int idx = stack.size() - 1; idx >= 0; --idx) {
			final LoadRequest lr = (LoadRequest) stack.get(idx);
			if (lr.view.equals(view)) {
				stack.remove(idx);
				break;
			}
		}
		}
	}
}
