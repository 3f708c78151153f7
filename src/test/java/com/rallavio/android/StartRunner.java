package com.rallavio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.docinfo.standin.DocumentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as Android would (not a test): builds the launcher activity from the manifest, runs the main
 * looper and follows the started activities until MyBox is in front, prints it and its list, and writes a screenshot
 * to target/start.png. Run: mvn test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	@Test
	public void start() throws Exception {
		// The outside servers' addresses are settings: they point at the stand-in on this machine.
		File serverFolder = new File("target/standin-server");
		serverFolder.mkdirs();
		DocumentServer server = new DocumentServer(serverFolder, 0);
		System.setProperty("docinfo.server", server.getUrl());
		System.setProperty("crashreport.url", server.getUrl() + "/mobile/exception.aspx");
		AppHost.bindServices(RuntimeEnvironment.getApplication());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity front = follow(Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get(),
				"MyBoxActivity");
		System.out.println("In front: " + front.getClass().getName());
		ListView list = findList(front.getWindow().getDecorView());
		if (list != null) {
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				System.out.println("  row " + i + ": " + texts(adapter.getView(i, null, list)));
			}
		}
		View root = front.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	/** Runs the main looper and opens each activity the one in front starts, until one named {@code target}. */
	static Activity follow(Activity front, String target) throws Exception {
		for (int i = 0; i < 300 && !front.getClass().getSimpleName().equals(target); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(front).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(100);
				continue;
			}
			front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return front;
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}
}
