package com.rallavio.android.penhub.activity;

/**
 * Runnable that calls the activity's onReady. If that throws, the exception is printed, shown as a
 * delayed message, and ends the activity, the same handling that DocumentCallback gives a failed
 * load.
 */
final class LoadTask implements Runnable
{
    final StreamingViewerActivity activity;

    LoadTask(StreamingViewerActivity streamingvieweractivity)
    {
        super();
        activity = streamingvieweractivity;
    }

    public final void run()
    {
        try
        {
            activity.onReady();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            activity.showDelayedMessage(exception.getMessage(), 1);
            activity.finish();
        }
    }
}
