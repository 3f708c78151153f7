package com.rallavio.android.ui2;

import android.content.DialogInterface;

/**
 * Listener that execute {@link Runnable} when user click a button.
 */
final class RunnableClickListener implements
		DialogInterface.OnClickListener {

	private final Runnable runnable;

	/**
	 * Instantiates a new runnable click listener.
	 * 
	 * @param runnable
	 *            the runnable
	 */
	RunnableClickListener(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// A null runnable is allowed; the button then only dismisses the dialog.
		if (this.runnable != null) {
			this.runnable.run();
		}
	}
}
