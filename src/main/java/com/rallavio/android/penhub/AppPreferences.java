/*
 * Persists app settings in a private SharedPreferences file named after the class, with typed
 * getters and setters for pen style, overlay calibration, access token, streaming, auto-connect
 * and guide options. Each setter stages its values in an editor and calls commit, which writes
 * synchronously, and each getter supplies a default when its key is absent. Calibration is kept as
 * two parallel key sets chosen by modelNum. resetOverlayCalData zeroes both sets, so
 * getOverlayCalData then returns null for either model. getInstance shares one object per process,
 * but the public constructor can still build separate objects over the same file.
 */
package com.rallavio.android.penhub;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.rallavio.android.R;
import com.rallavio.android.penhub.overlay.PenSample;

import java.util.Date;

public final class AppPreferences {
	/**
	 * These are the names of the two Bitmap.Config values, in the exact form that
	 * getImageBitmapConfig passes to valueOf.
	 */
	public static final String[] imageConfigNames = { Bitmap.Config.ARGB_8888.toString(), Bitmap.Config.ARGB_4444.toString() };
	public static final Integer[] penTipLabelIds = { R.string.PREFERENCE_CATEGORY_07_01_01, R.string.PREFERENCE_CATEGORY_07_01_02 };
	private static AppPreferences instance = null;
	private Context context;
	private SharedPreferences preferences;

	public AppPreferences(Context context) {
		this.context = context;
		// Mode 0 is Context.MODE_PRIVATE, and the file name is the simple class name,
		// AppPreferences.
		this.preferences = context.getSharedPreferences(getClass().getSimpleName(), 0);
	}

	/**
	 * The shared instance is created lazily; later calls return it and ignore their context
	 * argument, so the first context passed is the one kept.
	 */
	public static AppPreferences getInstance(Context context) {
		if (instance == null){
			instance = new AppPreferences(context);
		}
		return instance;
	}

	/**
	 * Returns 0 until setAccessToken has stored an expiry time.
	 */
	public final long getAccessTokenExpireTime() {
		return preferences.getLong("ACCESS_TOKEN_EXPIRE_TIME", 0);
	}
	
	/**
	 * Model 0 reads the first key set and model 1 reads the second set; any other value reads no
	 * keys at all.
	 */
	public final PenSample getOverlayCalData(int modelNum) {
		PenSample sample = new PenSample();
		
		if (modelNum == 0) {
			sample.pointA.x = this.preferences.getFloat("LTX", 0);
			sample.pointA.y = this.preferences.getFloat("LTY", 0);
			sample.pointB.x = this.preferences.getFloat("LBX", 0);
			sample.pointB.y = this.preferences.getFloat("LBY", 0);
			sample.pointC.x = this.preferences.getFloat("RTX", 0);
			sample.pointC.y = this.preferences.getFloat("RTY", 0);
			sample.pointD.x = this.preferences.getFloat("RBX", 0);
			sample.pointD.y = this.preferences.getFloat("RBY", 0);
			// Overlay width and height are carried in the sample's status and index fields, stored
			// as ints and narrowed back to short on read.
			sample.status = (short) this.preferences.getInt("OVERLAY_WIDTH", 0);
			sample.index = (short) this.preferences.getInt("OVERLAY_HEIGHT", 0);
		}
		else if (modelNum == 1) {
			sample.pointA.x = this.preferences.getFloat("444", 0);
			sample.pointA.y = this.preferences.getFloat("LS_LTY", 0);
			sample.pointB.x = this.preferences.getFloat("LS_LBX", 0);
			sample.pointB.y = this.preferences.getFloat("LS_LBY", 0);
			sample.pointC.x = this.preferences.getFloat("LS_RTX", 0);
			sample.pointC.y = this.preferences.getFloat("LS_RTY", 0);
			sample.pointD.x = this.preferences.getFloat("LS_RBX", 0);
			sample.pointD.y = this.preferences.getFloat("LS_RBY", 0);
			sample.status = (short) this.preferences.getInt("OVERLAY_LS_WIDTH", 0);
			sample.index = (short) this.preferences.getInt("OVERLAY_LS_HEIGHT", 0);
		}
		// A pointA.x of 0 counts as no calibration, so this returns null before any save, after
		// resetOverlayCalData, and also for a real calibration whose first x is exactly 0.
		if (sample.pointA.x == 0) {
			sample = null;
		} else {
			Log.d("DOTnotePreferences", "#### [601_CAL] succeeded read calData : " + sample.pointA.x + " " + sample.pointA.y);
		}
		return sample;
	}

