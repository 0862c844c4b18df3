/*
 * Verifies a phone number with a four-digit code typed into four single-field inputs, moving focus
 * between them as digits are typed or deleted. Submitting joins the four fields and sends them
 * with the access token taken from the intent. A success triggers an access-token call that stores
 * the token and registration data. The launching screen then gets RESULT_OK with
 * EXTRA_IS_PHONE_VERIFIED set to true. Backing out also returns RESULT_OK, but with that extra set
 * to false, and a resend clears the fields for new input.
 */
package com.belrolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.database.CommonData;
import com.belrolin.model.registration.RegistrationDataObj;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.Log;
import com.belrolin.util.StringUtil;
import com.belrolin.util.dialog.CustomAlertDialog;

public class OtpVerificationActivity extends BaseActivity {
    /**
     * Its first four children are used by index as the digit fields, in the same order as etOne to
     * etFour.
     */
    private LinearLayout otpContainer;
    /**
     * Both come from the launching intent; accessToken is sent with every call on this screen.
     */
    private String phone, accessToken;
    private EditText etOne, etTwo, etThree, etFour;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        phone = getIntent().getStringExtra("EXTRA_PHONE");
        accessToken = getIntent().getStringExtra("EXTRA_ACCESS_TOKEN");
        init();

    }

    private void init() {
        otpContainer = findViewById(R.id.otpContainer);
        etOne = findViewById(R.id.etOtpOne);
        etTwo = findViewById(R.id.etOtpTwo);
        etThree = findViewById(R.id.etOtpThree);
        etFour = findViewById(R.id.etOtpFour);

        RelativeLayout rlMenu = findViewById(R.id.rlMenu);

        String msg = getString(R.string.enter_verification_code) + phone + getString(R.string.via_sms);
        ((TextView) findViewById(R.id.tvPhoneMsg)).setText(msg);

        // The second call on the same view wins, so the menu ends up hidden and the back button
        // shown.
        rlMenu.setVisibility(View.VISIBLE);
        findViewById(R.id.rlMenu).setVisibility(View.GONE);
        findViewById(R.id.rlBackButton).setVisibility(View.VISIBLE);
        handleOtpContainerFields();
    }

    // Moves focus back on delete in an empty field and forward once a digit is entered.
    private void handleOtpContainerFields() {
        // j is a final copy of the index so the listeners can use it; it picks the previous or
        // next sibling.
        for (int i = 0; i < 4; i++) {
            final EditText editText = (EditText) otpContainer.getChildAt(i);
            final int j = i;
            if (j < 4) {
                editText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        Log.e(TAG, "==" + keyCode);
                        // On a delete in an empty field, focus moves to the previous field; the
                        // first field keeps focus. Returning false lets the delete still be
                        // handled normally.
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                if (editText.getText().toString().isEmpty()) {
                                    if (j != 0) {
                                        otpContainer.getChildAt(j - 1).requestFocus();
                                    }
                                }
                            }
                        }
                        return false;
                    }
                });
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Any non-empty text moves focus to the next field; the last field, index
                        // 3, keeps focus.
                        if (!editText.getText().toString().isEmpty()
                                && j != 3) {
                            otpContainer.getChildAt(j + 1).requestFocus();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmitOtp:
                // An empty field makes the joined length fall short of 4, which shows otp_error
                // instead of calling the backend.
                String otp = etOne.getText().toString() + etTwo.getText().toString() + etThree.getText().toString() + etFour.getText().toString();
                if (otp.length() != 4) {
                    showAlertDialog(getString(R.string.otp_error));
                } else {
                    submitOtpApiHit(otp);
                }
                break;
            case R.id.rlBackButton:
                onBackPressed();
                break;
            case R.id.tvResendOtp:
                resendOtpApiHit();
                break;
        }
    }

    private void showAlertDialog(String msg) {
        new CustomAlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.text_ok, null)
                .show();
    }

    private void submitOtpApiHit(String otp) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", accessToken)
                .add("verification_code", otp)
                .build();
        RestClient.getApiInterface().verifyOtp(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The verify response is not read; a second call fetches the account data that
                // gets stored.
                checkAccessToken();
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    private void resendOtpApiHit() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", accessToken)
                .build();
        RestClient.getApiInterface().resendOTP(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Clears all four fields and returns focus to the first, then shows the server's
                // message.
                StringUtil.clearEditText(etOne, etTwo, etThree, etFour);
                etOne.requestFocus();
                showAlertDialog(commonResponse.getMessage());
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    private void checkAccessToken() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", accessToken)
                .build();
        RestClient.getApiInterface().accessToken(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                RegistrationDataObj registrationDataObj = commonResponse.toResponseModel(RegistrationDataObj.class);
                CommonData.saveAccessToken(registrationDataObj.getAccess_token());
                CommonData.saveRegistrationData(registrationDataObj);
                // The launching intent is reused as the result, so its extras travel back
                // alongside the verified flag.
                Intent intentOtpResult = getIntent();
                intentOtpResult.putExtra("EXTRA_IS_PHONE_VERIFIED", true);
                setResult(RESULT_OK, intentOtpResult);
                finish();
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Yes returns RESULT_OK with the verified flag false, so callers must check the extra
        // rather than the result code; No closes the dialog and stays here.
        new CustomAlertDialog.Builder(this)
                .setMessage(R.string.otp_back)
                .setPositiveButton(R.string.text_yes, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intentBack = getIntent();
                        intentBack.putExtra("EXTRA_IS_PHONE_VERIFIED", false);
                        setResult(RESULT_OK, intentBack);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.text_no), null)
                .show();

    }
}
