/*
 * Implements ConfirmRequester by packing the title and message into a new Bundle and passing it to
 * the activity's requestConfirm.
 */
package com.rallavio.android.penhub.activity;

import android.os.Bundle;

/**
 * 확인 요청의 제목과 메시지를 번들에 담아 액티비티에 전달합니다.
 */
final class ConfirmBundleBridge implements ConfirmRequester {
    final DOTnotePreferenceActivity activity;

    ConfirmBundleBridge(DOTnotePreferenceActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void sendConfirm(String title, String message) {
        Bundle args = new Bundle();
        // The receiving side has to read these same two key strings; a null title or message is
        // stored as null.
        args.putString("KEY_REQUEST_CONFIRM_TITLE", title);
        args.putString("KEY_REQUEST_CONFIRM_MESSAGE", message);

        activity.requestConfirm(args);
    }
}
