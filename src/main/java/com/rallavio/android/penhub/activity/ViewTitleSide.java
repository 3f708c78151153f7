package com.rallavio.android.penhub.activity;

/**
 * Which side of the title a view element sits on.
 */
public enum ViewTitleSide {
  
  /** The title left. */
  TitleLeft,
  /** The title right. */
  TitleRight
}
