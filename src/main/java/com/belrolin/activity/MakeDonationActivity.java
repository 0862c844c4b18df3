/*
 * Shows one donation request passed in the intent and takes a donation amount for it before
 * opening the payment screen. setData fills the views and computes the amount still needed, which
 * validate later uses as a minimum for funding type 1. A successful payment, request code 12432,
 * is passed back to the caller as RESULT_OK and this screen closes. Going back needs a network
 * connection. When the requestAcceptedHit extra is set, going back also reports RESULT_OK.
 */
package com.belrolin.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.model.requestdetail.RequestDetailDataObj;
import com.belrolin.util.DateTimeUtil;
import com.belrolin.util.Util;
import com.belrolin.util.dialog.CustomAlertDialog;

/**
 * This class provides actions performed/handled on Make Donation Screen.
 *
 */
public class MakeDonationActivity extends BaseActivity {

    /**
     * tvRequestDate is bound to the tvStatus view in init, and it shows the request's local
     * creation time.
     */
    private TextView tvRequestedAmount, tvOrgType, tvRequestType, tvRequestDate,
            tvAmountLeft, tvAmountGained;
    private ProgressBar progressBar;
    private RequestDetailDataObj request;
    private Dialog mDialog;
    private EditText etAmountToDonate;
    /**
     * Taken from the requestAcceptedHit extra; decides whether backing out reports RESULT_OK to
     * the caller.
     */
    private boolean isComingAfterAcceptApi;
    /**
     * Set in setData and never below zero; validate uses it as the minimum donation when the
     * funding type is 1.
     */
    private double amountLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_donation);
        // init must run first, because getRequestDetails calls setData, which writes into the
        // looked-up views.
        init();
        getRequestDetails();

    }

    //for setting request data
    private void setData() {
        // Without a request parcel, the views keep their layout defaults and amountLeft stays 0.
        if (request != null) {
            tvRequestedAmount.setText(
                    getString(R.string.dollar) +
                            request.getModifiedReqAmount());
            tvOrgType.setText(request.getName());
            tvRequestType.setText(request.getReqType());
            tvRequestDate.setText(
                    DateTimeUtil.getLocalDateFromUTC(
                            request.getCreationDatetime(),
                            "MM/dd/yyyy hh:mm aa"));
            tvAmountGained.setText(
                    getString(R.string.dollar) +
                            request.getDonationAmount());
            // The remainder is clamped at zero. For example, requested 100 and donated 40 leaves
            // 60, while donated 120 gives -20, shown as 0.0.
            if (request.getModifiedReqAmount() - request.getDonationAmount()
                    >= 0) {
                amountLeft = request.getModifiedReqAmount() -
                        request.getDonationAmount();
            } else {
                amountLeft = 0.0;
            }
            // Concatenating a double shows at least one decimal, so 60 appears after the dollar
            // sign as 60.0.
            tvAmountLeft.setText(getString(R.string.dollar) + amountLeft);
            // Progress is measured against the modified amount, like the amount left, and the int
            // cast truncates. For example, max 100, donated 25 and requested 200 gives 12.5, shown
            // as 12.
            double progress = progressBar.getMax() *
                    request.getDonationAmount() / request.getModifiedReqAmount();
            progressBar.setProgress((int) progress);
        }
    }

    //fetching intent data.
    private void getRequestDetails() {
        request = getIntent().
                getParcelableExtra("details");
        isComingAfterAcceptApi = getIntent().
                getBooleanExtra("requestAcceptedHit", false);
        setData();
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    //back action events popup alert.
    private void performBackAction() {
        // Offline, back is refused with an alert; any earlier alert is dismissed first so only one
        // is shown.
        if (!Util.isNetworkAvailable(this)) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = new CustomAlertDialog.Builder(this)
                    .setMessage(R.string.error_internet_not_connected)
                    .setPositiveButton(R.string.text_ok, null)
                    .show();
        } else {
            // Only when the screen was opened after the accept call is RESULT_OK returned;
            // otherwise the caller gets the default cancelled result.
            if (isComingAfterAcceptApi) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlBackButton:
                performBackAction();
                break;
            case R.id.btnProceedToPayment:
                if (validate()) {
                    Intent intentPayment = new Intent(this, PaymentActivity.class);
                    // The amount is passed on as the entered text, not as a parsed number.
                    intentPayment.putExtra("extra_amount_donated", etAmountToDonate.getText().toString());
                    intentPayment.putExtra("job_id", request.getJobId());
                    intentPayment.putExtra("details", request);
                    startActivityForResult(intentPayment, 12432);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12432:
                    // A successful payment is relayed to whoever opened this screen, and this
                    // screen closes.
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    break;
            }
        }
    }

    //on clik validations.
    private boolean validate() {
        boolean valid = false;

        // Trimmed so an input of only spaces counts as empty.
        String amountText = etAmountToDonate.getText().toString().trim();
        if (amountText.isEmpty()) {
            showAlertDialog(getString(R.string.amount_to_donate));
        } else if (!amountText.matches("\\d+\\.?\\d*|\\.\\d+") || Double.parseDouble(amountText) == 0) {
            // A lone "." or other text that is not a number is not a valid amount either.
            showAlertDialog(getString(R.string.valid_amount_to_donate));
        } else if (request.getFundingType()==1 && Double.parseDouble(etAmountToDonate.getText().toString()) < amountLeft) {
            showAlertDialog(getString(R.string.amount_cannot_be_less));
        } else {
            valid = true;

        }
        return valid;
    }

    //For alert dialog.
    private void showAlertDialog(String msg) {
        new CustomAlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.text_ok, null)
                .show();
    }

    //initialisations
    private void init() {
        // The back and proceed buttons both route to this activity's onClick.
        findViewById(R.id.rlBackButton).setOnClickListener(this);
        tvAmountLeft = findViewById(R.id.tvAmountLeft);
        tvAmountGained = findViewById(R.id.tvAmountGained);
        tvRequestDate = findViewById(R.id.tvStatus);
        tvRequestedAmount = findViewById(R.id.tvRequestedAmount);
        tvOrgType = findViewById(R.id.tvOrganizationTye);
        tvRequestType = findViewById(R.id.tvRequestType);
        etAmountToDonate = findViewById(R.id.etDonationAmount);
        progressBar = findViewById(R.id.progressBar);
        ((TextView) findViewById(R.id.tvHeading)).setText(R.string.makeDonation);
        findViewById(R.id.btnProceedToPayment).setOnClickListener(this);
    }


}
