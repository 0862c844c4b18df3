/*
 * Checks each job reached from Home's drawer by tapping through the screens and then reading the
 * BackendServer's records: donation history, notifications, saved and new cards, profile view and
 * edit, FAQ, privacy policy, contact details, the drawer itself and push messages. Each test
 * starts from home(), inherited from MenuTest, and most seed data first with card and donate.
 * Child screens are started with follow, and their results are handed back to Home by hand through
 * receiveResult, which Robolectric does not do on its own. Edits to server lists made from the
 * test thread are wrapped in synchronized (server).
 */
package com.belrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrolin.activity.AddCardActivity;
import com.belrolin.activity.EditProfileActivity;
import com.belrolin.activity.FilterActivity;
import com.belrolin.activity.PreferenceActivity;
import com.belrolin.activity.RequestDetailsActivity;
import com.belrolin.fcm.MyFirebaseMessagingService;
import com.belrolin.fragment.ContactUsFragment;
import com.belrolin.fragment.DonationHistoryFragment;
import com.belrolin.fragment.FaqsFragment;
import com.belrolin.fragment.HomeFragment;
import com.belrolin.fragment.MyProfileFragment;
import com.belrolin.fragment.NotificationFragment;
import com.belrolin.fragment.PaymentFragment;
import com.belrolin.fragment.PrivacyPolicyFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/** The menu jobs, from Home's drawer, against the backend stand-in. */
public class MenuJobsTest extends MenuTest {

    /**
     * JUnit builds a new instance for each test, so this holds the zone that was set before the
     * test, and restoreZone puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Two donations listed with type, job number, date, amount, status; offline tap alerts; View details opens that donation. */
    @Test
    public void donationHistoryListsDonationsAndOpensOne() {
        // UTC makes the rendered time of the donation rows independent of the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        home();
        card("Visa", "4242");
        donate(101, 50);
        donate(104, 20);
        click(home, R.id.tvDonationHistory);
        // Rows are newest first, so row 0 is the second donation, the one to request 104.
        RecyclerView rv = list(home, R.id.rvRequestList, 2);
        View r = row(rv, 0);
        assertEquals("Groceries", text(r, R.id.tvRequestType));
        assertEquals("Request Type (#104)", text(r, R.id.tvRequestTypeLabel));
        assertEquals("03/30/2024 10:00 AM", text(r, R.id.tvDate));
        // The amount shown is not the sum donated here: 20 went to #104, yet the row reads
        // $650.00.
        assertEquals("$650.00", text(r, R.id.tvRequestAmount));
        assertEquals(string(R.string.partial), text(r, R.id.tvStatus));
        r = row(rv, 1);
        assertEquals("Request Type (#101)", text(r, R.id.tvRequestTypeLabel));
        assertEquals("$1200.00", text(r, R.id.tvRequestAmount));
        assertEquals(string(R.string.pending), text(r, R.id.tvStatus));

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection, so the details tap only
        // shows the internet alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(rv, 0).findViewById(R.id.btnViewDetails).performClick();
        assertEquals(string(R.string.error_internet_not_connected), alert());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The alert is dismissed before the next tap so that alert() no longer finds it.
        answer(R.id.btnPositive);
        shadowOf(cm).setActiveNetworkInfo(online);
        row(rv, 0).findViewById(R.id.btnViewDetails).performClick();
        Intent details = waitForStart(home, RequestDetailsActivity.class);
        assertEquals("104", details.getStringExtra("job_id"));
        // donations.get(1) is the second donation made, the one to request 104.
        assertEquals(String.valueOf(server.donations.get(1).id), details.getStringExtra("extra_donation_id"));
        RequestDetailsActivity d = follow(details);
        // The details load after the screen opens; the wait ends when the donated 20 shows as
        // $20.00.
        waitUntil(() -> text(d, R.id.tvDonatedAmount).equals("$20.00"));
        assertText("Groceries", d, R.id.tvRequestType);
    }

