package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

/**
 * 대화상자 버튼 선택 시 대기 중인 작업이 있으면 실행하는 리스너입니다.
 */
final class DialogRunnableListener implements DialogInterface.OnClickListener {
    final DOTnotePreferenceActivity activity;

    DialogRunnableListener(DOTnotePreferenceActivity a) {
        activity = a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // pendingAction is read when the button is pressed, not when the dialog is built; if it is
        // null, nothing runs.
        if (activity.pendingAction != null) {
            activity.pendingAction.run();
        }
    }
}
