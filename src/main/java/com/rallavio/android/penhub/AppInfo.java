/*
 * Static app and device details that stay "unknown" until CrashReporter.install fills them in.
 */
package com.rallavio.android.penhub;

public final class AppInfo
{
  public static String versionName = "unknown";
  public static String packageName = "unknown";
  public static String deviceModel = "unknown";
  public static String osVersion = "unknown";
}