	/**
	 * Only GUILD_REMOVER is acted on; it is stored under guide_remover, which isGuideRemover reads
	 * with a default of true.
	 */
	public final void setOption(OptionKey key, boolean enabled) {
		if (key == OptionKey.GUILD_REMOVER) {
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putBoolean("guide_remover", enabled);
			editor.commit();
		}
	}
	
	/**
	 * Model 0 writes the first key set and any other value writes the second, so all ten values of
	 * a set go out together in one commit. Exceptions, such as a null sample, are logged and
	 * swallowed.
	 */
	public final void setOverlayCalData(PenSample sample, int modelNum) {
		try {
			SharedPreferences.Editor editor = this.preferences.edit();
			
			if (modelNum == 0) {
				editor.putFloat("LTX", sample.pointA.x);
				editor.putFloat("LTY", sample.pointA.y);
				editor.putFloat("LBX", sample.pointB.x);
				editor.putFloat("LBY", sample.pointB.y);
				editor.putFloat("RTX", sample.pointC.x);
				editor.putFloat("RTY", sample.pointC.y);
				editor.putFloat("RBX", sample.pointD.x);
				editor.putFloat("RBY", sample.pointD.y);
				editor.putInt("OVERLAY_WIDTH", sample.status);
				editor.putInt("OVERLAY_HEIGHT", sample.index);
			}
			else{
				editor.putFloat("444", sample.pointA.x);
				editor.putFloat("LS_LTY", sample.pointA.y);
				editor.putFloat("LS_LBX", sample.pointB.x);
				editor.putFloat("LS_LBY", sample.pointB.y);
				editor.putFloat("LS_RTX", sample.pointC.x);
				editor.putFloat("LS_RTY", sample.pointC.y);
				editor.putFloat("LS_RBX", sample.pointD.x);
				editor.putFloat("LS_RBY", sample.pointD.y);
				editor.putInt("OVERLAY_LS_WIDTH", sample.status);
				editor.putInt("OVERLAY_LS_HEIGHT", sample.index);
			}
			editor.commit();
		} catch (Exception exception) {
			Log.e("DOTnotePreferences", "[601_CAL] Exception@" + "setOverlayCalData()" + exception.getMessage());
			exception.printStackTrace();
		}
	}

	/**
	 * Stores the four pen-style values in one commit. It returns true when no exception occurred
	 * and does not check commit's own result.
	 */
	public final synchronized boolean setPreferredPen(int penTip, int penColor, int penOverlayColor, float thickness) {
		boolean status = false;
		try {
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putInt("PREFERED_PEN_TIP", penTip);
			editor.putInt("PREFERED_PEN_COLOR", penColor);
			editor.putInt("PREFERED_PEN_OVERLAY_COLOR", penOverlayColor);
			editor.putFloat("PREFERED_PEN_THICKNESS", thickness);
			
			editor.commit();
			status = true;
		} catch (Exception exception) {
			exception.printStackTrace();
		}	
		return status;
	}

