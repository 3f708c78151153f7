/*
 * Builds and shows themed AlertDialogs, shares image files through a chooser, and answers small
 * device queries: a per-install ID, storage state, running services, the top activity, and a short
 * vibration. Dialog buttons are wired to this package's listener classes, which turn clicks into
 * Handler messages or Runnable calls. Callers therefore get results through their own Handler, not
 * through return values. Every dialog builder here wraps the context in the transparentDialog
 * theme. The device ID is kept in a static field after its first lookup.
 */
package com.rallavio.android.ui2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.rallavio.android.R;
import com.rallavio.android.penhub.adapter.DeviceAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Dialog utilities.
 */
public final class DialogUtils {

	/**
	 * Process-wide cache filled by getDeviceId; once it is set, the preferences are no longer
	 * read.
	 */
	private static String cachedDeviceId = null;

	/**
	 * Alert/Input dialog.
	 */
	public static Dialog createDialog(Context context, String title, String message,
			Handler msgHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.transparentDialog));
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(message);

		// The dialog is not cancelable, so the back key cannot dismiss it. OK posts message 49 and
		// Cancel posts empty message 50 to msgHandler. The dialog is returned without being shown,
		// so the caller must call show().
		AlertDialog dialog = builder.setCancelable(false)
				.setPositiveButton(R.string.MSG_CONFIRM_OK,
						new HandlerMessageClickListener(msgHandler))
				.setNegativeButton(R.string.MSG_CONFIRM_CANCEL,
						new EmptyMessageClickListener(msgHandler)).create();

		return dialog;
	}

	public static String getDeviceId(Context context) {
		if (cachedDeviceId != null) {
			return cachedDeviceId;
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String deviceId = preferences.getString(
				"DOTnoteDefine.dotnote_device_id", null);

		// A missing ID is created once as a random UUID and committed synchronously, so later
		// launches read the same value.
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("DOTnoteDefine.dotnote_device_id", deviceId);
			editor.commit();
		}
		cachedDeviceId = deviceId;
		return deviceId;
	}

	public static void shareFiles(final Activity context, final String subject, final String body,
			final String[] recipients, File[] files) {
		Intent emailIntent;
		// A single file uses ACTION_SEND with one stream Uri. Any other count, including zero,
		// uses ACTION_SEND_MULTIPLE with a list of Uris.
		if (files.length == 1) {
			Uri uri = Uri.fromFile(files[0]);
			emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			// This replaces the text/plain type set above, so the chooser filters on image/png.
			emailIntent.setType("image/png");
			// Request code 49 is returned to the activity's onActivityResult.
			context.startActivityForResult(Intent.createChooser(emailIntent, "Image Share Chooser"),
					49);
		} else {
			emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			emailIntent.setType("image/png");
			ArrayList imageUris = new ArrayList();
			for (int i = 0; i < files.length; i++) {
				imageUris.add(Uri.fromFile(files[i]));
			}
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
			context.startActivityForResult(Intent.createChooser(emailIntent, "Image Share Chooser"),
					49);
		}
	}

	/**
	 * show message dialog.
	 */
	public static void showMessageRes(Context context, int msgRes, Runnable runnable) {
		showAlert(context, context.getString(msgRes), runnable);
	}

	public static void showInputDialog(Context context, View view, String title, String message,
			Handler msgHandler, int msgValue) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.transparentDialog));

		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}

		builder.setMessage(message);

		if (view != null) {
			builder.setView(view);
			builder.setIcon(android.R.drawable.ic_dialog_info);
		}

		// OK posts msgValue with the view as obj, but only when msgValue is non-zero and
		// msgHandler is non-null. Cancel's listener posts nothing.
		AlertDialog dialog = builder
				.setCancelable(false)
				.setPositiveButton(R.string.MSG_CONFIRM_OK,
						new ViewMessageClickListener(msgHandler, msgValue, view))
				.setNegativeButton(R.string.MSG_CONFIRM_CANCEL,
						new CancelClickListener(msgHandler)).create();

		// When the content view is an EditText, the soft keyboard opens as soon as the dialog
		// appears.
		if (view != null && view instanceof EditText) {
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		dialog.show();
	}

	/**
	 * show message dialog.
	 */
	public static void showDialog(Context context, String message) {
		showAlert(context, message, null);
	}

	/**
	 * show message dialog.
	 */
	public static void showAlert(Context context, String message, Runnable runnable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.transparentDialog));

		// A null or empty message leaves the dialog with no title or text, only the OK button.
		if (message != null && message.length() > 0) {
			builder.setTitle(R.string.MSG_WARNING);
			builder.setMessage(message);
		}
		// The runnable may be null, in which case OK only dismisses the dialog.
		builder.setPositiveButton(R.string.MSG_CONFIRM_OK, new RunnableClickListener(runnable))
				.create().show();
	}

	/**
	 * show confirm dialog with OK/Cancel buttons.
	 */
	public static void showConfirm(Context context, String title, String message,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.transparentDialog));

		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}

		builder.setMessage(message);
		// Cancel has a null listener, so it only dismisses the dialog.
		builder.setCancelable(false)
				.setPositiveButton(R.string.MSG_CONFIRM_OK, onClickListener)
				.setNegativeButton(R.string.MSG_CONFIRM_CANCEL, null).create().show();
	}

	/**
	 * Show dialog with list.
	 */
	public static void showListDialog(Context context, String title, final ArrayList items,
			DialogInterface.OnClickListener cancelListerner,
			DialogInterface.OnClickListener confirmListener) {
		DeviceAdapter adapter = new DeviceAdapter(context, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.transparentDialog));

		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}

		builder.setNegativeButton(R.string.MSG_BTN_CANCEL, cancelListerner);

		// The adapter supplies the rows, and confirmListener receives the tapped row's position as
		// its which argument.
		builder.setAdapter(adapter, confirmListener).create().show();
	}

	/**
	 * Show dialog with list.
	 */
	public static void showItemsDialog(Context context, String title, final String[] items,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.transparentDialog));

		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}

		// The listener receives the index in items of the tapped entry.
		builder.setItems(items, listener).create().show();
	}

	/**
	 * check sdcard is mounted.
	 */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public static boolean isServiceRunning(Context context, Class cls) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Activity.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. The scan compares fully qualified
		// class names and continues past a match.
		List<ActivityManager.RunningServiceInfo> servicesList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningServiceInfo> l = servicesList.iterator();
		while (l.hasNext()) {
			ActivityManager.RunningServiceInfo si = l.next();
			if (si.service.getClassName().equals(cls.getName())) {
				isRunning = true;
			}
		}
		return isRunning;
	}

	public static void vibrate2(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates in a fixed 50-millisecond pulse.
		vibrator.vibrate(50);

	}

	/**
	 * Check whether the activity is top or not. ------------------------------------------------------------------
	 */
	public static boolean isTopActivity(Context context, String checkActivityName) {
		boolean isTop = false;

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the most recent task is returned, so only its top activity is checked.
		// checkActivityName must be a fully qualified class name to match.
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager
				.getRunningTasks(1);

		Iterator<ActivityManager.RunningTaskInfo> iterator = taskInfo.iterator();

		while (iterator.hasNext()) {
			ActivityManager.RunningTaskInfo rt = iterator.next();
			String topName = rt.topActivity.getClassName();

			if (topName.equals(checkActivityName)) {
				isTop = true;
				break;
			}
		}
		return isTop;
	}
}
