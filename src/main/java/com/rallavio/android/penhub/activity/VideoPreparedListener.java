/*
 * Prepared listener attached to the video view; it does nothing when preparation completes.
 */
package com.rallavio.android.penhub.activity;

import android.media.MediaPlayer;

	final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
		final VideoCommandHandler owner;

		VideoPreparedListener(final VideoCommandHandler owner) {
			this.owner = owner;
		}

		@Override
		public void onPrepared(final MediaPlayer mediaplayer) {
		}
	}
