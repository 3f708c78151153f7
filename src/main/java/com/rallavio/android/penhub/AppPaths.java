/*
 * Static constants for the app's storage layout, display colors and bitmap format. Every data
 * directory is derived from appDataDir under external storage, and the resource paths build on
 * resourceDir, so changing appDataDir moves all of them.
 */
package com.rallavio.android.penhub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

public final class AppPaths  {
	public static final String bluetoothDir = new StringBuilder(Environment.getExternalStorageDirectory() + "/bluetooth").toString();
	public static final String appDataDir = new StringBuilder(Environment.getExternalStorageDirectory() + "/Android/data/" + "com.rallavio.android.penhub").toString();
    public static final String resourceDir = appDataDir+"/Resource";
    public static final String inboxDir = appDataDir+"/InBox";
    public static final String outboxDir = appDataDir+"/OutBox";
    public static final String backupDir = appDataDir+"/Backup";
    public static final String cacheDir = appDataDir+"/Cache";
    public static final String tempDir = appDataDir+"/Temp";
	public static final String pgcDir = appDataDir+"/pgc";
    public static final String traceDir = appDataDir+"/Trace";
	public static final String sampleAudioPath = resourceDir + "/Audio/sample.wma";
    public static final String overlayImagesDir = resourceDir + "/Overlay/Images";
    public static final String overlayPngPath = resourceDir + "/doc_data/overlay/1582.2.3.29.png";
    public static final String overlayDir = inboxDir + "/Overlay";
    public static final String docDataDir = resourceDir + "/doc_data";
    public static final String forceConfigPath = appDataDir + "/config/force";
    public static final String penlinkerPath = resourceDir +  "/doc_data/unimation/penlinker";

	/**
	 * Spells out the package path literally instead of building on resourceDir, so it matches
	 * overlayImagesDir only while appDataDir keeps that same literal name.
	 */
	public final static String resourceOverlayImagesDir = Environment.getExternalStorageDirectory() + "/Android/data/com.rallavio.android.penhub/Resource/Overlay/Images";

	/**
	 * Each color is parsed once, at class load, into a packed ARGB int.
	 */
	public static final int colorGray 		= Color.parseColor("#747170");
	public static final int colorSilver 	= Color.parseColor("#C0C0C0");
	public static final int colorGreen 		= Color.parseColor("#A3BA94");

	/**
	 * ARGB_8888 stores four bytes per pixel, so a 1000x1000 bitmap takes 4,000,000 bytes.
	 */
	public static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
}
