/*
 * Posted after the lower-left corner is stored; invalidates the calibration view so it redraws for
 * the new step.
 */
package com.rallavio.android.penhub.activity;

final class RedrawAfterLowerLeftRunnable implements Runnable
{
	final CalibrationController owner;

    RedrawAfterLowerLeftRunnable(CalibrationController controller)
    {
        owner = controller;
    }

    @Override
    public final void run()
    {
        owner.activity.calView.invalidate();
    }
}
