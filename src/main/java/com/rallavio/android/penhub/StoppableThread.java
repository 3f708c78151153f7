/*
 * Thread base whose requestStop only sets a volatile flag read by isStopRequested; the thread is
 * not interrupted.
 */
package com.rallavio.android.penhub;

public abstract class StoppableThread
  extends Thread
{
  private volatile boolean stopRequested = false;
  
  public void requestStop()
  {
    this.stopRequested = true;
  }
  
  public final boolean isStopRequested()
  {
    return this.stopRequested;
  }
}
