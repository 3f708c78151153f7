/*
 * Callback reporting how a task ended: onError with the exception, or onFinished.
 */
package com.rallavio.android.penhub;

public abstract interface TaskListener
{
  public abstract void onError(Exception exception);
  
  public abstract void onFinished();
}
