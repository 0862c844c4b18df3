/*
 * Lets the signed in user edit the profile saved in CommonData: names, email, phone, date of
 * birth, address, cause preferences and photo. init and setData copy the saved registration data
 * into the fields. Clicks then open a date picker, the place autocomplete screen,
 * PreferenceActivity or the image chooser, and onActivityResult and loadImage store what comes
 * back. Saving turns the preference lists into JSON, validates the fields and sends one multipart
 * update. The returned profile and access token replace the saved ones, and OK on the confirmation
 * dialog closes the screen with RESULT_OK.
 */
package com.belrolin.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.belrolin.R;
import com.belrolin.database.CommonData;
import com.belrolin.model.registration.RegistrationDataObj;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.MultipartParams;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.DateTimeUtil;
import com.belrolin.util.Util;
import com.belrolin.util.ValidateEditText;
import com.belrolin.util.dialog.CustomAlertDialog;
import com.belrolin.util.dialog.DatePickerFragment;
import com.belrolin.util.imagepicker.ImageChooser;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;

/**
 * It Shows edit profile screen for user.
 */
public class EditProfileActivity extends BaseActivity implements ImageChooser.OnImageSelectListener {

    private EditText etFirstName, etLastName,
            etEmail, etPhoneNumber, etDob;
    private TextView tvAddress;
    /**
     * Photo picked on this screen; while it is null no image part is sent.
     */
    private File imageFile;
    private ImageChooser imageChooser;
    private ImageView ivProfileImage;
    private RegistrationDataObj registrationDataObj;
    /**
     * JSON forms of the preference names and ids, rebuilt on each save.
     */
    private JSONArray preferencesJson, preferenceIdsJson;
    /**
     * Lists returned by PreferenceActivity; they stay null until it returns with OK, and until
     * then the saved lists are sent instead.
     */
    private List<String> selectedPreferences, selectedPreferenceIds;
    /**
     * Blocks a second launch of the place picker while one is open.
     */
    private boolean isClickable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        init();
        setData();
    }

    /***
     * Set data from preference to all the data fileds
     */
    private void setData() {
        // The photo is loaded only when a URL is saved, cropped to a circle and cached on disk.
        if (registrationDataObj.getProfile_image_url() != null)
            Glide.with(this)
                    .load(registrationDataObj.getProfile_image_url())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .into(ivProfileImage);
        etFirstName.setText(registrationDataObj.getFirst_name());
        etLastName.setText(registrationDataObj.getLast_name());
        etEmail.setText(registrationDataObj.getCustomer_email());
        // Date of birth is filled only when a saved value exists.
        if (registrationDataObj.getDob() != null)
            etDob.setText(registrationDataObj.getDob());
        tvAddress.setText(registrationDataObj.getAddress());
        etPhoneNumber.setText(registrationDataObj.getCustomer_phone());
    }

    private void init() {
        ivProfileImage = findViewById(R.id.ivProfileImage);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmail = findViewById(R.id.etEmail);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        etDob = findViewById(R.id.etDob);
        tvAddress = findViewById(R.id.tvAddressText);
        // The saved registration data is read here, so setData must run after init.
        registrationDataObj = CommonData.getRegistrationData();
        ((TextView) findViewById(R.id.tvHeading)).setText(R.string.editProfile);
        // Only the address view gets its listener here.
        tvAddress.setOnClickListener(this);
        imageChooser = new ImageChooser(new ImageChooser.Builder(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.etDob:
                setDateOfBirth();
                break;
            case R.id.etCauses:
                // Request code 11011 brings the chosen names and ids back under list and list_id.
                Intent intentPreference = new Intent(this, PreferenceActivity.class);
                intentPreference.putExtra("fromEditProfile", true);
                startActivityForResult(intentPreference, 11011);
                break;
            case R.id.rlBackButton:
                finish();
                break;
            case R.id.btnSave:
                updateProfileData();
                break;
            case R.id.rlChangeImage:
                imageChooser.selectImage(this);
                break;
            case R.id.tvAddressText:
                if (isClickable) {
                    Util.hideSoftKeyboard(EditProfileActivity.this);
                    try {
                        // The flag is cleared before the intent is built and is set back in
                        // onActivityResult, or when the picker can't open.
                        isClickable = false;
                        Intent intentAddress =
                                new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(EditProfileActivity.this);
                        startActivityForResult(intentAddress, 100);
                    } catch (
                            GooglePlayServicesRepairableException
                                    | GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                        isClickable = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    /***
     * Set Date Of Birth
     */
    private void setDateOfBirth() {
        // The picker starts at the current time; the chosen date goes to the field through
        // DateTimeUtil with the pattern yyyy/MM/dd, and DatePicker's monthOfYear counts from 0.
        DatePickerFragment.newInstance(System.currentTimeMillis(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                etDob.setText(DateTimeUtil.getRequestDate(year,
                        monthOfYear, dayOfMonth, "yyyy/MM/dd"));
            }
        }).show(getSupportFragmentManager(), getString(R.string.select_dob_msg));

    }


    /***
     * update profile data after validations
     */
    private void updateProfileData() {
        // Both JSON arrays are rebuilt before validation, so each save attempt sends the current
        // selection.
        convertPreferenceListToJson();
        convertPreferenceIdListToJson();
        if (isValid())
            updateProfileApiHit();
    }

    /***
     * converting preference list to json array
     */
    private void convertPreferenceListToJson() {
        // A new selection wins over the saved list: picking Health and Education gives [Health,
        // Education]. If the preference screen never returned OK, the saved names are resent, and
        // with neither the array stays empty.
        preferencesJson = new JSONArray();
        if (selectedPreferences != null) {
            for (int i = 0; i < selectedPreferences.size(); i++)
                preferencesJson.put(selectedPreferences.get(i));
        } else {
            List<String> savedPreference = registrationDataObj.getRequestCausePref();
            if (savedPreference != null) {
                for (int i = 0; i < savedPreference.size(); i++)
                    preferencesJson.put(savedPreference.get(i));
            }
        }
    }

    /***
     * To hit Edit profile API and update profile
     */
    private void updateProfileApiHit() {
        // Every text field is sent as typed, along with the FCM token, app version and default
        // time zone.
        MultipartParams.Builder builder = new MultipartParams.Builder()
                .add("access_token", CommonData.getAccessToken())
                .add("first_name", etFirstName.getText().toString())
                .add("last_name", etLastName.getText().toString())
                .add("customer_email", etEmail.getText().toString())
                .add("customer_phone", etPhoneNumber.getText().toString())
                .add("device_token", CommonData.getFCMToken())
                .add("device_os", "ANDROID")
                .add("app_version", Util.getAppVersion(this))
                .add("address", tvAddress.getText().toString())
                .add("dob", etDob.getText().toString())
                .add("timezone", TimeZone.getDefault());
        builder.add("preferences", preferencesJson);
        builder.add("req_cause_ids", preferenceIdsJson);
        // The image part is added only when a new photo was chosen.
        if (imageFile != null)
            builder.addFile("image", imageFile);

        RestClient.getApiInterface().updateProfile(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this,
                true,
                true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The server's profile replaces the local copy and the saved one, and its access
                // token replaces the stored token.
                registrationDataObj =
                        commonResponse.toResponseModel(RegistrationDataObj.class);
                CommonData.saveRegistrationData(registrationDataObj);
                CommonData.saveAccessToken(registrationDataObj.getAccess_token());
                // RESULT_OK goes back only after the user taps OK on the server's message.
                new CustomAlertDialog.Builder(EditProfileActivity.this)
                        .setMessage(commonResponse.getMessage())
                        .setPositiveButton(R.string.text_ok, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick() {
                                setResult(RESULT_OK);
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
    public void loadImage(List<ChosenImage> list) {
        // Only the first chosen image is used; its original path becomes the file to upload and is
        // previewed at once.
        imageFile = new File(list.get(0).getOriginalPath());
        setImage();
    }

    /***
     * Validate edit text fields
     *
     * @return true or false
     */
    private boolean isValid() {
        // The && chain checks first name, last name, email, phone and address in that order and
        // stops at the first that fails, so later checks don't run.
        return ValidateEditText.checkName(etFirstName) && ValidateEditText.checkLastName(etLastName)
                && ValidateEditText.checkEmail(etEmail) && ValidateEditText.checkPhoneNumber(etPhoneNumber)
                && ValidateEditText.genericEmpty(tvAddress, getString(R.string.select_address));
    }

    @Override
    public void croppedImage(File file) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the image chooser first, whatever its request code.
        imageChooser.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 100 is the place picker: the flag is restored and the chosen place's
                // address fills the field.
                case 100:
                    isClickable = true;
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    tvAddress.setText(place.getAddress());
                    break;
                case 11011:
                    // Request 11011 is PreferenceActivity; its extras replace the current
                    // selection.
                    Bundle bundle = data.getExtras();
                    selectedPreferences = bundle.getStringArrayList("list");
                    selectedPreferenceIds = bundle.getStringArrayList("list_id");
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled place picker also restores isClickable, so the address can be tapped
            // again.
            if (requestCode == 100) {
                isClickable = true;
            }
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            // place picker reported an error
            if (requestCode == 100) {
                // An error from the place picker restores the flag the same way.
                isClickable = true;
            }
        }

    }

    private void convertPreferenceIdListToJson() {
        // Same rule as for names: new ids win, saved ids are used otherwise, and with neither the
        // array stays empty.
        preferenceIdsJson = new JSONArray();
        if (selectedPreferenceIds != null) {
            for (int i = 0; i < selectedPreferenceIds.size(); i++)
                preferenceIdsJson.put(selectedPreferenceIds.get(i));
        } else {
            List<String> savedPreferenceIds = registrationDataObj.getReqCausePrefIds();

            if (savedPreferenceIds != null) {
                for (int i = 0; i < savedPreferenceIds.size(); i++)
                    preferenceIdsJson.put(savedPreferenceIds.get(i));
            }
        }
    }

    private void setImage() {
        // Shows the newly chosen file as a circular preview in the profile image.
        Glide.with(this)
                .load(imageFile)
                .crossFade()
                .bitmapTransform(new CropCircleTransformation(this))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivProfileImage);
    }
}
