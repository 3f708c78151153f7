/*
 * Click handler that reads the link from the string resource VIEW_ABOUT_LINK_URL and starts an
 * ACTION_VIEW intent for it from the held activity.
 */
package com.rallavio.android.penhub.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rallavio.android.R;

/**
 * Opens the DOTnote web page in a browser.
 */
final class LinkClickListener implements View.OnClickListener {
    final AboutActivity activity;

    LinkClickListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.getString(R.string.VIEW_ABOUT_LINK_URL))));
    }
}
