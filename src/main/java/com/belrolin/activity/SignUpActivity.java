/*
 * Collects a new user's details, optionally prefilled from a Facebook login, checks them, and
 * hands them as extras to PreferenceActivity for a result. When that returns OK, the
 * phone-verified flag is copied onto this activity's own intent and returned to its caller, and
 * the screen closes. The address comes from the Places autocomplete picker under request code 100,
 * and isClickable keeps a second picker from opening while one is up. The profile image comes
 * either from ImageChooser or from the downloaded Facebook picture; both store a local path in
 * imagePath and show it through setImage. Pressing back also returns OK, with the flag set to
 * false.
 */
package com.belrolin.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.belrolin.R;
import com.belrolin.util.DateTimeUtil;
import com.belrolin.util.Log;
import com.belrolin.util.StringUtil;
import com.belrolin.util.Util;
import com.belrolin.util.ValidateEditText;
import com.belrolin.util.dialog.CustomAlertDialog;
import com.belrolin.util.dialog.DatePickerFragment;
import com.belrolin.util.facebookutil.FacebookManager;
import com.belrolin.util.facebookutil.FacebookResponseHandler;
import com.belrolin.util.facebookutil.SocialUserDetails;
import com.belrolin.util.imagepicker.ImageChooser;

import java.io.File;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/*********************************************************************************************

 * Sign Up screen for signing up the user of the application
 */
public class SignUpActivity extends BaseActivity implements ImageChooser.OnImageSelectListener {
    /****************************** class variables ***********************************/
    private EditText etPassword, etConfirmPassword, etFirstName, etLastName,
            etEmailId, etPhoneNumber, etDateOfBirth;
    /**
     * Filled only from the place picker's result; isValid requires it to be non-empty.
     */
    private TextView tvAddress;
    private ImageView ivProfileImage;
    /**
     * Local path of the chosen or downloaded picture, sent as EXTRA_IMAGE; null if no image was
     * picked.
     */
    private String imagePath;
    /**
     * The same path as a File, which setImage loads; it must be set before setImage is called.
     */
    private File imageFile;
    private ImageChooser imageChooser;
    /**
     * Null unless a Facebook login succeeded; sent as EXTRA_FACEBOOK_ID either way.
     */
    private String facebookId;
    /**
     * flag to know that the sign up is by facebook
     */
    private boolean isFacebookSignUp = false;
    private FacebookManager facebookManager;
    /**
     * Gets every activity result in onActivityResult so the Facebook login can finish.
     */
    private CallbackManager callbackManager;
    /**
     * True while no place picker is open; cleared before launch and set back when request 100
     * returns.
     */
    private boolean isClickable = true;

