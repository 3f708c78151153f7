package com.rallavio.android.penhub.data;

/**
 * One undo or redo entry: the kind of edit and the range of stroke indexes it covered.
 */
public final class Stroke
{
  public ActionType type;
  private int startIndex;
  private int endIndex;

  public Stroke(ActionType type, int startIndex, int endIndex)
  {
    this.type = type;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
  }

  public final int getStartIndex()
  {
    return this.startIndex;
  }

  public final int getEndIndex()
  {
    return this.endIndex;
  }
}
