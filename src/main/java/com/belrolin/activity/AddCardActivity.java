package com.belrolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolin.R;
import com.belrolin.callback.TimeSelected;
import com.belrolin.database.CommonData;
import com.belrolin.fragment.DatePickerFragmentSchedule;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.FourDigitCardFormatter;
import com.belrolin.util.ValidateEditText;
import com.belrolin.util.customview.ProgressDialog;
import com.belrolin.util.dialog.CustomAlertDialog;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * <h1>AddCardActivity</h1>
 * This activity is used to add card .
 * The add card alerts user to add new card
 */

public class AddCardActivity extends BaseActivity implements TimeSelected {
    /**
     * Bounds for the first two digits read as a number, so prefixes 40 through 49 select the Visa
     * branch.
     */
    private static final int VISA_MIN = 40;
    private static final int VISA_MAX = 49;
    /**
     * These limits go into an InputFilter.LengthFilter, so they cap the field's whole text length,
     * not only its digits.
     */
    private static final int DISCOVER_MAX_LENGTH = 19;
    private static final int AMEX_MAX_LENGTH = 18;
    private static final int DEFAULT_MAX_LENGTH = 24;
    private static final int VISA_MAX_LENGTH = 19;
    private static final int MASTER_CARD_MAX_LENGTH = 19;
    private static final int DINER_MAX_LENGTH = 17;
    private static final int JCB_MAX_LENGTH = 19;
    private String cardCvv;
    private String cardExpMonth;
    private String cardExpYear;
    private String cardNumber;
    private EditText etCardCvv;
    private EditText etCardDate;
    private EditText etCardNo;
    private EditText etCardHolderName;
    private CheckBox cbDefault;
    private ImageView ivCardType;
    /**
     * Sent as the "default" request field: 1 while the checkbox is ticked, otherwise 0.
     */
    private int mDefaultCard = 0;
    /**
     * One slot reused by every branch; setFilters replaces all filters on etCardNo, so only the
     * latest length limit applies.
     */
    private InputFilter[] filterArray = new InputFilter[1];

    /**
     * when activity is called first time.
     *
     * @param savedInstanceState if the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in. Otherwise it is null.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        init();
        cbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cbDefault.isChecked()) {
                    mDefaultCard = 1;
                } else {
                    mDefaultCard = 0;
                }
            }
        });
    }

    /**
     * this method is used to initialize view .
     */

