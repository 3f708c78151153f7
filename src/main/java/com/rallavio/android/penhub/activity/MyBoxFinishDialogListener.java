package com.rallavio.android.penhub.activity;

import android.content.DialogInterface;

/**
 * 마이박스 종료 팝업의 버튼 선택 시 액티비티를 종료하는 리스너입니다.
 */
final class MyBoxFinishDialogListener implements DialogInterface.OnClickListener {
    final MyBoxActivity activity;

    MyBoxFinishDialogListener(MyBoxActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button that reaches this listener closes the activity; which button it was is not
        // checked.
        activity.finish();
    }
}
