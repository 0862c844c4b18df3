/*
 * Runs one rule per field, and every check goes through check(), which sets the error only on
 * failure. A field that later passes keeps the earlier error until something clears it. Most rules
 * read the trimmed text; the password rules read the raw text.
 */
package com.belrolin.util;

import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Form checks. Each returns true when the field passes; otherwise it sets the field's error and
 * returns false.
 */
public final class ValidateEditText {

    private static final int MIN_PASSWORD_LENGTH = 6;

    private ValidateEditText() {
    }

    private static boolean check(TextView field, boolean valid, String error) {
        if (!valid) {
            field.setError(error);
        }
        return valid;
    }

    private static String text(TextView field) {
        return field.getText().toString().trim();
    }

    public static boolean checkEmail(EditText field) {
        return check(field, Patterns.EMAIL_ADDRESS.matcher(text(field)).matches(), "Please enter a valid email");
    }

    public static boolean checkPassword(EditText field) {
        // Counts the raw length, spaces included: "  abc  " is 7 and passes.
        return check(field, field.getText().length() >= MIN_PASSWORD_LENGTH,
                "Password must be at least " + MIN_PASSWORD_LENGTH + " characters");
    }

    /**
     * @return true when the confirmation equals the password
     */
    public static boolean comparePassword(EditText password, EditText confirm) {
        // The two texts are compared untrimmed and case-sensitive; a mismatch marks the
        // confirmation field.
        return check(confirm, password.getText().toString().equals(confirm.getText().toString()),
                "Passwords do not match");
    }

    /**
     * @return true when the new password equals the old one, which callers reject
     */
    public static boolean compareOldNewPassword(EditText oldPassword, EditText newPassword) {
        // Unlike the other checks, true here means failure; the error goes on the new-password
        // field when it equals the old one.
        boolean same = oldPassword.getText().toString().equals(newPassword.getText().toString());
        check(newPassword, !same, "New password must differ from the old one");
        return same;
    }

    public static boolean checkName(EditText field) {
        return genericEmpty(field, "Please enter first name");
    }

    public static boolean checkLastName(EditText field) {
        return genericEmpty(field, "Please enter last name");
    }

    public static boolean checkPhoneNumber(EditText field) {
        // The whole text must be digits: "555 123 4567" fails because of its spaces, while
        // "5551234567" passes.
        return check(field, text(field).matches("\\d{10,}"), "Please enter a phone number of at least 10 digits");
    }

    public static boolean genericEmpty(TextView field, String error) {
        return check(field, !text(field).isEmpty(), error);
    }

    public static boolean checkCardHolderName(EditText field) {
        return genericEmpty(field, "Please enter the card holder's name");
    }

    /**
     * 14 to 19 digits; the dashes or spaces of the formatted number are ignored.
     */
    public static boolean checkCardNumber(EditText field) {
        // "4111-1111 1111 1111" becomes 16 digits and passes; 13 or 20 digits fail.
        return check(field, text(field).replaceAll("[\\s-]", "").matches("\\d{14,19}"),
                "Please enter a valid card number");
    }

    /**
     * Month/year as the picker writes it, for example "7/26".
     */
    public static boolean checkCardDate(EditText field) {
        // Only the shape is checked, not the month's range or whether the date has passed.
        return check(field, text(field).matches("\\d{1,2}/\\d{2}"), "Please select the expiry date");
    }

    public static boolean checkCvv(EditText field) {
        return check(field, text(field).matches("\\d{3,4}"), "Please enter a valid CVV");
    }
}
