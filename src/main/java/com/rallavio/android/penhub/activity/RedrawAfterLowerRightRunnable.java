/*
 * Posted after the lower-right corner is stored; invalidates the calibration view so it redraws
 * for the new step.
 */
package com.rallavio.android.penhub.activity;

final class RedrawAfterLowerRightRunnable implements Runnable
{
	final CalibrationController owner;

    RedrawAfterLowerRightRunnable(CalibrationController controller)
    {
        owner = controller;
    }

    @Override
    public final void run()
    {
        owner.activity.calView.invalidate();
    }
}
