package com.belrolin.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats card number input by inserting a dash before every fourth digit, up to three dashes.
 */
public final class FourDigitCardFormatter {

    private static final int CARD_FORMAT_POS_4 = 4;
    private static final int CARD_FORMAT_POS_8 = 8;
    private static final int CARD_FORMAT_POS_12 = 12;

    private FourDigitCardFormatter() {
    }

    private static String extractNumber(String str) {
        // Remove any of these characters before further processing we don't want to
        // mix and match types.
        if (str.contains(" ")) {
            str = str.replaceAll(" ", "");
        } else if (str.contains("-")) {
            str = str.replace("-", "");
        }

        return str;
    }

    /**
     * Formats a string containing a card number in groups of four digits.
     *
     * @param str the card number, possibly already separated
     * @return String containing the number in groups of four digits
     */
    private static String insertDashesEveryFourDigits(String str) {
        // Extract only the numbers.
        String s = "";
        if (str != null) {
            s = extractNumber(str);
        }

        // Group the digits in fours.
        String res = "";
        for (int i = 0; i < s.length(); i++) {
            // A dash goes before index 4, 8 and 12, so "1234567890123456" becomes
            // "1234-5678-9012-3456". Digits past 16 are appended with no further dashes.
            if (i == CARD_FORMAT_POS_4) {
                res += "-" + s.charAt(i);
            } else if (i == CARD_FORMAT_POS_8) {
                res += "-" + s.charAt(i);
            } else if (i == CARD_FORMAT_POS_12) {
                res += "-" + s.charAt(i);
            } else {
                res += s.charAt(i);
            }
        }
        return res;
    }

    public static void bindCardWatcher(final EditText etCard) {
        etCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String res = insertDashesEveryFourDigits(extractNumber(s.toString()));

                // setText fires afterTextChanged again. Formatted text reformats to itself
                // ("1234-5678" gives "12345678", which gives "1234-5678"), so this check ends the
                // loop.
                if (!s.toString().equals(res)) {
                    etCard.setText(res);
                    // Replacing the text resets the cursor, so it is moved to the end to keep
                    // typing natural. The field's length filter may have cut res, so the end is
                    // read from the field.
                    etCard.setSelection(etCard.getText().length());
                }
            }
        });
    }
}