	public final synchronized boolean setAccessToken(String accessToken) {
		boolean status = false;
		long currTime = new Date().getTime();

		try {
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putString("ACCESS_TOKEN", accessToken);
			// Expiry is the current time in milliseconds plus 3,000,000 ms, which is 50 minutes,
			// so a token saved at t=1,000 ms expires at 3,001,000.
			editor.putLong("ACCESS_TOKEN_EXPIRE_TIME", currTime + 3000000L);
			editor.commit();
			
			status = true;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return status;
	}

	public final synchronized boolean setStreamingAlwaysOnTop(boolean alwaysOnTop) {
		boolean status = false;

		try {
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putBoolean("STREAMING_VIEW_ALWAYS_ON_TOP", alwaysOnTop);
			editor.commit();
			
			status = true;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return status;
	}

	public final String getAccessToken() {
		return this.preferences.getString("ACCESS_TOKEN", "");
	}

	public final void setLastBluetoothAddress(String address) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString("LASTES_BLUETOOTH_ADDRESS", address);
		editor.commit();
	}

	public final void setAutoConnect(boolean autoConnect) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("OPTION_AUTO_CONNECT", autoConnect);
		editor.commit();
	}

	public final Bitmap.Config getImageBitmapConfig() {
		// An absent key gives ARGB_4444, and a stored string that is not a Bitmap.Config name
		// makes valueOf throw IllegalArgumentException.
		return Bitmap.Config.valueOf(this.preferences.getString("IMAGE_FILE_BITMAP_CONFIG", Bitmap.Config.ARGB_4444.toString()));
	}

	public final boolean isAutoStartService() {
		// Absent keys default to true here and in isStreamingAlwaysOnTop, isGuideRemover and
		// isAutoConnect.
		return this.preferences.getBoolean("AUTO_START_SERVICE", true);
	}

	public final boolean isStreamingAlwaysOnTop() {
		return this.preferences.getBoolean("STREAMING_VIEW_ALWAYS_ON_TOP", true);
	}

	/**
	 * When setPreferredPen has never run, this returns tip 0, and getPreferredPenThickness returns
	 * 2.0.
	 */
	public final int getPreferredPenTip() {
		return this.preferences.getInt("PREFERED_PEN_TIP", 0);
	}

	public final int getPreferredPenColor() {
		return preferences.getInt("PREFERED_PEN_COLOR", -16777216);
	}

	public final int getPreferredPenOverlayColor() {
		return preferences.getInt("PREFERED_PEN_OVERLAY_COLOR", -65536);
	}

	public final float getPreferredPenThickness() {
		return preferences.getFloat("PREFERED_PEN_THICKNESS", 2.0f);
	}

	/**
	 * Zeroes both calibration sets in one commit. It returns true unless an exception was thrown.
	 */
	public final boolean resetOverlayCalData() {
		boolean status = false;
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putFloat("LTX", 0.0f);
			editor.putFloat("LTY", 0.0f);
			editor.putFloat("LBX", 0.0f);
			editor.putFloat("LBY", 0.0f);
			editor.putFloat("RTX", 0.0f);
			editor.putFloat("RTY", 0.0f);
			editor.putFloat("RBX", 0.0f);
			editor.putFloat("RBY", 0.0f);
			editor.putInt("OVERLAY_WIDTH", 0);
			editor.putInt("OVERLAY_HEIGHT", 0);
			
			editor.putFloat("444", 0.0f);
			editor.putFloat("LS_LTY", 0.0f);
			editor.putFloat("LS_LBX", 0.0f);
			editor.putFloat("LS_LBY", 0.0f);
			editor.putFloat("LS_RTX", 0.0f);
			editor.putFloat("LS_RTY", 0.0f);
			editor.putFloat("LS_RBX", 0.0f);
			editor.putFloat("LS_RBY", 0.0f);
			editor.putInt("OVERLAY_LS_WIDTH", 0);
			editor.putInt("OVERLAY_LS_HEIGHT", 0);
			editor.commit();
			
			status = true;
		} catch (Exception exception) {
			Log.e("DOTnotePreferences", "[601_CAL] Exception@" + "setOverlayCalData()" + exception.getMessage());
			exception.printStackTrace();
		}
		return status;
	}

	public final boolean isGuideRemover() {
		return preferences.getBoolean("guide_remover", true);          
	}

	public final boolean isAutoConnect() {
		return this.preferences.getBoolean("OPTION_AUTO_CONNECT", true);
	}

	public final String getLastBluetoothAddress() {
		return this.preferences.getString("LASTES_BLUETOOTH_ADDRESS", "00:00:00:00:00:00");     
	}
}
