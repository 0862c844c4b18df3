/*
 * Hosts the main screen: drawer menu entries swap fragments into R.id.container, the toolbar's
 * title, logo and end icon change with each entry, and the drawer header shows the stored user's
 * name and profile image. init must run before any click or result handling, because it binds
 * every view field and the fragment manager that setFragment uses. A single HomeFragment instance
 * is reused whenever Home is chosen. Some activity results are forwarded to the fragment in the
 * container. Logout asks the server before clearing local data, and back needs two presses within
 * one second.
 */
package com.belrolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrolin.R;
import com.belrolin.database.CommonData;
import com.belrolin.fragment.ContactUsFragment;
import com.belrolin.fragment.DonationHistoryFragment;
import com.belrolin.fragment.FaqsFragment;
import com.belrolin.fragment.HomeFragment;
import com.belrolin.fragment.MyProfileFragment;
import com.belrolin.fragment.NotificationFragment;
import com.belrolin.fragment.PaymentFragment;
import com.belrolin.fragment.PrivacyPolicyFragment;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;
import com.belrolin.util.StringUtil;
import com.belrolin.util.dialog.CustomAlertDialog;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class HomeActivity extends BaseActivity {

    /**
     * True for one second after a back press; a second press inside that window sends the app to
     * the home screen.
     */
    private boolean onBackPressedClicked = false;
    private TextView tvUserName, tvNotification,tvHome, tvToolbarCentreText;
    private DrawerLayout drawerLayout;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ImageView ivProfileImage, ivFilter, ivAppLogo;
    private RelativeLayout rlClear,rlFilter;
    /**
     * Created once with the activity, so choosing Home again puts this same instance back into the
     * container.
     */
    private HomeFragment homeFragment= new HomeFragment();
    /**
     * Both start at Home, so init marks the Home entry selected and bold; setSelectedTrue updates
     * them on later choices.
     */
    private int selectedMenu = R.id.tvHome ;
    private int selectedMenuText =R.id.tvHome;
    private Typeface fontRegular, fontBold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        init();
        setOnClickListener();
        setDrawerData();

        // Any non-null "handle_notification" extra takes the same path as
        // performNotificationAction: switch to Home and ask it to run its request.
        if (getIntent().getStringExtra("handle_notification") != null) {
            performNotificationFragmentClick();
        }
    }

    private void setOnClickListener() {
        rlFilter.setOnClickListener(this);
        tvNotification.setOnClickListener(this);
    }

    private void setDrawerData() {
        setProfileImage();
        setUserName();
    }

    private void setUserName() {
        // Joins first and last name with a single space before StringUtil.toCamelCase converts the
        // case.
        String fullName = CommonData.getRegistrationData().getFirst_name() + " " + CommonData.getRegistrationData().getLast_name();
        fullName  = StringUtil.toCamelCase(fullName );
        tvUserName.setText(fullName );

    }

    private void setProfileImage() {
        // The image loads only when both the registration data and its URL are present; otherwise
        // the view keeps what the layout gives it.
        if (CommonData.getRegistrationData() != null && CommonData.getRegistrationData().getProfile_image_url() != null) {
            Log.d(TAG,"image not null");
            // Glide caches on disk with the ALL strategy, shows the placeholder while loading, and
            // crops the result to a circle.
            Glide.with(this)
                    .load(CommonData.getRegistrationData().getProfile_image_url())
                    .placeholder(R.drawable.placeholder)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .into(ivProfileImage);
        }
    }

    private void init() {
        tvUserName = findViewById(R.id.tvDrawerUserName);
        tvNotification =(TextView)findViewById(R.id.tvNotification);
        tvHome = (TextView)findViewById(R.id.tvHome);
        ((TextView)findViewById(selectedMenuText)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        findViewById(selectedMenu).setSelected(true);
        ivProfileImage = findViewById(R.id.ivDrawerProfileImage);
        rlClear =(RelativeLayout)findViewById(R.id.rlClear);
        rlFilter= findViewById(R.id.rlFilter);
        ivFilter = (ImageView)findViewById(R.id.ivToolBarEndImage);
        ivAppLogo = (ImageView)findViewById(R.id.ivAppLogo);
        tvToolbarCentreText = (TextView)findViewById(R.id.tvHeading);
        drawerLayout = findViewById(R.id.drawer_layout);
        fragmentManager = getSupportFragmentManager();
        findViewById(R.id.rlMenu).setVisibility(View.VISIBLE);
        ivFilter.setImageResource(R.drawable.filter);
        findViewById(R.id.rlBackButton).setVisibility(View.GONE);
        // Shows HomeFragment at startup; this call hides the app logo, so the next line must stay
        // after it to show the logo again.
        setFragmentHome(homeFragment,R.string.empty);
        ivAppLogo.setVisibility(View.VISIBLE);
        fontRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
    }

    private void setFragmentHome(Fragment fragment, int title) {
        String titleText = getString(title);
        // No back-stack entry is added, so the replaced fragment is discarded rather than kept for
        // a back press.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
        drawerLayout.closeDrawer(Gravity.START);
        tvToolbarCentreText.setText(titleText);
        ivAppLogo.setVisibility(View.GONE);
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){

            case R.id.rlMenu:
                drawerLayout.openDrawer(Gravity.START);
                break;

            // This entry does not go through setSelectedTrue, so the highlighted menu item stays
            // as it was, and the toolbar end icon becomes the edit image.
            case R.id.rlProfile:
                MyProfileFragment myProfileFragment = new MyProfileFragment();
                setFragment(myProfileFragment, R.string.myProfile);
                ivFilter.setVisibility(View.VISIBLE);
                ivFilter.setImageResource(R.drawable.edit);
                break;

            case R.id.tvContactUs:
                setSelectedTrue(v.getId());
                ContactUsFragment contactUsFragment = new ContactUsFragment();
                setFragment(contactUsFragment, R.string.contact_us);
                break;

            case R.id.tvDonationHistory:
                setSelectedTrue(v.getId());
                DonationHistoryFragment historyFragment = new DonationHistoryFragment();
                setFragment(historyFragment, R.string.donation_history);
                break;


            case R.id.tvFaq:
                setSelectedTrue(v.getId());
                FaqsFragment faqsFragment = new FaqsFragment();
                setFragment(faqsFragment, R.string.faq_s);
                break;

            // Home undoes what other entries set: the logo replaces the title, the filter icon
            // returns and rlClear is hidden; setFragment has just made the title visible, so it is
            // hidden again afterwards.
            case R.id.tvHome:
                setSelectedTrue(v.getId());
                setFragment(homeFragment,R.string.empty);
                ivAppLogo.setVisibility(View.VISIBLE);
                tvToolbarCentreText.setVisibility(View.GONE);
                ivFilter.setImageResource(R.drawable.filter);
                ivFilter.setVisibility(View.VISIBLE);
                rlClear.setVisibility(View.GONE);
                drawerLayout.closeDrawer(Gravity.START);
                break;

            // Only opens a confirmation dialog; the network call runs when Yes is pressed, and No
            // does nothing further.
            case R.id.tvLogout:
                showLogoutDialog();
                break;

            case R.id.tvNotification:
                setSelectedTrue(v.getId());
                NotificationFragment notificationFragment = new NotificationFragment();
                setFragment(notificationFragment,R.string.notification_heading);
                break;

            case R.id.tvPayment:
                setSelectedTrue(v.getId());
                PaymentFragment paymentFragment = new PaymentFragment();
                setFragment(paymentFragment, R.string.payment);
                break;

            case R.id.tvPrivacyPolicy:
                setSelectedTrue(v.getId());
                PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();
                setFragment(privacyPolicyFragment, R.string.privacy_policy);
                break;
        }
    }

    private void showLogoutDialog() {
        new CustomAlertDialog.Builder(this).setMessage(R.string.logout_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.text_yes, new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick() {
                        performLogoutAction();
                    }
                }).setNegativeButton(getString(R.string.text_no), new CustomAlertDialog.CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick() {

            }
        }).show();
    }

    public void performLogoutAction() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", CommonData.getAccessToken()).build();

        // Sends the stored access token; local data is cleared only after the server reports
        // success.
        RestClient.getApiInterface().logout(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true,true) {
            @Override
            public void success(CommonResponse commonResponse) {
                CommonData.clearData();
                Intent intentSplash = new Intent(HomeActivity.this, SplashActivity.class);
                // CLEAR_TASK together with NEW_TASK removes this and every other activity of the
                // task before the splash screen starts.
                intentSplash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                HomeActivity.this.startActivity(intentSplash);
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    private void setSelectedTrue(int id) {

        // The two arrays hold the same ids in the same order, so index i of one pairs with index i
        // of the other. Example: R.id.tvFaq matches index 4, which becomes selected and bold while
        // the other seven become unselected and regular. An id not in the list leaves all eight
        // unselected.
        final int selected[]={R.id.tvHome,R.id.tvDonationHistory,R.id.tvNotification,R.id.tvPayment,R.id.tvFaq,R.id.tvPrivacyPolicy,R.id.tvContactUs,R.id.tvLogout};
        final int selectedText[]={R.id.tvHome,R.id.tvDonationHistory,R.id.tvNotification,R.id.tvPayment,R.id.tvFaq,R.id.tvPrivacyPolicy,R.id.tvContactUs,R.id.tvLogout};

        for (int i=0;i<selected.length;i++){
            TextView tvSelected=((TextView)findViewById(selectedText[i]));
            if(selected[i]==id){
                selectedMenu =selected[i];
                selectedMenuText =selectedText[i];
                findViewById(selected[i]).setSelected(true);
                // fontBold and fontRegular are assigned at the end of init, so this loop depends
                // on init having finished.
                tvSelected.setTypeface(fontBold);
            }
            else {
                findViewById(selected[i]).setSelected(false);
                tvSelected.setTypeface(fontRegular);
            }
        }
    }

    private void setFragment(Fragment fragment, int title) {
        String titleText = getString(title);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
        drawerLayout.closeDrawer(Gravity.START);
        tvToolbarCentreText.setText(titleText);
        ivAppLogo.setVisibility(View.GONE);
        // Unlike setFragmentHome, this also makes the title visible, since the Home entry may have
        // hidden it.
        tvToolbarCentreText.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A HomeFragment in the container receives every result, whatever the request or result
        // code; a MyProfileFragment gets one only in the 14011 case below.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment instanceof HomeFragment)
            currentFragment.onActivityResult(requestCode, resultCode, data);

        // The cases below run only for RESULT_OK; case 206 reads data's action, so that result
        // must carry an intent.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case 206:
                    // An action of "1" opens Home; any other action, or none, opens notifications.
                    if("1".equals(data.getAction())){
                        findViewById(R.id.tvHome).performClick();
                    }
                    else {
                        tvNotification.performClick();
                    }
                    break;

                case 14011:
                    // Reloads the drawer name and image from stored data before passing the result
                    // on to the profile screen.
                    setDrawerData();
                    if (currentFragment instanceof MyProfileFragment)
                        currentFragment.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressClicked();
    }
    private void onBackPressClicked() {

        // Sends the user to the device home screen instead of finishing, so this activity stays in
        // its task.
        if (onBackPressedClicked) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else
            Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();

        // Set on every press, including the one that leaves, and cleared 1000 ms later by the
        // posted Runnable. Example: presses at 0 ms and 600 ms leave the app; presses at 0 ms and
        // 1200 ms show the toast twice.
        onBackPressedClicked = true;

        Handler handlerTimer = new Handler();
        handlerTimer.postDelayed(new Runnable() {

            @Override
            public void run() {
                onBackPressedClicked = false;
            }
        }, 1000);
    }

    @Override
    protected void performNotificationAction(Bundle bundle) {
        performNotificationFragmentClick();
    }

    public void performNotificationFragmentClick() {
        // Runs the Home branch of onClick first, then calls performApiHit if the fragment found in
        // the container is a HomeFragment.
        tvHome.performClick();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment instanceof HomeFragment )
            ((HomeFragment)currentFragment).performApiHit();
    }
}