    private void init() {
        TextView tvHeading = findViewById(R.id.tvHeading);
        etCardHolderName = findViewById(R.id.etCardName);
        TextView tvScanCard = findViewById(R.id.tvScanCard);
        tvScanCard.setOnClickListener(this);
        Button btnSaveCard = findViewById(R.id.btnSaveCard);
        cbDefault = findViewById(R.id.cbDefault);
        btnSaveCard.setOnClickListener(this);
        etCardDate = findViewById(R.id.etCardDate);
        etCardNo = findViewById(R.id.etCardNo);
        ivCardType = findViewById(R.id.ivCardType);

        etCardCvv = findViewById(R.id.etCardCvv);
        tvHeading.setText(R.string.addNewCard);
        // Registered before the card-type watcher below, so it gets each text change first.
        FourDigitCardFormatter.bindCardWatcher(etCardNo);
        etCardHolderName.requestFocus();
        etCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed so leading spaces don't hide the prefix; the number sent later is read
                // untrimmed.
                cardNumber = etCardNo.getText().toString().trim();
                String firstTwoDigit;
                // A leading 5 alone picks Mastercard and is tested before any two-digit prefix, so
                // "51" or "59" never reaches the checks below.
                if (cardNumber.length() >= 1 && "5".equals(cardNumber.substring(0, 1))) {
                    ivCardType.setImageResource(R.drawable.ic_card_mastercard);
                    filterArray[0] = new InputFilter.LengthFilter(MASTER_CARD_MAX_LENGTH);
                    etCardNo.setFilters(filterArray);

                } else if (cardNumber.length() >= 2) {
                    firstTwoDigit = cardNumber.substring(0, 2);
                    if ("34".equals(firstTwoDigit) || "37".equals(firstTwoDigit)) {
                        ivCardType.setImageResource(R.drawable.ic_card_amex);
                        filterArray[0] = new InputFilter.LengthFilter(AMEX_MAX_LENGTH);
                        etCardNo.setFilters(filterArray);
                    } else if ("60".equals(firstTwoDigit) || "62".equals(firstTwoDigit) || "64".equals(firstTwoDigit) || "65".equals(firstTwoDigit)) {
                        ivCardType.setImageResource(R.drawable.ic_card_discover);
                        filterArray[0] = new InputFilter.LengthFilter(DISCOVER_MAX_LENGTH);
                        etCardNo.setFilters(filterArray);
                    } else if ("35".equals(firstTwoDigit)) {
                        ivCardType.setImageResource(R.drawable.ic_card_jcb);
                        filterArray[0] = new InputFilter.LengthFilter(JCB_MAX_LENGTH);
                        etCardNo.setFilters(filterArray);
                    } else if ("30".equals(firstTwoDigit) || "36".equals(firstTwoDigit) || "38".equals(firstTwoDigit) || "39".equals(firstTwoDigit)) {
                        ivCardType.setImageResource(R.drawable.ic_card_diners);
                        filterArray[0] = new InputFilter.LengthFilter(DINER_MAX_LENGTH);
                        etCardNo.setFilters(filterArray);
                    } else if (Integer.parseInt(firstTwoDigit) >= VISA_MIN && Integer.parseInt(firstTwoDigit) <= VISA_MAX) {
                        ivCardType.setImageResource(R.drawable.ic_card_visa);
                        filterArray[0] = new InputFilter.LengthFilter(VISA_MAX_LENGTH);
                        etCardNo.setFilters(filterArray);
                    } else {
                        ivCardType.setImageResource(R.drawable.ic_card_visa);
                        filterArray[0] = new InputFilter.LengthFilter(DEFAULT_MAX_LENGTH);
                        etCardNo.setFilters(filterArray);
                    }


                } else {
                    ivCardType.setImageResource(R.drawable.ic_card_visa);
                    filterArray[0] = new InputFilter.LengthFilter(DEFAULT_MAX_LENGTH);
                    etCardNo.setFilters(filterArray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * this method is used to get card details .
     */

    private void getCardDetails() {
        cardNumber = etCardNo.getText().toString();
        cardCvv = etCardCvv.getText().toString();
        String dateOnCard = etCardDate.getText().toString();
        // The date is expected as month/year as written by timeItemSelected, for example "7/26"
        // giving month "7" and year "26". An empty date leaves the previous values in place.
        if (!dateOnCard.isEmpty()) {
            String[] dateParts = dateOnCard.split("/");
            cardExpMonth = dateParts[0];
            cardExpYear = dateParts[1];
        }
    }

    /**
     * this method is used know which view is clicked and perform action in response i.e open a new screen, do some operation etc.
     *
     * @param v is the view that was clicked.
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSaveCard:
                getCardDetails();
                // if card details are valid
                if (isValid()) {
                    // The two-digit year is widened by adding 2000, for example "26" becomes 2026.
                    int fullExpYear = Integer.valueOf(cardExpYear)+2000;
                    final Card card = new Card(cardNumber, Integer.valueOf(cardExpMonth), fullExpYear, cardCvv);
                    getStripeToken(card);
                }
                break;
            case R.id.rlBackButton:
                finish();
                break;
            case R.id.etCardDate:
                DatePickerFragmentSchedule datePickerFragmentSchedule = new DatePickerFragmentSchedule();
                datePickerFragmentSchedule.setData(this);
                datePickerFragmentSchedule.show(getSupportFragmentManager(), TAG);
                break;

        }
    }

    /**
     * this method is used to check whether card details are valid or not.
     *
     * @return boolean true if card are valid and false if card are invalid
     */

    private boolean isValid() {
        // Checks run in this order and stop at the first failure, so later fields aren't checked.
        return ValidateEditText.checkCardHolderName(etCardHolderName)
                && ValidateEditText.checkCardNumber(etCardNo)
                && ValidateEditText.checkCardDate(etCardDate)
                && ValidateEditText.checkCvv(etCardCvv);
    }

    /**
     * this method is used to contact stripe and request a token for the specified card
     * @param card account detail of user's card
     */

    private void getStripeToken(Card card) {
        // Shown before the asynchronous token request and dismissed in both callbacks.
        ProgressDialog.showProgressDialog(AddCardActivity.this, getString(R.string.loading));
        Stripe stripe = new Stripe(AddCardActivity.this, "YOUR_STRIPE_PUBLISHABLE_KEY");
        stripe.createToken(
                card,
                new TokenCallback() {
                    public void onSuccess(Token token) {
                        // Send token to your server
                        ProgressDialog.dismissProgressDialog();
                        // Only the token id goes to the server, never the card number or CVV.
                        saveCardApiHit(token.getId());
                    }

                    public void onError(Exception error) {
                        ProgressDialog.dismissProgressDialog();
                        // Show localized error message

                        new CustomAlertDialog.Builder(AddCardActivity.this).setMessage(error.getMessage())
                                .setPositiveButton(R.string.text_ok, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                    }
                                }).show();
                    }
                }
        );
    }

    /**
     * this method is used to save card api hit.
     *
     * @param stripeTokenId is the token id if the card.
     */

    private void saveCardApiHit(String stripeTokenId) {
        CommonParams commonParams = new CommonParams.Builder().add("access_token", CommonData.getAccessToken()).
                add("stripe_token", stripeTokenId).add("default", mDefaultCard).build();
        RestClient.getApiInterface().saveCard(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                            @Override
                            public void success(CommonResponse commonResponse) {
                                new CustomAlertDialog.Builder(AddCardActivity.this).setMessage(commonResponse.getMessage())
                                        .setPositiveButton(R.string.text_ok, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick() {
                                                // The caller gets RESULT_OK only once the user
                                                // dismisses the success message.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }).show();
                            }

                            @Override
                            public void failure(APIError error) {

                            }
                        }

        );
    }

    /**
     * this method is used get the card month and year.
     *
     * @param month card expiray month time.
     * @param year  card expriray year time.
     */

    @Override
    public void timeItemSelected(int month, int year) {
        // The month arrives zero-based, so 6 becomes 7. Single-digit months stay unpadded, for
        // example "7/26".
        int monthFormatted = (month + 1);
        // Keeps the characters after the first two, for example 2026 gives "26".
        String twoDigitYear = String.valueOf(year).substring(2);
        etCardDate.setText(monthFormatted + "/" + twoDigitYear);
        // Clears any error left from an earlier failed date check.
        etCardDate.setError(null);

    }

    /**
     * this method is used to receives the result from a previous call.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
