/*
 * Reformats the address field on each change so a colon follows every second hex digit up to the
 * tenth, and keeps the cursor beside the edit. The rebuilt text is stored in pendingAddress before
 * setText, so the change event raised by that write equals it and is skipped.
 */
package com.rallavio.android.penhub.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class MacAddressTextWatcher implements TextWatcher {

    final BluetoothSettingActivity activity;

    MacAddressTextWatcher(final BluetoothSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(@SuppressWarnings("unused") final Editable s) {
    }

    @Override
    public final void beforeTextChanged(@SuppressWarnings("unused") final CharSequence s, @SuppressWarnings("unused") final int start, @SuppressWarnings("unused") final int count, @SuppressWarnings("unused") final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        if (!s.toString().equals(this.activity.pendingAddress)) {
            String input = s.toString().replace(":", "");

            int resultStart = start + count;
            // A typed colon is dropped by the rebuild, so the cursor steps back over it.
            if (1 == count && ':' == s.charAt(start)) {
                resultStart--;
            } else if (1 == before && ':' == this.activity.pendingAddress.charAt(start)) {
                final String head = s.subSequence(0, start).toString().replace(":", "");
                input = head.substring(0, head.length() - 1) + input.substring(head.length());
                resultStart--;
            }

            // rebuild the text with a colon after every two hex digits
            this.activity.pendingAddress = "";
            for (int j = 1; j <= input.length(); j++) {
                this.activity.pendingAddress += input.charAt(j - 1);
                if (j % 2 == 0 && j < 12) {
                    // A colon inserted exactly at the cursor pushes the cursor past it: typing "B"
                    // after "A" gives "AB:" with the cursor at 3.
                    if (this.activity.pendingAddress.length() == resultStart) {
                        resultStart++;
                    }
                    this.activity.pendingAddress += ":";
                }
            }
            this.activity.addressEdit.setText(this.activity.pendingAddress);
            this.activity.addressEdit.setSelection(resultStart);

        }
    }
}
