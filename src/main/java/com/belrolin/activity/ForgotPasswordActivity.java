/*
 * Asks for an email, checks its format, and sends it to the forgot-password endpoint through
 * RestClient. On success the server's message is shown in a dialog whose OK button ends the screen
 * with RESULT_OK. The back button also finishes with RESULT_OK, so the caller gets the same result
 * code whether or not a reset was requested.
 */
package com.belrolin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.belrolin.R;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.ValidateEditText;
import com.belrolin.util.dialog.CustomAlertDialog;

public class ForgotPasswordActivity extends BaseActivity {

    private EditText etEmail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        init();
    }

    private void init() {
        etEmail=(EditText)findViewById(R.id.etEmail);
        findViewById(R.id.ivToolBarEndImage).setVisibility(View.GONE);
        findViewById(R.id.rlMenu).setVisibility(View.GONE);
        findViewById(R.id.rlBackButton).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btnResetPassword:
                // The request is sent only when the field passes ValidateEditText.checkEmail;
                // otherwise the click does nothing further here.
                if (isValid())
                    forgotPasswordApiHit();
                break;

            case R.id.rlBackButton:
                onBackPressed();
                break;
        }
    }

    private void forgotPasswordApiHit() {
        // The only parameter is the email text as typed, under the key "email".
        CommonParams commonParams = new CommonParams.Builder()
                .add("email",etEmail.getText().toString())
                .build();

        RestClient.getApiInterface().forgotPassword(commonParams .getMap()).enqueue(new ResponseResolver<CommonResponse>(this,true,true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The dialog text comes from the server response, and the screen closes only when
                // OK is pressed, not when the request returns.
                new CustomAlertDialog.Builder(ForgotPasswordActivity.this)
                        .setMessage(commonResponse.getMessage())
                        .setPositiveButton(R.string.text_ok, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick() {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }).show();
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so that leaving this way also reports RESULT_OK to
        // the caller.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private boolean isValid() {
        return ValidateEditText.checkEmail(etEmail);
    }
}
