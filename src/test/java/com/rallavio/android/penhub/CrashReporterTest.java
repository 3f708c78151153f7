/*
 * Checks CrashReporter in two ways. The default uncaught-exception handler in place after two
 * activities start must write a crash once. A trace file written beforehand must be form-posted to
 * crashreport.url when MainActivity starts and then removed from AppPaths.traceDir.
 */
package com.rallavio.android.penhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minobex.docinfo.standin.DocumentServer;
import com.rallavio.android.AppHost;
import com.rallavio.android.penhub.activity.BaseActivity;
import com.rallavio.android.penhub.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * At the start, a stored trace is form-posted to the crash-report address and then deleted;
 * a crash is written once.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void oneCrashIsWrittenOnceWhateverTheActivitiesOpened() {
		AtomicInteger writes = new AtomicInteger();
		// Kept so the finally block can restore it and later tests see the runner's own handler.
		Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
		// A no-op default is set before the activities start; the handler fetched below is
		// whatever is default after them.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
		try {
			AppHost.bindServices(RuntimeEnvironment.getApplication());
			Robolectric.buildActivity(BaseActivity.class).setup();
			Robolectric.buildActivity(BaseActivity.class).setup();
			// Calls the current default handler with an exception that counts how often its trace
			// is printed to a writer. After two started activities there must still be exactly one
			// write.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("pen lost") {
						@Override
						public void printStackTrace(PrintWriter writer) {
							writes.incrementAndGet();
							super.printStackTrace(writer);
						}
					});
			assertEquals(1, writes.get());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(platform);
		}
	}

	@Test
	public void storedTraceIsPostedAndDeleted() throws Exception {
		// Collects the form posts sent to its crash-report address.
		DocumentServer server = new DocumentServer(folder.getRoot(), 0);
		System.setProperty("crashreport.url", server.getUrl() + "/mobile/exception.aspx");
		try {
			new File(AppPaths.traceDir).mkdirs();
			CrashReporter.writeStacktrace(new IllegalStateException("pen lost"));
			// The trace must exist as exactly one file before the activity starts.
			assertEquals(1, new File(AppPaths.traceDir).list().length);

			AppHost.bindServices(RuntimeEnvironment.getApplication());
			Robolectric.buildActivity(MainActivity.class).setup();
			// Polls up to 100 times at 100 ms each (about 10 seconds), idling the main looper,
			// until the trace folder is empty.
			for (int i = 0; i < 100 && new File(AppPaths.traceDir).list().length > 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}

			List<Map<String, String>> reports = server.getCrashReports();
			assertEquals(1, reports.size());
			// The trace arrives as the form field named stacktrace.
			assertTrue(reports.get(0).get("stacktrace").contains("IllegalStateException: pen lost"));
			assertEquals(0, new File(AppPaths.traceDir).list().length);
		} finally {
			server.stop();
		}
	}
}
