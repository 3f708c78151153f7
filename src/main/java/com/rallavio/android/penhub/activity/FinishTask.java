package com.rallavio.android.penhub.activity;

/**
 * Runnable that only dismisses the given base activity's spinner when it runs. It holds that
 * activity until then.
 */
final class FinishTask implements Runnable
{
    final BaseActivity activity;

    FinishTask(BaseActivity baseactivity)
    {
        super();
        activity = baseactivity;
    }

    public final void run()
    {
        activity.dismissSpinner();
    }
}
