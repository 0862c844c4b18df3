/*
 * Confirmation screen after a successful payment, showing the job number and the customer's email.
 * System back is ignored and the back icon is hidden, so the only way out is the go-home button.
 * That button finishes with RESULT_OK, which PaymentActivity uses to close itself.
 */
package com.belrolin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.database.CommonData;

/**
 * When payment is done successfully successful screen appears.
 */
public class PaymentReceivedActivity extends BaseActivity {
    private int mJobId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_received);
        // Read before init() because the heading is built from it; a missing extra gives 0.
        mJobId = getIntent().getIntExtra("job_id", 0);
        init();
    }

    private void init(){
        final TextView tvHeading = findViewById(R.id.tvHeading);
        final TextView tvJobDonation = findViewById(R.id.tvJobDonation);
        findViewById(R.id.rlBackButton).setVisibility(View.GONE);
        findViewById(R.id.btnGoHome).setOnClickListener(this);

        tvHeading.setText(getString(R.string.hash) + mJobId);
        // The email comes from the registration data stored in CommonData.
        tvJobDonation.setText(String.format("%s %s", getString(R.string.an_email_containing_receipt_sent), CommonData.getRegistrationData().getCustomer_email()));
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Click listener method.
     * @param v the clicked view
     */
    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnGoHome:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
