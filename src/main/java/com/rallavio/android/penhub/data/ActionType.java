/*
 * Enumerates editing actions: drawing, erasing, restoring, and changing color or thickness.
 */
package com.rallavio.android.penhub.data;

public enum ActionType
{
  ACTION_DRAWING,
  ACTION_ERASING,
  ACTION_RESTORING,
  ACTION_CHNAGE_COLOR,
  ACTION_CHANGE_THICK
}
