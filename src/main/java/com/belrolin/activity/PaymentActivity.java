/*
 * Shows a payment form for one request, checks the typed amount, submits it, then hands off to a
 * confirmation screen. onCreate binds the views, fills them from the "details" parcelable and
 * hosts a PaymentFragment in the frame container. A tap on the pay button runs validate() and,
 * only if it passes, makePayment(), which posts the amount and opens PaymentReceivedActivity for
 * result. When that screen returns RESULT_OK, this activity also finishes with RESULT_OK, so the
 * outcome reaches whoever started it.
 */
package com.belrolin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.database.CommonData;
import com.belrolin.fragment.PaymentFragment;
import com.belrolin.model.requestdetail.RequestDetailDataObj;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.Util;
import com.belrolin.util.dialog.CustomAlertDialog;

public class PaymentActivity extends BaseActivity {

    private static final int REQUEST_MAKE_PAYMENT = 12432;

    private RequestDetailDataObj request;
    private int mJobId;
    private TextView tvCampaignTitle, tvType, tvRemainingAmount;
    private EditText etAmountToDonate;
    /**
     * Pending amount from the request. It is shown in the remaining-amount label, and for funding
     * type 1 it is the lowest amount validate() accepts.
     */
    private double amountLeft;
    /**
     * Holds the offline alert so that a repeated tap replaces it instead of stacking another
     * dialog.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // init() must run first, because getDataFromIntent() writes into the text views it looks
        // up; otherwise they would still be null.
        init();
        getDataFromIntent();

        final PaymentFragment paymentFragment = new PaymentFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.frame_container, paymentFragment).commit();
    }

    /**
     * Method to get data from previous activity.
     */
    private void getDataFromIntent() {
        // With no "details" extra the labels keep their layout text, and amountLeft and mJobId
        // stay 0; makePayment() then sends 0 as req_id.
        request = getIntent().getParcelableExtra("details");
        if (request != null) {
            amountLeft = request.getPendingAmount();
            mJobId = request.getJobId();
            if (request.getCampaignTitle() != null) {
                tvCampaignTitle.setText(request.getCampaignTitle());
            }

            if (request.getName() != null) {
                tvType.setText(request.getName());
            }

            // Two decimals, so a pending amount of 12.5 shows as the remaining-amount string
            // followed by 12.50.
            tvRemainingAmount.setText(getString(R.string.amountRemainingDollar) + String.format("%.2f", amountLeft));
        }
    }

    /**
     * Find and init views from content layout and set some properties.
     */
    private void init() {
        tvCampaignTitle = findViewById(R.id.tvCampaignTitle);
        tvType = findViewById(R.id.tvType);
        tvRemainingAmount = findViewById(R.id.tvRemainingAmount);
        etAmountToDonate = findViewById(R.id.etAmountToDonate);
        findViewById(R.id.btnMakePayment).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvHeading)).setText(R.string.payment);
    }

    /**
     * Validation form fields.
     *
     * @return The validation result.
     */
    private boolean validate() {
        // Checks run in order (empty, then not a number or zero, then below the pending amount),
        // and the first failure shows its alert. For example "12.50" and ".5" match the pattern,
        // while "0.0" matches but parses to zero and is refused.
        final String amountText = etAmountToDonate.getText().toString().trim();
        // For funding type 1 the parsed entry must be at least amountLeft: with 40.00 pending, 25
        // is refused while 40 or 55 pass.
        boolean valid = false;
        if (amountText.isEmpty()) {
            showAlertDialog(getString(R.string.amount_to_donate));
        } else if (!amountText.matches("\\d+\\.?\\d*|\\.\\d+") || Double.parseDouble(amountText) == 0) {
            // A lone "." or other text that is not a number is not a valid amount either.
            showAlertDialog(getString(R.string.valid_amount_to_donate));
        } else if (request.getFundingType() == 1 && Double.parseDouble(etAmountToDonate.getText().toString()) < amountLeft) {
            showAlertDialog(getString(R.string.amount_cannot_be_less));
        } else {
            valid = true;
        }
        return valid;
    }

    private void showAlertDialog(String msg) {
        new CustomAlertDialog.Builder(PaymentActivity.this).setMessage(msg).setPositiveButton(R.string.text_ok, null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The hosted fragment gets every result first, whatever the request code, before this
        // activity handles its own.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);

        if (fragment instanceof PaymentFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // PaymentReceivedActivity sets RESULT_OK only from its go-home button, so leaving
                // it that way also closes this screen and reports success to the caller.
                case REQUEST_MAKE_PAYMENT:
                    final Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnMakePayment:
                if (validate()) makePayment();
                break;
            case R.id.rlBackButton:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Method to make payment request.
     */
    private void makePayment() {
        // When offline, any alert still showing is dismissed and a fresh one is kept in mDialog;
        // no request is sent.
        if (!Util.isNetworkAvailable(this)) {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();

            mDialog = new CustomAlertDialog.Builder(this)
                    .setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_ok, null)
                    .show();
        } else {
            // The amount is sent as the raw field text, not the parsed number, and req_id is the
            // job id taken from the intent.
            final CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", CommonData.getAccessToken())
                    .add("req_id", mJobId)
                    .add("amount", etAmountToDonate.getText().toString())
                    .build();

            RestClient.getApiInterface().makePayment(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                @Override
                public void success(final CommonResponse commonResponse) {
                    // On success the confirmation screen gets the same job id and is started with
                    // REQUEST_MAKE_PAYMENT, the code onActivityResult waits for.
                    final Intent intentPaymentReceived = new Intent(PaymentActivity.this, PaymentReceivedActivity.class);
                    intentPaymentReceived.putExtra("job_id", mJobId);
                    startActivityForResult(intentPaymentReceived, REQUEST_MAKE_PAYMENT);
                }

                @Override
                public void failure(final APIError error) {

                }
            });
        }
    }
}
