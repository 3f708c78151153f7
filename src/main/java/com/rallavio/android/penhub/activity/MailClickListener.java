/*
 * Click handler that puts mailto: in front of the address in VIEW_ABOUT_MAIL_ADDRESS and starts an
 * ACTION_SENDTO intent, which only apps handling mailto URIs receive.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rallavio.android.R;

/**
 * Opens a mail app with a new mail to DOTnote.
 */
final class MailClickListener implements View.OnClickListener {
    final AboutActivity activity;

    MailClickListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + this.activity.getString(R.string.VIEW_ABOUT_MAIL_ADDRESS))));
    }
}
