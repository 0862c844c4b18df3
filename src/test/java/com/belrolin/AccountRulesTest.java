/*
 * Drives the sign-up screen through its form checks and through a Facebook sign-up, against the
 * BackendServer that AppTest starts for each test. The first test walks a table of bad and good
 * values field by field. The second follows the Facebook path through the causes screen to the
 * stored account and its session.
 */
package com.belrolin;

import static com.belrolin.AccountJobsTest.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.belrolin.activity.PreferenceActivity;
import com.belrolin.activity.SignUpActivity;
import com.belrolin.database.CommonData;
import com.belrolin.server.BackendServer;
import com.facebook.login.LoginManager;

import org.junit.Test;

/** The rules the account jobs rest on: the form checks and the Facebook sign-up. */
public class AccountRulesTest extends AppTest {

    /** Sign-up checks each field in turn (ValidateEditText), stopping at the first bad one. */
    @Test
    public void signUpChecksEachFieldInTurn() {
        SignUpActivity s = AccountJobsTest.openSignUp();
        int shown = AccountJobsTest.dialogs();
        // Each row holds a field id, a value that must fail, a value that then passes, and the
        // expected error. The bad values sit just past each limit: nine phone digits against ten,
        // five password characters against six, and a confirmation with two digits swapped so that
        // only the match check fails.
        Object[][] steps = {
                {R.id.etFirstName, "  ", "Ann", "Please enter first name"},
                {R.id.etLastName, "", "Lee", "Please enter last name"},
                {R.id.etEmailId, "ann@example", EMAIL, "Please enter a valid email"},
                {R.id.etPhoneNumber, "555987654", "5559876543", "Please enter a phone number of at least 10 digits"},
                {R.id.etAddress, " ", "12 Oak Road", string(R.string.select_address)},
                {R.id.etPassword, "12345", "123456", "Password must be at least 6 characters"},
                {R.id.etConfirmPassword, "123465", "123456", "Passwords do not match"}};
        for (Object[] step : steps) {
            int id = (Integer) step[0];
            type(s, id, (String) step[1]);
            ((TextView) s.findViewById(id)).setError(null);
            click(s, R.id.btnSignUp);
            assertEquals(step[3], String.valueOf(error(s, id)));
            assertNull(shadowOf(s).getNextStartedActivity());
            // Typing the good value before the next row makes the next click stop at the following
            // field.
            type(s, id, (String) step[2]);
        }
        // Every check reports as a field error, so the count of shown dialogs stays the same.
        assertEquals(shown, AccountJobsTest.dialogs());
        click(s, R.id.btnSignUp);
        assertEquals("123456", waitForStart(s, PreferenceActivity.class).getStringExtra("EXTRA_PASSWORD"));
    }

    /** A Facebook sign-up fills the form, drops the passwords and registers verified, without OTP. */
    @Test
    public void facebookSignUpSkipsOtp() {
        LoginManager.signInForTest("fb42", "Ann", "Lee", EMAIL, null);
        SignUpActivity s = AccountJobsTest.openSignUp();
        click(s, R.id.rlFacebook);
        assertEquals(EMAIL, text(s, R.id.etEmailId));
        assertEquals(View.GONE, s.findViewById(R.id.etPassword).getVisibility());
        type(s, R.id.etPhoneNumber, "5559876543");
        type(s, R.id.etAddress, "12 Oak Road");
        click(s, R.id.btnSignUp);
        PreferenceActivity p = follow(waitForStart(s, PreferenceActivity.class));
        click(p, R.id.cbTermsAndPolicy);
        click(p, R.id.btnSignUp);
        // The causes screen ends itself with a verified-phone flag and starts no further screen.
        waitUntil(p::isFinishing);
        assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("EXTRA_IS_PHONE_VERIFIED", false));
        assertNull(shadowOf(p).getNextStartedActivity());
        BackendServer.Account a = server.account(EMAIL);
        assertTrue(a.verified);
        assertEquals("fb42", a.facebookId);
        // The saved access token must map to the new account in the server's sessions.
        assertEquals(a, server.sessions.get(CommonData.getAccessToken()));
    }
}
