/*
 * Shared holder of pen tip, enabled flag, thickness and width in public fields; getInstance
 * creates it lazily and keeps the first context given.
 */
package com.rallavio.android.penhub;

import android.content.Context;

public final class PenSettings
{
  private static PenSettings instance = null;
  public int penTip = 0;
  public boolean enabled = false;
  public float thickness = 0.0F;
  public short width = 0;
  
  private PenSettings()
  {
  }
  
  private PenSettings(Context context)
  {
    this.context = context;
  }
  
  private Context context = null;
  
  public static PenSettings getInstance(Context context)
  {
    if (instance == null) {
      instance = new PenSettings(context);
    }
    return instance;
  }
}
