/*
 * Signs a user in with email and password or through Facebook, then routes them to the home screen
 * or to phone verification. Both sign-in paths send the same device and timezone fields to the
 * backend. On success they store the returned access token and registration data through
 * CommonData. Sign-up, forgot-password and OTP screens are started for a result, and
 * onActivityResult acts on their request codes. Every result is also passed to the Facebook
 * callback manager so the SDK login can finish. The isFacebookSignIn flag is shared between the
 * Facebook callback and isValid.
 */
package com.belrolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.belrolin.R;
import com.belrolin.database.CommonData;
import com.belrolin.model.registration.RegistrationDataObj;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.DateTimeUtil;
import com.belrolin.util.Log;
import com.belrolin.util.StringUtil;
import com.belrolin.util.Util;
import com.belrolin.util.ValidateEditText;
import com.belrolin.util.dialog.CustomAlertDialog;
import com.belrolin.util.facebookutil.FacebookManager;
import com.belrolin.util.facebookutil.FacebookResponseHandler;
import com.belrolin.util.facebookutil.SocialUserDetails;

/**
 * This class provides actions performed/handled on Login Screen.
 *
 */

public class LoginActivity extends BaseActivity {

    /**
     * Read only when the login button passes isValid; the raw text, untrimmed, is sent to the
     * backend.
     */
    private EditText etEmail;
    private EditText etPassword;
    /**
     * Created once in init and handed to facebookManager on each Facebook login; onActivityResult
     * must keep feeding it results or the Facebook callbacks never fire.
     */
    private CallbackManager callbackManager;
    private FacebookManager facebookManager;
    /**
     * Filled from the Facebook user details just before facebookLoginApiHit reads it as
     * facebook_id.
     */
    private String facebookId;
    //Whether the user has signed in through Facebook
    private boolean isFacebookSignIn = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // init has to follow setContentView, because it looks up views in that layout.
        init();
    }

    private void init() {
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        callbackManager = CallbackManager.Factory.create();
        facebookManager = new FacebookManager(this);
        // Masks the typed password characters on screen.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvSignUp:
                // Request code 300 is handled in onActivityResult: a verified phone goes home,
                // anything else clears the fields.
                startActivityForResult(new Intent(LoginActivity.this, SignUpActivity.class), 300);
                break;
            case R.id.btnLogIn:
                // No request is sent unless both fields validate; isValid shows nothing itself, so
                // any message comes from ValidateEditText.
                if (isValid()) {
                    loginApiHit();
                }
                break;
            case R.id.tvForgotPassword:
                Intent intentForgotPassword = new Intent(this, ForgotPasswordActivity.class);
                // Request code 301 only clears the email and password fields when it returns
                // RESULT_OK.
                startActivityForResult(intentForgotPassword, 301);
                break;
            case R.id.rlFacebookLogin:
                if (Util.isNetworkAvailable(this)) {
                    // Clears any Facebook session that is already held before the new Facebook
                    // login starts.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    facebookLogin();
                } else {
                    // Without a network the Facebook login is not attempted at all.
                    showAlertDialog(getString(R.string.error_internet_not_connected));
                }
                break;
        }
    }

    private void showAlertDialog(String msg) {
        new CustomAlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.text_ok, null)
                .show();
    }

    //Getting details from facebook.
    private void facebookLogin() {
        // These callbacks run after Facebook's result comes back through onActivityResult and
        // callbackManager.
        facebookManager.getFbUserDetails(callbackManager, new FacebookResponseHandler() {
            @Override
            public void onSuccess(SocialUserDetails fbUserDetails) {
                Log.d(TAG, fbUserDetails.getId());
                // While set, this flag makes isValid return true without checking the fields; the
                // backend login's answer resets it.
                isFacebookSignIn = true;
                facebookId = fbUserDetails.getId();
                facebookLoginApiHit();
            }

            @Override
            public void onCancel(String msg) {
                Log.d(TAG, "Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, "Error");
            }
        });
    }


    //Facebook login API call.
    private void facebookLoginApiHit() {
        // The same device fields as the email login: device_id and device_type are sent as 0 and
        // device_os is the fixed text ANDROID. The device token comes from CommonData and the
        // timezone offset from DateTimeUtil.
        CommonParams commonParams = new CommonParams.Builder()
                .add("facebook_id", facebookId)
                .add("device_token", CommonData.getFCMToken())
                .add("device_id", 0)
                .add("device_os", "ANDROID")
                .add("device_type", 0)
                .add("timezone", DateTimeUtil.getOffset())
                .build();

        RestClient.getApiInterface().facebookLogin(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Registration data is saved before the access token here, the reverse of the
                // email path. Unlike that path, this activity is not finished, so it stays beneath
                // the home screen.
                RegistrationDataObj registrationDataObj = commonResponse.toResponseModel(RegistrationDataObj.class);
                isFacebookSignIn = false;
                CommonData.saveRegistrationData(registrationDataObj);
                CommonData.saveAccessToken(registrationDataObj.getAccess_token());
                Intent intentHome = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intentHome);
            }

            @Override
            public void failure(APIError error) {
                // Resetting the flag on both outcomes means later presses of the login button
                // validate the fields again.
                isFacebookSignIn = false;
            }
        });
    }

    /* Normal login */

    // normal Login API call.
    private void loginApiHit() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("email", etEmail.getText().toString())
                .add("password", etPassword.getText().toString())
                .add("device_token", CommonData.getFCMToken())
                .add("device_id", 0)
                .add("device_os", "ANDROID")
                .add("device_type", 0)
                .add("timezone", DateTimeUtil.getOffset())
                .build();

        RestClient.getApiInterface().login(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                RegistrationDataObj registrationDataObj = commonResponse.toResponseModel(RegistrationDataObj.class);
                // A verification_status of 1 goes straight home. Any other value opens OTP
                // verification with the phone number and access token under request code 200.
                if (registrationDataObj.getVerification_status() == 1) {
                    CommonData.saveAccessToken(registrationDataObj.getAccess_token());
                    CommonData.saveRegistrationData(registrationDataObj);
                    Intent intentHome = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intentHome);
                    // Finishing keeps the login screen out of the back stack behind home.
                    finish();
                } else {
                    Intent intentOtp = new Intent(LoginActivity.this, OtpVerificationActivity.class);
                    intentOtp.putExtra("EXTRA_PHONE", registrationDataObj.getCustomer_phone());
                    intentOtp.putExtra("EXTRA_ACCESS_TOKEN", registrationDataObj.getAccess_token());
                    startActivityForResult(intentOtp, 200);
                }

            }

            @Override
            public void failure(APIError error) {
            }
        });
    }


    //for validating the email and password entered.
    private boolean isValid() {
        // && binds tighter than ||, so this reads as isFacebookSignIn || (checkEmail &&
        // checkPassword). The password is checked only when the email passes.
        return isFacebookSignIn || ValidateEditText.checkEmail(etEmail)
                && ValidateEditText.checkPassword(etPassword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the RESULT_OK check and for every request code, because the Facebook
        // SDK uses its own request codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the fields are kept as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The OTP screen returns RESULT_OK even when the user backs out, with the verified
                // extra set to false, so that case leaves the user here.
                case 200:
                    if (data.getBooleanExtra("EXTRA_IS_PHONE_VERIFIED", false)) {
                        Intent intentHome = new Intent(this, HomeActivity.class);
                        startActivity(intentHome);
                        finish();
                    }
                    break;
                case 301:
                    StringUtil.clearEditText(etEmail, etPassword);
                    break;
                // Sign-up returns the same verified extra as the OTP screen: true goes home, false
                // clears both fields.
                case 300:
                    if (data.getBooleanExtra("EXTRA_IS_PHONE_VERIFIED", false)) {
                        startActivity(new Intent(this, HomeActivity.class));
                        finish();
                    } else {
                        StringUtil.clearEditText(etEmail, etPassword);
                    }
                    break;
            }
        }
    }
}
