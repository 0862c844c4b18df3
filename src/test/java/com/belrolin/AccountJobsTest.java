/*
 * Drives the account screens end to end under Robolectric against the test server, checking both
 * what the screens show or start and what the server recorded. The static helpers build each job
 * from typing, clicks and faked activity results. dialogs() counts shown dialogs, so a test can
 * prove a refused form opened no dialog at all. Each test seeds its own accounts before acting.
 */
package com.belrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belrolin.activity.ChangePasswordActivity;
import com.belrolin.activity.ForgotPasswordActivity;
import com.belrolin.activity.HomeActivity;
import com.belrolin.activity.LoginActivity;
import com.belrolin.activity.OtpVerificationActivity;
import com.belrolin.activity.PreferenceActivity;
import com.belrolin.activity.SignUpActivity;
import com.belrolin.activity.SplashActivity;
import com.belrolin.activity.TermsAndPolicyActivity;
import com.belrolin.database.CommonData;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.RestClient;
import com.belrolin.server.BackendServer;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The account jobs, from login and sign-up to change password and logout. */
public class AccountJobsTest extends AppTest {

    /**
     * The account email shared by most tests; sign-up types it with spaces around it to check
     * trimming.
     */
    static final String EMAIL = "ann@example.com";

    /**
     * ShadowDialog counts every dialog shown so far, loaders included, so tests compare counts
     * instead of expecting 0.
     */
    static int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    static String fieldError(Activity activity, int id) {
        CharSequence error = error(activity, id);
        // Converted to a String so assertEquals can match a literal; null means no error is set.
        return error == null ? null : error.toString();
    }

