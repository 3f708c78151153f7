/*
 * Posted when calibration ends: hides the calibration view and the pen tool menu group, shows the
 * stroke view and the menu show control, and displays a long toast.
 */
package com.rallavio.android.penhub.activity;

import android.view.View;
import android.widget.Toast;

final class FinishCalibrationRunnable implements Runnable
{
	final CalibrationController owner;

    FinishCalibrationRunnable(CalibrationController controller)
    {
        owner = controller;
    }

    @Override
    public final void run()
    {
        owner.activity.calView.setVisibility(View.GONE);
        owner.activity.penStrokeView.setVisibility(View.VISIBLE);
        owner.activity.penToolMenuGroup.setVisibility(View.GONE);
        owner.activity.penToolMenuShow.setVisibility(View.VISIBLE);
        Toast.makeText(owner.activity, "Calibration is finished", Toast.LENGTH_LONG).show();
    }
}
