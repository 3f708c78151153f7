package com.rallavio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.rallavio.sdk.adp601.hid.PG_Service;

import org.robolectric.Robolectric;

/**
 * The host's part that Android does and Robolectric doesn't: bound services answer with their own binders
 * (Robolectric hands out a null binder otherwise). Call before starting an activity.
 */
public final class AppHost {

	private AppHost() {
	}

	public static DOTnoteService bindServices(Application app) {
		PG_Service pen = Robolectric.buildService(PG_Service.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PG_Service.class),
				new ComponentName(app, PG_Service.class), pen.onBind(null));
		DOTnoteService service = Robolectric.buildService(DOTnoteService.class).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DOTnoteService.class),
				new ComponentName(app, DOTnoteService.class), service.onBind(null));
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}
}
