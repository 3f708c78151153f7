/*
 * Starts AboutActivity after AppHost binds the services and checks the intents two views send when
 * clicked. The link sends a view intent for the link URL string, and the mail button sends a
 * sendto intent for the mail address resource.
 */
package com.rallavio.android.penhub.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallavio.android.AppHost;
import com.rallavio.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * About's link opens a browser, its mail button a mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	private AboutActivity about;

	@Before
	public void open() {
		// Services are bound before the activity is built, so its binds get working binders.
		AppHost.bindServices(RuntimeEnvironment.getApplication());
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	@Test
	public void linkOpensTheWebPage() {
		about.findViewById(R.id.VIEW_ABOUT_DOTNOTE_LINK).performClick();
		// Robolectric records started activities instead of launching them; the next one is the
		// intent sent by the click.
		Intent sent = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(about.getString(R.string.VIEW_ABOUT_LINK_URL), sent.getDataString());
	}

	@Test
	public void mailButtonWritesToDotnote() {
		about.findViewById(R.id.view_btn_mail_to_dotnote).performClick();
		Intent sent = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		// The intent's data is mailto: followed by the address string.
		assertEquals("mailto:" + about.getString(R.string.VIEW_ABOUT_MAIL_ADDRESS), sent.getDataString());
	}
}