    /****************************** activity life cycle methods ***********************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        init();
    }

    /**
     * init the UI fields
     */
    private void init() {
        ivProfileImage = findViewById(R.id.ivProfileImage);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmailId = findViewById(R.id.etEmailId);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        tvAddress = findViewById(R.id.etAddress);
        etDateOfBirth = findViewById(R.id.etDateOfBirth);
        etPassword = findViewById(R.id.etPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        // The activity is passed as the listener, so chosen images come back through loadImage.
        imageChooser = new ImageChooser(new ImageChooser.Builder(this));
        callbackManager = CallbackManager.Factory.create();
        facebookManager = new FacebookManager(this);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivProfileImage:
                imageChooser.selectImage(this);
                break;
            case R.id.etAddress:
                if(isClickable) {
                    Util.hideSoftKeyboard(this);
                    try {
                        // Cleared before launching. onActivityResult sets it back for request code
                        // 100 on OK, cancel or RESULT_ERROR, and so does a picker that can't open.
                        isClickable = false;
                        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                                .build(this);
                        startActivityForResult(intent, 100);
                    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                        isClickable = true;
                    }
                }
                break;
            case R.id.etDateOfBirth:
                setDateOfBirth();
                break;
            case R.id.btnSignUp:

                // On success the fields travel as extras, and request code 123 brings
                // PreferenceActivity's answer back to onActivityResult.
                if (isValid()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_FIRST_NAME", StringUtil.get(etFirstName));
                    bundle.putString("EXTRA_LAST_NAME", StringUtil.get(etLastName));
                    bundle.putString("EXTRA_KEY_EMAIL", StringUtil.get(etEmailId));
                    bundle.putString("EXTRA_PHONE", StringUtil.get(etPhoneNumber));
                    // Read even in Facebook mode, where the password fields are hidden and not
                    // checked.
                    bundle.putString("EXTRA_PASSWORD", StringUtil.get(etPassword));
                    bundle.putString("EXTRA_ADDRESS", StringUtil.get(tvAddress));
                    bundle.putString("EXTRA_DOB", StringUtil.get(etDateOfBirth));
                    bundle.putString("EXTRA_FACEBOOK_ID", facebookId);
                    bundle.putString("EXTRA_IMAGE", imagePath);
                    Intent intent = new Intent(this, PreferenceActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 123);
                }
                break;
            case R.id.rlFacebook:
                if (Util.isNetworkAvailable(this)) {
                    // Any existing session is logged out first, so the details come from a new
                    // login.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    facebookManager.getFbUserDetails(callbackManager, new FacebookResponseHandler() {
                        @Override
                        public void onSuccess(SocialUserDetails fbUserDetails) {
                            Log.d(TAG, fbUserDetails.getId());
                            // Once set it stays true for this screen, and from then on isValid
                            // skips both password checks.
                            isFacebookSignUp = true;
                            String stringFirstName = fbUserDetails.getFirst_name();
                            String stringLastName = fbUserDetails.getLast_name();
                            String stringEmail = fbUserDetails.getEmail();
                            facebookId = fbUserDetails.getId();
                            // Only fields Facebook returned are filled; missing ones keep what the
                            // user typed.
                            if (stringFirstName != null)
                                etFirstName.setText(stringFirstName);
                            if (stringLastName != null)
                                etLastName.setText(stringLastName);
                            if (stringEmail != null)
                                etEmailId.setText(stringEmail);
                            // Hidden because isValid no longer checks them after a Facebook
                            // sign-up.
                            etPassword.setVisibility(View.GONE);
                            etConfirmPassword.setVisibility(View.GONE);
                            Log.d(TAG, "" + fbUserDetails.getPicture());
                            Glide.with(SignUpActivity.this)
                                    .load(fbUserDetails.getPicture())
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            // Saved to internal storage so the Facebook picture
                                            // has a local path like a chosen image. Only success
                                            // is handled; a failed load keeps the previous image.
                                            imagePath = Util.saveToInternalStorage(resource, SignUpActivity.this);
                                            imageFile = new File(imagePath);
                                            setImage();
                                        }
                                    });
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

                } else {
                    showAlertDialog(getString(R.string.error_internet_not_connected));
                }
                break;
            case R.id.tvSignIn:
                onBackPressed();
                break;
        }
    }

    /**
     * Shows a simple alert to user
     *
     * @param msg string to show to user
     */
    private void showAlertDialog(String msg) {
        // The OK button has no listener and only closes the dialog.
        new CustomAlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.text_ok, null)
                .show();
    }

    /**
     * set the selected image into the imageview
     */
    private void setImage() {
        // Shows imageFile cropped to a circle, with the disk cache on for both source and result.
        Log.d(TAG, imageFile + " file");
        Glide.with(this)
                .load(imageFile)
                .crossFade()
                .bitmapTransform(new CropCircleTransformation(this))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivProfileImage);
    }


    /**
     * Sets the date of birth in the text field
     */
    private void setDateOfBirth() {
        long currentTime = System.currentTimeMillis();
        // The picker gets the current time; the chosen date is written to the field as yyyy/MM/dd.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(currentTime,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Show selected date
                        etDateOfBirth.setText(DateTimeUtil.getRequestDate(year, month, day, "yyyy/MM/dd"));
                    }
                });
        newFragment.show(getSupportFragmentManager(), getString(R.string.select_dob_msg));
    }

    /**
     * This method applies the validation on the input fields provided by user
     *
     * @return true is all inputs are valid else false
     */
    private boolean isValid() {
        // Checks run in order and stop at the first that fails. The last term groups as
        // isFacebookSignUp || (checkPassword && comparePassword), so after a Facebook sign-up the
        // passwords are never checked, and otherwise both must pass.
        return ValidateEditText.checkName(etFirstName)
                && ValidateEditText.checkLastName(etLastName)
                && ValidateEditText.checkEmail(etEmailId)
                && ValidateEditText.checkPhoneNumber(etPhoneNumber)
                && ValidateEditText.genericEmpty(tvAddress, getString(R.string.select_address))
                && (isFacebookSignUp || ValidateEditText.checkPassword(etPassword) &&
                ValidateEditText.comparePassword(etPassword, etConfirmPassword));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback and the image chooser get every result before this class handles
        // its own request codes, 100 and 123.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        imageChooser.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Lets the address field open the picker again.
                    isClickable = true;
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    tvAddress.setText(place.getAddress());
                    break;
                case 123:
                    // Defaults to false when PreferenceActivity sends no flag.
                    boolean isPhoneVerified = data.getBooleanExtra("EXTRA_IS_PHONE_VERIFIED", false);
                    Intent intent = getIntent();
                    // This activity's own launch intent is reused to carry the flag back to its
                    // caller.
                    intent.putExtra("EXTRA_IS_PHONE_VERIFIED", isPhoneVerified);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }else if(resultCode == RESULT_CANCELED){
            // A cancelled picker must also set isClickable back, or the address field could never
            // be used again.
            if(requestCode == 100)
                isClickable = true;
        }else if(resultCode == PlaceAutocomplete.RESULT_ERROR){
            // The picker's error result is handled the same way as a cancel.
            if(requestCode == 100)
                isClickable = true;
        }
    }

    @Override
    public void loadImage(List<ChosenImage> list) {
        // Only the first chosen image is used; an empty list leaves the current image and shows a
        // toast.
        if(list.size() > 0) {
            imageFile = new File(list.get(0).getOriginalPath());
            imagePath = list.get(0).getOriginalPath();
            setImage();
        }else{
            Toast.makeText(this, R.string.image_selection_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void croppedImage(File file) {

    }

    /**
     * super is not called; the caller always gets RESULT_OK, here with the verified flag false.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("EXTRA_IS_PHONE_VERIFIED", false);
        setResult(RESULT_OK, intent);
        finish();
    }
}