    /** Swipes the row right across the list, as a finger does. */
    static void swipe(RecyclerView rv, View row) {
        long t = SystemClock.uptimeMillis();
        // The touches run along the vertical middle of the row.
        float y = row.getTop() + row.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // There are ten moves, 100 ms apart, each 90 px further right. The i = 10 move lands at x
        // = 910 at t + 1000, and the up follows at t + 1100 at the same point.
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10 + i * 90, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 910, y, 0));
        // Idling one second lets the swipe animation finish and the removal callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The stand-in's notifications listed; a tap opens the request; a swipe clears one; Clear all (No, then Yes) empties. */
    @Test
    public void notificationsListClearAndOpen() {
        home();
        card("Visa", "4242");
        // Three donations give three notifications, one for each request.
        donate(101, 10);
        donate(103, 10);
        donate(104, 10);
        click(home, R.id.tvNotification);
        RecyclerView rv = list(home, R.id.rvRequestList, 3);
        for (int i = 0; i < 3; i++) {
            // The rows follow the server's notification list in the same order.
            assertEquals(acc.notifications.get(i).text, text(row(rv, i), R.id.tvNotificationText));
        }
        assertTrue(text(row(rv, 0), R.id.tvNotificationText).contains("Community Food Pantry"));

        // Row 1 matches acc.notifications.get(1), and its request is 103, the second one donated
        // to.
        row(rv, 1).findViewById(R.id.rlNotification).performClick();
        Intent details = waitForStart(home, RequestDetailsActivity.class);
        assertEquals("103", details.getStringExtra("job_id"));
        assertEquals("from_notification", details.getStringExtra("intent_from"));
        assertEquals(String.valueOf(acc.notifications.get(1).id), details.getStringExtra("intent_notification_id_from"));
        RequestDetailsActivity d = follow(details);
        waitUntil(() -> text(d, R.id.tvRequestType).equals("Clothing"));

        // The id is read before the swipe, because the swipe removes that notification from the
        // list.
        int swiped = acc.notifications.get(0).id;
        swipe(rv, row(rv, 0));
        // Both the server's list and the adapter must drop to two, since either one can lag the
        // other.
        waitUntil(() -> acc.notifications.size() == 2 && rv.getAdapter().getItemCount() == 2);
        assertTrue(acc.notifications.stream().noneMatch(n -> n.id == swiped));

        click(home, R.id.rlClear);
        assertEquals(string(R.string.clear_all_alert_msg), alert());
        // No leaves both notifications in place; only Yes clears them.
        answer(R.id.btnNegative);
        assertEquals(2, acc.notifications.size());
        click(home, R.id.rlClear);
        answer(R.id.btnPositive);
        // tvNoDonation also carries the empty-list message on this screen.
        waitUntil(() -> home.findViewById(R.id.tvNoDonation).getVisibility() == View.VISIBLE);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertTrue(acc.notifications.isEmpty());
        assertEquals(string(R.string.notification_list_empty), text(home, R.id.tvNoDonation));
    }

    /** Saved cards with brand and last four; set default (No, then Yes); delete. */
    @Test
    public void savedCardsSetDefaultAndDelete() {
        home();
        card("Visa", "4242");
        card("MasterCard", "4444");
        click(home, R.id.tvPayment);
        RecyclerView rv = list(home, R.id.rvSavedCards, 2);
        View r0 = row(rv, 0), r1 = row(rv, 1);
        assertEquals(R.drawable.ic_card_visa, image(r0, R.id.ivCardBrand));
        assertEquals("XXXX XXXX XXXX 4242", text(r0, R.id.tvCardNumber));
        assertEquals(R.drawable.ic_card_mastercard, image(r1, R.id.ivCardBrand));
        assertEquals("XXXX XXXX XXXX 4444", text(r1, R.id.tvCardNumber));
        // The first card saved is the default, and its row shows no delete control.
        assertTrue(checked(r0) && !checked(r1));
        assertEquals(View.GONE, r0.findViewById(R.id.rlDeleteCard).getVisibility());

        // The tap only asks; after No, the radio button stays unchecked.
        r1.findViewById(R.id.rbDefaultCard).performClick();
        assertEquals(string(R.string.sure_to_set_default_card), alert());
        answer(R.id.btnNegative);
        // Rows are read again through row() after each answer, because the list may have rebound
        // its views.
        assertFalse(checked(row(rv, 1)));
        row(rv, 1).findViewById(R.id.rbDefaultCard).performClick();
        answer(R.id.btnPositive);
        // The server marks the new default and clears the old one; the rows follow once the list
        // reloads.
        waitUntil(() -> acc.cards.get(1).isDefault);
        assertFalse(acc.cards.get(0).isDefault);
        waitUntil(() -> checked(row(rv, 1)) && !checked(row(rv, 0)));

        // Row 0 is no longer the default, so its delete control shows. Deleting it leaves only the
        // 4444 card.
        row(rv, 0).findViewById(R.id.rlDeleteCard).performClick();
        assertEquals(string(R.string.sure_to_delete_card), alert());
        answer(R.id.btnPositive);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("XXXX XXXX XXXX 4444", text(row(rv, 0), R.id.tvCardNumber));
        assertEquals(1, acc.cards.size());
        assertEquals("4444", acc.cards.get(0).last4);
    }

    /** Card type icons and groups, expiry from the picker, missing CVV, the unpaid Stripe error, then saved and listed. */
    @Test
    public void addCardShowsTypeAsksForCvvAndSaves() {
        home();
        click(home, R.id.tvPayment);
        RecyclerView rv = list(home, R.id.rvSavedCards, 0);
        click(home, R.id.tvAddCard);
        Intent add = waitForStart(home, AddCardActivity.class);
        AddCardActivity a = follow(add);
        type(a, R.id.etCardNo, "4242424242424242");
        // The typed digits come back in groups of four joined by dashes, and the Visa icon is
        // chosen from them.
        assertText("4242-4242-4242-4242", a, R.id.etCardNo);
        assertEquals(R.drawable.ic_card_visa, image(a.getWindow().getDecorView(), R.id.ivCardType));
        type(a, R.id.etCardName, "John Doe");
        click(a, R.id.etCardDate);
        // The date picker is a DialogFragment added under the tag "AddCardActivity".
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AddCardActivity");
        picker.getDialog().findViewById(R.id.btnSetDate).performClick();
        // The expected text is "1/" followed by the year modulo 100 as a plain int, so a year
        // ending in 07 gives "1/7".
        assertText("1/" + Calendar.getInstance().get(Calendar.YEAR) % 100, a, R.id.etCardDate);

        click(a, R.id.btnSaveCard);
        // Without a CVV, the save stops at a field error on etCardCvv.
        assertNotNull(error(a, R.id.etCardCvv));
        type(a, R.id.etCardCvv, "123");
        click(a, R.id.btnSaveCard);
        // While Stripe is not approved, the save ends in an error alert and no card reaches the
        // server.
        waitForAlert("Card payments unavailable: no billing service is reachable");
        answer(R.id.btnPositive);
        assertTrue(acc.cards.isEmpty());

        // approveForTest(true) lets the next save through; stopServer withdraws the approval after
        // the test.
        com.stripe.android.Stripe.approveForTest(true);
        click(a, R.id.btnSaveCard);
        waitForAlert("Card saved successfully");
        answer(R.id.btnPositive);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Visa", acc.cards.get(0).brand);
        assertEquals("4242", acc.cards.get(0).last4);
        // The result is handed to Home by hand, after which Home's card list shows the new card.
        shadowOf(home).receiveResult(add, Activity.RESULT_OK, null);
        list(home, R.id.rvSavedCards, 1);
        assertEquals("XXXX XXXX XXXX 4242", text(row(rv, 0), R.id.tvCardNumber));
        assertEquals(R.drawable.ic_card_visa, image(row(rv, 0), R.id.ivCardBrand));
    }

    /** My Profile shows the account; a Facebook account has no change-password button. */
    @Test
    public void myProfileShowsTheAccount() {
        // The lambda adjusts the account before Home opens, here adding two causes together with
        // their ids.
        home("john@example.com", a -> {
            a.causeNames.addAll(Arrays.asList("Education", "Health"));
            a.causeIds.addAll(Arrays.asList("1", "2"));
        });
        click(home, R.id.rlProfile);
        assertText(string(R.string.myProfile), home, R.id.tvHeading);
        assertText("John Doe", home, R.id.tvName);
        assertText("john@example.com", home, R.id.tvEmail);
        // Profile shows the phone as (555) 123-4567 and the birth date as day-month-year. Edit
        // Profile shows the same values as 5551234567 and year/month/day.
        assertText("(555) 123-4567", home, R.id.tvPhoneNumber);
        assertText("21-05-1990", home, R.id.tvDob);
        assertText("1 Test Street, Springfield", home, R.id.tvAddress);
        RecyclerView causes = list(home, R.id.rvPreference, 2);
        assertEquals("Health", text(row(causes, 1), R.id.tvPreference));
        assertEquals(View.GONE, home.findViewById(R.id.tvNoPreference).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnChangePass).getVisibility());

        // A second home() call opens Home for an account with a Facebook id; that account lists no
        // causes.
        home("fb@example.com", a -> a.facebookId = "fb-1");
        click(home, R.id.rlProfile);
        assertEquals(View.GONE, home.findViewById(R.id.btnChangePass).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvNoPreference).getVisibility());
    }

    /** Edit Profile prefilled; bad email refused; name, causes and photo saved; drawer and profile updated. */
    @Test
    public void editProfileSavesNameCausesAndPhoto() throws IOException {
        home();
        click(home, R.id.rlProfile);
        click(home, R.id.rlFilter);
        Intent edit = waitForStart(home, EditProfileActivity.class);
        EditProfileActivity e = follow(edit);
        assertText("John", e, R.id.etFirstName);
        assertText("Doe", e, R.id.etLastName);
        assertText("john@example.com", e, R.id.etEmail);
        assertText("5551234567", e, R.id.etPhoneNumber);
        assertText("1990/05/21", e, R.id.etDob);
        assertText("1 Test Street, Springfield", e, R.id.tvAddressText);

        // "john@" has no domain, so the save stops at a field error.
        type(e, R.id.etEmail, "john@");
        click(e, R.id.btnSave);
        assertNotNull(error(e, R.id.etEmail));
        type(e, R.id.etEmail, "john@example.com");
        type(e, R.id.etFirstName, "Johnny");

        click(e, R.id.etCauses);
        Intent causes = waitForStart(e, PreferenceActivity.class);
        // The flag marks PreferenceActivity as opened from Edit Profile; here btnSignUp ends that
        // screen with a result.
        assertTrue(causes.getBooleanExtra("fromEditProfile", false));
        PreferenceActivity p = follow(causes);
        RecyclerView rv = list(p, R.id.rlPreference, 6);
        // Rows 1 and 3 are toggled; together with the account's starting causes, the result is
        // Health then Food, as checked at the server.
        row(rv, 1).findViewById(R.id.cbPreference).performClick();
        row(rv, 3).findViewById(R.id.cbPreference).performClick();
        click(p, R.id.btnSignUp);
        assertTrue(p.isFinishing());
        shadowOf(e).receiveResult(causes, Activity.RESULT_OK, shadowOf(p).getResultIntent());

        click(e, R.id.rlChangeImage);
        // The image pick is an ACTION_GET_CONTENT intent, which the test answers with a file Uri.
        Intent pick = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(e.getCacheDir(), "face.png");
        // An 8x8 RGB PNG in the cache dir gives the app a real image to read and send on save.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        click(e, R.id.btnSave);
        // The save ends in an alert; its text is not checked, only that OK closes the screen with
        // RESULT_OK.
        waitUntil(() -> alert() != null);
        answer(R.id.btnPositive);
        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals("Johnny", acc.firstName);
        assertEquals(Arrays.asList("Health", "Food"), acc.causeNames);
        assertNotNull(acc.imageUrl);

        // Once Home gets the result, the drawer and the profile show the new name and causes.
        shadowOf(home).receiveResult(edit, Activity.RESULT_OK, null);
        assertText("Johnny Doe", home, R.id.tvDrawerUserName);
        assertText("Johnny Doe", home, R.id.tvName);
        assertEquals("Food", text(row(list(home, R.id.rvPreference, 2), 1), R.id.tvPreference));
    }

    /** The FAQ listed; a pull reloads it. */
    @Test
    public void faqListsAndRefreshes() throws Exception {
        home();
        click(home, R.id.tvFaq);
        RecyclerView rv = list(home, R.id.rvFaq, 4);
        assertEquals("How do I donate to a request?", text(row(rv, 0), R.id.tvQuestion));
        assertEquals("Open Donation History from the menu; every donation you made is listed there.",
                text(row(rv, 3), R.id.tvAnswer));
        JsonObject faq = new JsonObject();
        faq.addProperty("question", "Is it safe?");
        faq.addProperty("answer", "Yes.");
        // Adding to the faq array in server.seed changes what the next FAQ call returns.
        server.seed.getAsJsonArray("faq").add(faq);
        pull(home.findViewById(R.id.swipeContainer));
        assertEquals("Is it safe?", text(row(list(home, R.id.rvFaq, 5), 4), R.id.tvQuestion));
    }

    /** The privacy policy text inside Home. */
    @Test
    public void privacyPolicyShowsInHome() {
        home();
        click(home, R.id.tvPrivacyPolicy);
        // The policy text loads after the fragment shows, so the test waits for it.
        waitUntil(() -> text(home, R.id.tvPrivacyPolicyTerms).startsWith("Privacy Policy"));
        assertTrue(text(home, R.id.tvPrivacyPolicyTerms).contains("We collect your name"));
        assertText(string(R.string.privacy_policy), home, R.id.tvHeading);
    }

    /** Contact details (rows ignored until loaded); each row starts its intent. */
    @Test
    public void contactUsShowsDetailsAndStartsIntents() {
        home();
        // performClick and executePendingTransactions do not idle the looper. The fragment shows
        // before any answer arrives, so the phone tap lands while the rows are still empty and
        // starts nothing.
        home.findViewById(R.id.tvContactUs).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        home.findViewById(R.id.rlPhone).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        waitUntil(() -> text(home, R.id.tvPhone).equals("(555) 123-4567"));
        assertText("help@givingfund.example", home, R.id.tvEmail);
        assertText("120 Main Street, Springfield, IL 62701", home, R.id.tvLocation);
        assertText("www.givingfund.example", home, R.id.tvWebsite);

        click(home, R.id.rlPhone);
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        // The dial Uri puts + before the digits of the shown number.
        assertEquals("tel:+5551234567", i.getDataString());
        click(home, R.id.rlEmail);
        // The email row starts an intent that carries the SENDTO intent in EXTRA_INTENT.
        i = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("mailto", i.getScheme());
        assertEquals("help@givingfund.example", i.getData().getSchemeSpecificPart());
        click(home, R.id.rlLocation);
        i = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The map query carries the shown address as it stands, spaces included.
        assertEquals("geo:0,0?q=120 Main Street, Springfield, IL 62701", i.getDataString());
        click(home, R.id.rlWebsite);
        i = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://www.givingfund.example", i.getDataString());
        // Changing the seeded phone and then reopening Contact Us shows that the details are
        // fetched again each time.
        server.seed.getAsJsonObject("contact").addProperty("phone", "911");
        click(home, R.id.tvContactUs);
        waitUntil(() -> text(home, R.id.tvPhone).equals("911"));
    }

    /** Each drawer item shows its fragment and heading (Contact Us also after Home), the item bold and selected; back once toasts, twice leaves. */
    @Test
    public void drawerItemsAndBack() {
        home();
        // Each row holds a drawer view id, the expected heading, and the fragment class expected
        // in R.id.container. Home appears twice, so selection is checked again after Contact Us
        // and after My Profile.
        Object[][] items = {{R.id.tvDonationHistory, R.string.donation_history, DonationHistoryFragment.class},
                {R.id.tvNotification, R.string.notification_heading, NotificationFragment.class},
                {R.id.tvPayment, R.string.payment, PaymentFragment.class},
                {R.id.tvFaq, R.string.faq_s, FaqsFragment.class},
                {R.id.tvPrivacyPolicy, R.string.privacy_policy, PrivacyPolicyFragment.class},
                {R.id.tvHome, R.string.empty, HomeFragment.class},
                {R.id.tvContactUs, R.string.contact_us, ContactUsFragment.class},
                {R.id.rlProfile, R.string.myProfile, MyProfileFragment.class},
                {R.id.tvHome, R.string.empty, HomeFragment.class}};
        int[] menu = {R.id.tvHome, R.id.tvDonationHistory, R.id.tvNotification, R.id.tvPayment, R.id.tvFaq,
                R.id.tvPrivacyPolicy, R.id.tvContactUs};
        for (Object[] item : items) {
            int id = (Integer) item[0];
            click(home, id);
            // The wait needs the right fragment in the container and no alert or progress dialog
            // showing, so the fragment's load has finished.
            waitUntil(() -> ((Class<?>) item[2]).isInstance(home.getSupportFragmentManager().findFragmentById(R.id.container))
                    && alertDialog() == null && !loading());
            assertText(string((Integer) item[1]), home, R.id.tvHeading);
            // Home hides the heading and shows the logo; every other screen does the reverse.
            assertEquals(id == R.id.tvHome ? View.GONE : View.VISIBLE, home.findViewById(R.id.tvHeading).getVisibility());
            assertEquals(id == R.id.tvHome ? View.VISIBLE : View.GONE, home.findViewById(R.id.ivAppLogo).getVisibility());
            // My Profile is not a menu item; opening it leaves Contact Us, the item chosen just
            // before, selected.
            int chosen = id == R.id.rlProfile ? R.id.tvContactUs : id;
            // The bold typeface is read from the chosen item. Every other menu item must be
            // unselected and must use a different Typeface object.
            Typeface bold = ((TextView) home.findViewById(chosen)).getTypeface();
            for (int other : menu) {
                TextView tv = home.findViewById(other);
                assertEquals(other == chosen, tv.isSelected());
                assertEquals(other == chosen, tv.getTypeface() == bold);
            }
        }
        // After the loop Home is the chosen item, so this reads the family name of the bold font.
        assertEquals("fonts/Lato-Bold.ttf", shadowOf(((TextView) home.findViewById(R.id.tvHome)).getTypeface()).getFontDescription().getFamilyName());

        home.onBackPressed();
        assertEquals(string(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Idling one second lets the first press lapse. The next press then starts nothing again,
        // and only the press right after it starts the launcher.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        Intent launcher = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        // Leaving starts the launcher intent and does not finish Home.
        assertFalse(home.isFinishing());
    }

    /**
     * Any showing dialog that has R.id.tvProgressMessage counts as a loading dialog.
     */
    static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvProgressMessage) != null) return true;
        }
        return false;
    }

    private void push(String action) {
        Map<String, String> data = new HashMap<>();
        data.put("action", action);
        // Builds and creates the messaging service, then hands it a message whose data holds only
        // the action.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        waitUntil(() -> true);
    }

    /** Home paused under a child screen; a push closes the child, whose result Home then gets. */
    private Activity pushInto(Intent child, String action) {
        // Home is paused while the child shows, as it would be under a real child screen.
        ctl.pause();
        Activity a = follow(child);
        push(action);
        assertTrue(a.isFinishing());
        // The child's result code and intent are passed to Home by hand before Home resumes.
        shadowOf(home).receiveResult(child, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        ctl.resume();
        return a;
    }

    /** A push reloads Home's list, and closes FilterActivity and RequestDetailsActivity back to Home. */
    @Test
    public void pushReloadsHomeAndClosesChildScreens() {
        home();
        RecyclerView rv = list(home, R.id.rvRequestList, 10);
        // Locking on server keeps this edit apart from any request the server is answering.
        synchronized (server) {
            // subList(2, 12).clear() drops ten requests, indices 2 to 11, leaving two. The list
            // still shows ten until push "2" reloads it.
            server.requests.subList(2, 12).clear();
        }
        push("2");
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);

        click(home, R.id.rlFilter);
        synchronized (server) {
            server.requests.remove(1);
        }
        // With FilterActivity open, push "2" closes it, and Home reloads to the one remaining
        // request.
        pushInto(waitForStart(home, FilterActivity.class), "2");
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);

        card("Visa", "4242");
        // A single donation gives exactly one notification to tap in each round.
        donate(101, 10);
        for (String action : new String[] {"1", "4"}) {
            click(home, R.id.tvNotification);
            row(list(home, R.id.rvRequestList, 1), 0).findViewById(R.id.rlNotification).performClick();
            Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.container);
            pushInto(waitForStart(home, RequestDetailsActivity.class), action);
            // Action "1" returns Home to HomeFragment with Home selected; "4" returns it to
            // NotificationFragment.
            Class<?> shown = action.equals("1") ? HomeFragment.class : NotificationFragment.class;
            // before is held so that the wait ends only on a new fragment; for "4", a fresh
            // NotificationFragment replaces the old one.
            waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) != before);
            assertTrue(shown.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.container)));
            assertEquals(action.equals("1"), home.findViewById(R.id.tvHome).isSelected());
        }
    }
}
