/*
 * Input filter that rejects any edit to the address field that would leave characters other than
 * uppercase hex digits and colons.
 */
package com.rallavio.android.penhub.activity;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MacAddressInputFilter implements InputFilter {
    final BluetoothSettingActivity activity;

    MacAddressInputFilter(final BluetoothSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {

        String destTxt = new String();
        destTxt += dest.subSequence(0, dstart);
        destTxt += source.subSequence(start, end);
        destTxt += dest.subSequence(dend, dest.length());
        final Matcher matcher = Pattern.compile("^[A-F0-9:]*$").matcher(destTxt);
        if (!matcher.find()) {

            // Returning an empty string drops the edit, so typing "g" or a lowercase "a" changes
            // nothing.
            return "";
        }

        // Null keeps the edit as typed; clearing the whole field passes because the pattern allows
        // zero characters.
        return null;
    }
}
