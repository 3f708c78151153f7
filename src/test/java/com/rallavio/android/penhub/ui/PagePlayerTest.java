/*
 * Checks two parts of page playback. The first test builds a page with three strokes, starts a
 * PagePlayer, and logs each onStrokes call's requestId and stroke count until a requestId reaches
 * 750. It then checks that the ids never go backwards, end at 750, and hand out all three strokes
 * in total. The second test calls Page.getNextStrokeFrom directly and checks that it moves the
 * PlaybackState from the page's last audio record to the record of the following stroke.
 */
package com.rallavio.android.penhub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.minobex.document.loader.PageRecord;
import com.minobex.document.model.Page;
import com.minobex.document.model.PlaybackState;
import com.minobex.document.model.Stroke2;
import com.minobex.document.model.StrokeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Playback job: once started, the player hands out the page's strokes a step at a time while the
 * play time grows.
 */
@RunWith(RobolectricTestRunner.class)
public class PagePlayerTest {

	@Test
	public void playbackAdvancesThroughThePageOverTime() throws Exception {
		Page page = new Page();
		page.setPageAddress(1234L);
		StrokeSession session = new StrokeSession();
		// Stroke s has x values 100 + 100·s + i and timestamps 10000 + 1000·s + i. For example,
		// stroke 1 has x 200..204 at times 11000..11004, so the three strokes start one second
		// apart.
		for (int s = 0; s < 3; s++) {
			Stroke2 stroke = new Stroke2();
			for (int i = 0; i < 5; i++) {
				stroke.addSample((short) (100 + s * 100 + i), (short) 200, (short) 60, 10000L + s * 1000 + i);
			}
			session.addStroke(stroke);
		}
		page.addStrokeList(session);

		final List<Long> times = new ArrayList<Long>();
		final List<Integer> counts = new ArrayList<Integer>();
		PagePlayer player = new PagePlayer(RuntimeEnvironment.getApplication());
		player.preparePage(page);
		player.setStrokeCallback(new StrokeCallback() {
			public void onBegin() {}
			public void onResult(Page page) {}
			// The two lists grow together, so index i of each belongs to the same callback. A null
			// list counts as zero strokes.
			public synchronized void onStrokes(ArrayList strokes, long requestId) {
				times.add(requestId);
				counts.add(strokes == null ? 0 : strokes.size());
			}
			public void onProgress(long requestId) {}
			public void onEnd() {}
			public void onDone(long requestId) {}
			public void onError(String message) {}
		});
		player.startPlayback();
		assertEquals(PlayState.Play, player.getState());

		// Nothing notifies this monitor, so wait(100) acts as a 100 ms pause; wait must hold the
		// monitor, hence the synchronized block. The loop gives up after 5 s, and the later
		// asserts then report what arrived.
		long deadline = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < deadline) {
			synchronized (this) {
				wait(100);
			}
			if (!times.isEmpty() && times.get(times.size() - 1) >= 750L) {
				break;
			}
		}
		player.stop();
		player.release();

		assertTrue("no ticks: " + times, times.size() >= 3);
		long previous = -1;
		int drawn = 0;
		// The stroke counts are summed over all ticks, so the three strokes may arrive in any
		// grouping.
		for (int i = 0; i < times.size(); i++) {
			assertTrue("time went back: " + times, times.get(i) >= previous);
			previous = times.get(i);
			drawn += counts.get(i);
		}
		assertEquals(750L, previous);
		assertEquals(3, drawn);
	}

	@Test
	public void stepPastTheLastAudioOfThePageMovesToTheNextStrokesAudio() {
		PageRecord last = new PageRecord();
		last.setFile(new File("a.wav"));
		last.setHeight(100);
		PageRecord next = new PageRecord();
		next.setFile(new File("b.wav"));
		next.setHeight(100);
		Page page = new Page();
		page.setPageAddress(1234L);
		page.addAudio(last);
		Stroke2 stroke = new Stroke2();
		stroke.addSample((short) 100, (short) 200, (short) 60, 10000L);
		stroke.setPage(next);
		StrokeSession session = new StrokeSession();
		session.addStroke(stroke);
		page.addStrokeList(session);
		PlaybackState state = new PlaybackState(1234L);
		// The state starts on the last audio record of the page, at 50 of its height of 100.
		state.setPage(last, 50);

		assertTrue(page.getNextStrokeFrom(10000L, state, 100, false, 1234L));
		assertSame(next, state.getPage());
	}
}
