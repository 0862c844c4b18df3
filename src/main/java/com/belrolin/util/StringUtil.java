/*
 * Static text helpers that capitalise names, clear fields and read a view's trimmed text.
 */
package com.belrolin.util;

import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

/**
 * Small text helpers for views and names.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * "jane DOE" becomes "Jane Doe".
     */
    public static String toCamelCase(String text) {
        StringBuilder builder = new StringBuilder();
        // Trimming first keeps a leading space from giving an empty first word. Runs of spaces
        // collapse to one, a blank text gives "", and text must not be null.
        for (String word : text.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                // Case mapping uses the device's default locale, so the result can differ between
                // languages.
                builder.append(word.substring(0, 1).toUpperCase(Locale.getDefault()))
                        .append(word.substring(1).toLowerCase(Locale.getDefault()));
            }
        }
        return builder.toString();
    }

    public static void clearEditText(EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setText("");
        }
    }

    /**
     * @return the view's text, trimmed
     */
    public static String get(TextView textView) {
        return textView.getText().toString().trim();
    }
}
