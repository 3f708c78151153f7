/*
 * When the video finishes, posts a task to the activity handler that calls showImageView, which
 * returns the display to the stroke view.
 */
package com.rallavio.android.penhub.activity;

import android.media.MediaPlayer;

	final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

		final VideoCommandHandler owner;

		VideoCompletionListener(final VideoCommandHandler owner) {
			this.owner = owner;
		}

		@Override
		public void onCompletion(final MediaPlayer mp) {
			owner.activity.handler.post(new VideoCompletionRunnable(this));
		}
	}
