/*
 * Posted when calibration starts: invalidates the calibration view so it draws the START step,
 * then shows a long toast.
 */
package com.rallavio.android.penhub.activity;

import android.widget.Toast;

final class StartCalibrationRunnable implements Runnable
{
	final CalibrationController owner;

    StartCalibrationRunnable(CalibrationController controller)
    {
        owner = controller;
    }

    @Override
    public final void run()
    {
        owner.activity.calView.invalidate();
        Toast.makeText(owner.activity, "Start calibration.", Toast.LENGTH_LONG).show();
    }
}