    /** Opens Login, types the email and password and taps Log In. */
    static LoginActivity login(String email, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogIn);
        return login;
    }

    /**
     * Reaches sign-up through Login's link instead of launching it directly, so that navigation is
     * covered too.
     */
    static SignUpActivity openSignUp() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tvSignUp);
        return follow(waitForStart(login, SignUpActivity.class));
    }

    /** Fills the sign-up form (DOB by the picker, address by the place picker, a photo) and returns the intent to the causes. */
    static Intent fillSignUp(SignUpActivity s, File photo) {
        type(s, R.id.etFirstName, "Ann");
        type(s, R.id.etLastName, "Lee");
        // The spaces must be trimmed, because the extras expect EMAIL itself.
        type(s, R.id.etEmailId, " " + EMAIL + " ");
        type(s, R.id.etPhoneNumber, "5559876543");
        type(s, R.id.etPassword, "secret2");
        type(s, R.id.etConfirmPassword, "secret2");
        click(s, R.id.etDateOfBirth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May in the picker's 0-based months, so the extras expect month 05.
        picker.updateDate(1990, 4, 21);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        click(s, R.id.etAddress);
        Intent place = shadowOf(s).getNextStartedActivity();
        // The place picker's answer is faked as a result that carries place_address.
        shadowOf(s).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("place_address", "12 Oak Road, Springfield"));
        click(s, R.id.ivProfileImage);
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // The photo comes back as a file Uri, which ImageChooser copies into the cache.
        shadowOf(s).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click(s, R.id.btnSignUp);
        // Signing up must open the causes screen; the intent returned carries the form's fields.
        return waitForStart(s, PreferenceActivity.class);
    }

    static File photo() throws Exception {
        File file = new File(app().getCacheDir(), "face.png");
        // An 8 by 8 black PNG is enough for the copy and upload byte comparisons.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    static void typeOtp(Activity otp, String code) {
        int[] ids = {R.id.etOtpOne, R.id.etOtpTwo, R.id.etOtpThree, R.id.etOtpFour};
        for (int i = 0; i < 4; i++) {
            // One digit goes in each box; a shorter code leaves the later boxes empty, so "123"
            // leaves the fourth box blank.
            type(otp, ids[i], i < code.length() ? code.substring(i, i + 1) : "");
        }
        click(otp, R.id.btnSubmitOtp);
    }

    static void assertAlert(String message) {
        waitForAlert(message);
        // Tapping OK means the next step starts with no alert open.
        answer(R.id.btnPositive);
    }

    /** Bad email, a verified account, an unverified one. */
    @Test
    public void emailLogin() {
        // Only john's account is verified, so only john reaches Home directly.
        server.addAccount("john", "doe", "john@example.com", "5551234567", "secret1", true);
        server.addAccount("Ann", "Lee", EMAIL, "5559876543", "secret2", false);
        int shown = dialogs();
        // "john@example" has no dot after the @, so Patterns.EMAIL_ADDRESS rejects it and no
        // dialog opens.
        LoginActivity login = login("john@example", "secret1");
        assertEquals("Please enter a valid email", fieldError(login, R.id.etEmail));
        assertEquals(shown, dialogs());
        assertNull(shadowOf(login).getNextStartedActivity());

        login = login("john@example.com", "secret1");
        HomeActivity home = follow(waitForStart(login, HomeActivity.class));
        assertTrue(login.isFinishing());
        // Stored as john doe, shown capitalised.
        assertText("John Doe", home, R.id.tvDrawerUserName);

        login = login(EMAIL, "secret2");
        Intent otp = waitForStart(login, OtpVerificationActivity.class);
        assertEquals("5559876543", otp.getStringExtra("EXTRA_PHONE"));
        // The token handed to the OTP screen must be the server's session for Ann.
        assertEquals(server.account(EMAIL), server.sessions.get(otp.getStringExtra("EXTRA_ACCESS_TOKEN")));
    }

    /** Signed out stays on Login; a registered Facebook profile reaches Home. */
    @Test
    public void facebookLogin() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.rlFacebookLogin);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, server.sessions.size());

        // The account has no password and is linked only by facebookId, so the login must match on
        // that id.
        server.addAccount("Ann", "Lee", EMAIL, "5559876543", null, true).facebookId = "fb42";
        LoginManager.signInForTest("fb42", "Ann", "Lee", EMAIL, null);
        click(login, R.id.rlFacebookLogin);
        HomeActivity home = follow(waitForStart(login, HomeActivity.class));
        assertText("Ann Lee", home, R.id.tvDrawerUserName);
        // The token the app stored must be a live session for Ann on the server.
        assertEquals(server.account(EMAIL), server.sessions.get(CommonData.getAccessToken()));
    }

    /** Empty first name, then the filled form hands every field to PreferenceActivity. */
    @Test
    public void signUpForm() throws Exception {
        SignUpActivity s = openSignUp();
        int shown = dialogs();
        click(s, R.id.btnSignUp);
        assertEquals("Please enter first name", fieldError(s, R.id.etFirstName));
        assertEquals(shown, dialogs());
        assertNull(shadowOf(s).getNextStartedActivity());

        File photo = photo();
        Intent next = fillSignUp(s, photo);
        assertEquals("Ann", next.getStringExtra("EXTRA_FIRST_NAME"));
        assertEquals("Lee", next.getStringExtra("EXTRA_LAST_NAME"));
        assertEquals(EMAIL, next.getStringExtra("EXTRA_KEY_EMAIL"));
        assertEquals("5559876543", next.getStringExtra("EXTRA_PHONE"));
        assertEquals("secret2", next.getStringExtra("EXTRA_PASSWORD"));
        assertEquals("12 Oak Road, Springfield", next.getStringExtra("EXTRA_ADDRESS"));
        assertEquals("1990/05/21", next.getStringExtra("EXTRA_DOB"));
        // An email sign-up carries no Facebook id.
        assertNull(next.getStringExtra("EXTRA_FACEBOOK_ID"));
        // The chosen picture reaches the next screen as an unchanged copy.
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(next.getStringExtra("EXTRA_IMAGE")).toPath())));
    }

    /** Causes from the stand-in, terms alert, register with two causes and the photo, the links. */
    @Test
    public void causesAndRegister() throws Exception {
        File photo = photo();
        PreferenceActivity p = follow(fillSignUp(openSignUp(), photo));
        RecyclerView list = p.findViewById(R.id.rlPreference);
        // The six causes appear in this order, with one check box per row.
        assertEquals(6, list.getAdapter().getItemCount());
        String[] names = {"Education", "Health", "Housing", "Food", "Disaster Relief", "Environment"};
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.cbPreference)).getText().toString());
        }
        click(p, R.id.btnSignUp);
        assertAlert(string(R.string.terms_of_service_alert));
        // With the terms box unticked, signing up only shows an alert and creates no account.
        assertNull(server.account(EMAIL));

        // Row 3 is tapped twice and ends unticked, so only rows 0 and 1 are sent.
        for (int row : new int[] {0, 1, 3, 3}) {
            list.getChildAt(row).findViewById(R.id.cbPreference).performClick();
        }
        click(p, R.id.cbTermsAndPolicy);
        click(p, R.id.btnSignUp);
        Intent otp = waitForStart(p, OtpVerificationActivity.class);
        BackendServer.Account a = server.account(EMAIL);
        // Only the two ticked causes are saved, along with the typed address and an unverified
        // account.
        assertEquals(Arrays.asList("Education", "Health"), a.causeNames);
        assertEquals("12 Oak Road, Springfield", a.address);
        assertFalse(a.verified);
        assertEquals("5559876543", otp.getStringExtra("EXTRA_PHONE"));
        assertEquals(a, server.sessions.get(otp.getStringExtra("EXTRA_ACCESS_TOKEN")));
        // The uploaded picture is fetched back from the server's URL and must match the photo byte
        // for byte.
        try (java.io.InputStream in = new URL(a.imageUrl).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
        }

        click(p, R.id.tvTermsOfService);
        // The link passes the page's title string as the intent's action.
        assertEquals(string(R.string.terms_of_service_txt), waitForStart(p, TermsAndPolicyActivity.class).getAction());
        click(p, R.id.tvPrivacyPolicyTerms);
        assertEquals(string(R.string.privacy_policy_txt), waitForStart(p, TermsAndPolicyActivity.class).getAction());
    }

    /** Short code, wrong code, resend, back, the right code. */
    @Test
    public void otpVerification() {
        server.addAccount("Ann", "Lee", EMAIL, "5559876543", "secret2", false);
        OtpVerificationActivity o = follow(waitForStart(login(EMAIL, "secret2"), OtpVerificationActivity.class));
        assertTrue(text(o, R.id.tvPhoneMsg).contains("5559876543"));
        int shown = dialogs();
        // A three-digit code is refused in the app itself: one more dialog opens, the otp_error
        // alert.
        typeOtp(o, "123");
        assertAlert(string(R.string.otp_error));
        assertEquals(shown + 1, dialogs());

        String old = server.otpFor(EMAIL);
        // Picks a code certain to differ from the current one.
        typeOtp(o, "0000".equals(old) ? "1111" : "0000");
        assertAlert("Invalid verification code");
        click(o, R.id.tvResendOtp);
        // After a resend the boxes are empty and the code saved in old is refused, so resending
        // replaces the code.
        waitUntil(() -> alert() != null && alert().startsWith("A new verification code"));
        answer(R.id.btnPositive);
        assertEquals("", text(o, R.id.etOtpOne));
        typeOtp(o, old);
        assertAlert("Invalid verification code");

        o.onBackPressed();
        waitForAlert(string(R.string.otp_back));
        // Negative on the back alert keeps the screen open.
        answer(R.id.btnNegative);
        assertFalse(o.isFinishing());

        // Kept to check that verifying stores this same token in CommonData.
        String token = o.getIntent().getStringExtra("EXTRA_ACCESS_TOKEN");
        typeOtp(o, server.otpFor(EMAIL));
        waitUntil(o::isFinishing);
        // Success finishes with RESULT_OK and hands the verified flag to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
        assertTrue(shadowOf(o).getResultIntent().getBooleanExtra("EXTRA_IS_PHONE_VERIFIED", false));
        assertTrue(server.account(EMAIL).verified);
        assertEquals(token, CommonData.getAccessToken());
        // Verifying also saves the registration data, with status 1.
        assertEquals(1, CommonData.getRegistrationData().getVerification_status());
        assertEquals("Ann", CommonData.getRegistrationData().getFirst_name());
    }

    /** Bad email, unknown email, known email; Login clears its fields on the result. */
    @Test
    public void forgotPassword() {
        server.addAccount("Ann", "Lee", EMAIL, "5559876543", "secret2", true);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.etEmail, EMAIL);
        click(login, R.id.tvForgotPassword);
        Intent intent = waitForStart(login, ForgotPasswordActivity.class);
        ForgotPasswordActivity f = follow(intent);
        int shown = dialogs();
        // The text has no @, so the field error shows and no dialog opens.
        type(f, R.id.etEmail, "ann.example.com");
        click(f, R.id.btnResetPassword);
        assertEquals("Please enter a valid email", fieldError(f, R.id.etEmail));
        assertEquals(shown, dialogs());

        type(f, R.id.etEmail, "nobody@example.com");
        click(f, R.id.btnResetPassword);
        assertAlert("No account is registered with this email");
        // An unknown email keeps the screen open for another try.
        assertFalse(f.isFinishing());

        type(f, R.id.etEmail, EMAIL);
        click(f, R.id.btnResetPassword);
        assertAlert("A mail with a link to reset your password has been sent to " + EMAIL);
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // The result is handed to Login directly, and Login must then empty its email field.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("", text(login, R.id.etEmail));
    }

    /** Each action loads its own page from the stand-in. */
    @Test
    public void termsAndPrivacy() throws Exception {
        // The expected texts come from seed.json, under the keys "terms" and "privacyPolicy".
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/seed.json"), "UTF-8")).getAsJsonObject();
        String[][] pages = {{string(R.string.terms_of_service_txt), "terms"}, {string(R.string.privacy_policy_txt), "privacyPolicy"}};
        for (String[] page : pages) {
            // The intent's action picks the page and is also shown as the heading.
            Activity t = launch(TermsAndPolicyActivity.class, new Intent(app(), TermsAndPolicyActivity.class).setAction(page[0]));
            String expected = seed.get(page[1]).getAsString();
            // The text arrives from the server later, so the test waits for it.
            waitUntil(() -> expected.equals(text(t, R.id.tvPrivacyPolicyTerms)));
            assertText(page[0], t, R.id.tvHeading);
        }
    }

    /** From My Profile; mismatch and unchanged are refused unsent; a change swaps the login password. */
    @Test
    public void changePassword() {
        // signIn returns the server account, so its password can be read after the change.
        BackendServer.Account a = signIn("john@example.com");
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.rlProfile);
        click(home, R.id.btnChangePass);
        ChangePasswordActivity c = follow(waitForStart(home, ChangePasswordActivity.class));
        int shown = dialogs();
        String[][] refused = {{"secret2", "secret3", "Passwords do not match"}, {"secret1", "secret1", "New password must differ from the old one"}};
        for (String[] r : refused) {
            type(c, R.id.etOldPassword, "secret1");
            type(c, R.id.etNewPassword, r[0]);
            type(c, R.id.etConfirmNewPassword, r[1]);
            click(c, R.id.btnChangePassword);
            // Equal new and confirm texts mean the mismatch rule passed, so the error must be on
            // the new-password field; otherwise it is on the confirmation.
            assertEquals(r[2], fieldError(c, r[0].equals(r[1]) ? R.id.etNewPassword : R.id.etConfirmNewPassword));
        }
        assertEquals(shown, dialogs());

        // The old-password field still holds secret1 from the loop.
        type(c, R.id.etNewPassword, "secret2");
        type(c, R.id.etConfirmNewPassword, "secret2");
        click(c, R.id.btnChangePassword);
        assertAlert("Password changed successfully");
        assertTrue(c.isFinishing());
        assertEquals("secret2", a.password);

        // The server now refuses the old password, and the new one reaches Home.
        LoginActivity login = login("john@example.com", "secret1");
        assertAlert("Invalid password");
        assertNull(shadowOf(login).getNextStartedActivity());
        waitForStart(login("john@example.com", "secret2"), HomeActivity.class);
    }

    /** No keeps the session; Yes goes to Splash, clears the store and ends the token. */
    @Test
    public void logout() throws Exception {
        signIn("john@example.com");
        String token = CommonData.getAccessToken();
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.tvLogout);
        waitForAlert(string(R.string.logout_alert));
        answer(R.id.btnNegative);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(token, CommonData.getAccessToken());
        assertNotNull(server.sessions.get(token));

        click(home, R.id.tvLogout);
        answer(R.id.btnPositive);
        Intent splash = waitForStart(home, SplashActivity.class);
        // CLEAR_TASK must be set so that back cannot return to Home.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertNull(CommonData.getAccessToken());
        assertNull(CommonData.getRegistrationData());
        // The old token now gets status 101, the session-expired code, from the server.
        assertEquals(101, RestClient.getApiInterface().accessToken(new CommonParams.Builder()
                .add("access_token", token).build().getMap()).execute().body().getStatusCode());
    }
}
