package com.rallavio.sdk.adp601.hid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Issue 15: a cancelled Bluetooth connect leaves the service ready for the next attempt.
 */
@RunWith(RobolectricTestRunner.class)
public class PG_ServiceTest {

	@Test
	public void cancelledConnectClearsTheCancel() throws Exception {
		PG_Service service = Robolectric.buildService(PG_Service.class).create().get();
		CountDownLatch failed = new CountDownLatch(1);
		// Cancel on the "Connecting to ..." dialog (PenServiceManager.resumeService).
		service.setReady();
		service.connectToAddress("00:11:22:33:44:55", new HidServiceCallback() {
			@Override
			public void start(PenDeviceType type) {
			}

			@Override
			public void stop() {
			}

			@Override
			public void onError() {
				failed.countDown();
			}
		});
		assertTrue(failed.await(10, TimeUnit.SECONDS));
		assertFalse(service.ready);
	}
}
