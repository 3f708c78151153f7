/*
 * Handler task that calls showImageView, which posts a further task to stop video and show
 * strokes.
 */
package com.rallavio.android.penhub.activity;

final class ShowImageRunnable implements Runnable
{
	final VideoCommandHandler owner;
	ShowImageRunnable(VideoCommandHandler handler)
	{
		owner = handler;
	}
	@Override
	public final void run()
	{
		owner.showImageView();
	}
}
