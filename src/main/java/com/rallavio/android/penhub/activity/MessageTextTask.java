/*
 * Runnable that hands a message, fixed at construction, to the activity's showProgress when run,
 * so the call can be posted for later.
 */
package com.rallavio.android.penhub.activity;

final class MessageTextTask implements Runnable {

  final BaseActivity activity;

  private final String text;

  MessageTextTask(BaseActivity activity, String message) {

    super();
    this.activity = activity;
    text = message;
  }

  @Override
  public final void run() {
    activity.showProgress(text);
  }

}
