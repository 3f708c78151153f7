/*
 * Posted after the upper-left corner is stored; invalidates the calibration view so it redraws for
 * the new step.
 */
package com.rallavio.android.penhub.activity;

final class RedrawAfterUpperLeftRunnable implements Runnable
{
	final CalibrationController owner;

    RedrawAfterUpperLeftRunnable(CalibrationController controller)
    {
        owner = controller;
    }

    @Override
    public final void run()
    {
        owner.activity.calView.invalidate();
    }
}
