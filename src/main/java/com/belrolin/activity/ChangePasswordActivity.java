package com.belrolin.activity;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.database.CommonData;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.ValidateEditText;
import com.belrolin.util.dialog.CustomAlertDialog;

/**
 * <h1>ChangePasswordActivity</h1>
 * This activity is used the change the user password
 *
 */


public class ChangePasswordActivity extends BaseActivity {
    /**
     * The confirmation field is only compared on the device and never sent to the server.
     */
    private EditText etOldPassword, etNewPassword, etConfirmNewPassword;

    /**
     * When activity is called first time.
     * @param savedInstanceState  If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied in. Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        init();
    }

    /**
     * This method is used know which view is clicked and perform action in response i.e open a new screen, do some operation etc.
     * @param v is the view that was clicked.
     */

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the cases below run.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnChangePassword:
                updatePassword();
                break;
            case R.id.rlBackButton:
                finish();
                break;
        }
    }

    /**
     * This method is used to update password.
     */

    private void updatePassword() {
        // Nothing is sent unless every check in isValid passes.
        if (isValid()) {
            CommonParams.Builder builder = new CommonParams.Builder().add("access_token", CommonData.getAccessToken())
                    .add("old_password", etOldPassword.getText().toString())
                    .add("new_password", etNewPassword.getText().toString());
            RestClient.getApiInterface().changePassword(builder.build().getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    // The screen closes only after the user dismisses the server's message.
                    showAlertBox(commonResponse.getMessage());
                }

                @Override
                public void failure(APIError error) {

                }
            });
        }

    }

    /**
     * This method is used to display message to user.
     * @param message  is the string object .
     */

    private void showAlertBox(String message) {
        new CustomAlertDialog.Builder(this).
                setMessage(message).
                setPositiveButton(R.string.text_ok,
                        new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        }).show();
    }

    /**
     * This method is used to initialize the view.
     */

    private void init() {
        TextView tvHeading = findViewById(R.id.tvHeading);
        etOldPassword = findViewById(R.id.etOldPassword);
        // Masking is applied in code for all three password fields.
        etOldPassword.setTransformationMethod(new PasswordTransformationMethod());
        etNewPassword = findViewById(R.id.etNewPassword);
        etNewPassword.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmNewPassword = findViewById(R.id.etConfirmNewPassword);
        etConfirmNewPassword.setTransformationMethod(new PasswordTransformationMethod());
        findViewById(R.id.ivToolBarEndImage).setVisibility(View.GONE);
        tvHeading.setText(getString(R.string.change));
        tvHeading.setVisibility(View.VISIBLE);
        findViewById(R.id.btnChangePassword).setOnClickListener(this);
        findViewById(R.id.rlBackButton).setOnClickListener(this);
    }

    /**
     * This method is used to check whether the data is valid or not.
     * @return boolean true if data is valid and false if data is invalid
     */

    private boolean isValid() {
        // Checks stop at the first failure. The request goes ahead only when both passwords pass
        // checkPassword, the confirmation matches, and compareOldNewPassword returns false.
        return ValidateEditText.checkPassword(etOldPassword)
                && ValidateEditText.checkPassword(etNewPassword)
                && ValidateEditText.comparePassword(etNewPassword, etConfirmNewPassword)&&!ValidateEditText.compareOldNewPassword(etOldPassword, etNewPassword);
    }
}
