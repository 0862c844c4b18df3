/*
 * Drives whole request and donation journeys through the app's screens against BackendServer data:
 * the Home list's paging, refresh, empty and expired-session cases, filtering, removal, the
 * summary and detail screens, payment through to the receipt, sharing, and request details reached
 * from notifications and history. Robolectric records started activities instead of running them,
 * so each test takes the Intent that waitForStart returns, opens it with follow, and later
 * delivers results by hand with receiveResult, which is how the finishing of a screen chain is
 * checked. settle() waits out the progress dialog after every load, and row() scrolls before
 * reading, so reaching the last loaded position is what makes a list ask for its next page.
 */
package com.belrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrolin.activity.DetailViewActivity;
import com.belrolin.activity.FilterActivity;
import com.belrolin.activity.HomeActivity;
import com.belrolin.activity.MakeDonationActivity;
import com.belrolin.activity.MultipleImagesActivity;
import com.belrolin.activity.PaymentActivity;
import com.belrolin.activity.PaymentReceivedActivity;
import com.belrolin.activity.RequestDetailsActivity;
import com.belrolin.activity.ShareActivity;
import com.belrolin.activity.SplashActivity;
import com.belrolin.activity.SummaryViewActivity;
import com.belrolin.database.CommonData;
import com.belrolin.model.requestdetail.RequestDetailDataObj;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.RestClient;
import com.belrolin.server.BackendServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The request and donation jobs, from Home or the screen before, on a phone-sized screen. */
@Config(qualifiers = "w360dp-h640dp")
public class RequestJobsTest extends AppTest {

    /**
     * The account every test signs in with; server.account(EMAIL) reads its state back.
     */
    static final String EMAIL = "john@example.com";

    /** Waits until no loader shows. */
    static void settle() {
        // A loader is any showing dialog that holds tvProgressMessage; alerts and other dialogs
        // don't hold this up, so settle() can return while an alert is open.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.findViewById(R.id.tvProgressMessage) != null));
    }

    /**
     * The first page is loaded before the caller reads the list.
     */
    static HomeActivity home() {
        HomeActivity home = launch(HomeActivity.class);
        settle();
        return home;
    }

    /**
     * Counts the adapter's items, loaded but not necessarily on screen.
     */
    static int count(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    /** The row at the position, scrolled into view. */
    static View row(Activity a, int list, int pos) {
        // Scrolling to the position and waiting for its holder means reading the last loaded row
        // can start the next page's load.
        RecyclerView rv = a.findViewById(list);
        rv.scrollToPosition(pos);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String textIn(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
        // Gives the click's follow-up work a chance to run before the caller checks the result.
        waitUntil(() -> true);
    }

    /** Scrolls to the top and pulls the list down: the refresh listener runs as when the spinner lands. */
    static void pull(Activity a) {
        // Row 0 first puts the list at its top, where a pull-down starts a refresh.
        row(a, R.id.rvRequestList, 0);
        pull((SwipeRefreshLayout) a.findViewById(R.id.swipeContainer));
    }

    @Test
    public void homeListPagesAndRefreshes() {
        signIn(EMAIL);
        HomeActivity home = home();
        // The first page holds ten requests, with request 101's title at row 0.
        assertEquals(10, count(home, R.id.rvRequestList));
        assertEquals("School Supplies for Riverside Kids", textIn(row(home, R.id.rvRequestList, 0), R.id.tvCampaignTitle));
        // The current network info is kept so it can be restored after the offline step.
        ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, reaching row 9 only raises the not-connected toast, and the
        // count stays at 10.
        shadowOf(network).setActiveNetworkInfo(null);
        row(home, R.id.rvRequestList, 9);
        assertEquals(string(R.string.msg_not_connected_to_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(10, count(home, R.id.rvRequestList));
        shadowOf(network).setActiveNetworkInfo(online);
        // Scrolling up and back to row 9 reaches the end anew, now online, and the second page
        // brings the total to 12.
        row(home, R.id.rvRequestList, 0);
        row(home, R.id.rvRequestList, 9);
        settle();
        assertEquals(12, count(home, R.id.rvRequestList));
        assertEquals("Laptop for a Scholarship Student", textIn(row(home, R.id.rvRequestList, 11), R.id.tvCampaignTitle));
        // A changed title and ten more requests: after the pull, only a fresh first page of 10 is
        // shown, carrying the new title rather than the cached one.
        server.request(101).title = "School Supplies, second term";
        for (int i = 1; i <= 10; i++) {
            server.addRequest("Extra " + i, 100, 0);
        }
        pull(home);
        waitUntil(() -> count(home, R.id.rvRequestList) == 10);
        assertEquals("School Supplies, second term", textIn(row(home, R.id.rvRequestList, 0), R.id.tvCampaignTitle));
        row(home, R.id.rvRequestList, 9);
        quiet();
        // One trip to the end loads one more page: 20 of the 22 requests.
        assertEquals(20, count(home, R.id.rvRequestList));
        row(home, R.id.rvRequestList, 0);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        // The pull starts without its answer; the scroll to the end that follows asks for nothing,
        // so once the refresh lands the list holds just its first page of ten.
        startPull(swipe);
        ((RecyclerView) home.findViewById(R.id.rvRequestList)).scrollBy(0, 100000);
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(10, count(home, R.id.rvRequestList));
    }

    @Test
    public void homeListEmptyOrExpired() {
        signIn(EMAIL);
        // With no requests the list is empty but llRequests stays visible.
        server.requests.clear();
        HomeActivity home = home();
        assertEquals(0, count(home, R.id.rvRequestList));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llRequests).getVisibility());
        // Clearing the server's sessions makes the stored token stale; the next Home load shows
        // "Session expired", confirming opens SplashActivity, and the stored access token is then
        // null.
        server.sessions.clear();
        home = launch(HomeActivity.class);
        waitForAlert("Session expired");
        answer(R.id.btnPositive);
        waitForStart(home, SplashActivity.class);
        assertEquals(null, CommonData.getAccessToken());
    }

    @Test
    public void filterListsFundedOnly() {
        // Request 101 is marked accepted on the account before Home loads.
        signIn(EMAIL).accepted.add(101);
        HomeActivity home = home();
        // Expected counts only: toggling row 1 lists 2 requests, then rows 1 and 0 on a new filter
        // screen list 9, then row 0 lists the full first page of 10.
        assertEquals(2, filter(home, 1));
        assertEquals("Heart Surgery for Maria", textIn(row(home, R.id.rvRequestList, 0), R.id.tvCampaignTitle));
        assertEquals(9, filter(home, 1, 0));
        assertEquals("Winter Coats for the Shelter", textIn(row(home, R.id.rvRequestList, 0), R.id.tvCampaignTitle));
        assertEquals(10, filter(home, 0));
    }

    /** Toggles the filter's rows at the positions, taps Done, hands the result to Home: the rows listed. */
    private static int filter(HomeActivity home, int... toggles) {
        click(home, R.id.rlFilter);
        // The Intent is kept because receiveResult needs the same one to route FilterActivity's
        // result back to Home.
        Intent sent = waitForStart(home, FilterActivity.class);
        FilterActivity filter = follow(sent);
        for (int i : toggles) {
            row(filter, R.id.rvFilter, i).findViewById(R.id.cbStatusFiler).performClick();
        }
        click(filter, R.id.btnFilterDone);
        // The result is handed to Home by hand; settle then waits for the reload it triggers.
        shadowOf(home).receiveResult(sent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        settle();
        return count(home, R.id.rvRequestList);
    }

    @Test
    public void removeAsksFirst() {
        signIn(EMAIL);
        HomeActivity home = home();
        // Row 1's remove button opens no alert; row 0's asks for confirmation.
        tap(row(home, R.id.rvRequestList, 1), R.id.btnRemove);
        assertNull(alert());
        tap(row(home, R.id.rvRequestList, 0), R.id.btnRemove);
        assertEquals(string(R.string.remove_request_alert), alert());
        // The negative answer keeps the request; the second tap is confirmed, after which request
        // 101 is gone, "Heart Surgery for Maria" moves to the top, and the account's removed set
        // holds exactly 101.
        answer(R.id.btnNegative);
        tap(row(home, R.id.rvRequestList, 0), R.id.btnRemove);
        answer(R.id.btnPositive);
        settle();
        assertEquals("Heart Surgery for Maria", textIn(row(home, R.id.rvRequestList, 0), R.id.tvCampaignTitle));
        assertEquals(Collections.singleton(101), server.account(EMAIL).removed);
    }

    @Test
    public void summaryShowsFundingAndGivesNow() {
        signIn(EMAIL);
        HomeActivity home = home();
        // Row 0 is request 101.
        tap(row(home, R.id.rvRequestList, 0), R.id.btnViewDetails);
        SummaryViewActivity summary = follow(waitForStart(home, SummaryViewActivity.class));
        settle();
        assertText("#101", summary, R.id.tvHeading);
        assertText("School Supplies for Riverside Kids", summary, R.id.tvCampaignTitle);
        // 25% of $1200 is $300 given, which leaves $1200 − $300 = $900 remaining; the progress bar
        // holds the same 25.
        assertText("$1200.00", summary, R.id.tvTotalEstimatedAmount);
        assertText("25%\nfunded", summary, R.id.tvFundedPercentage);
        assertText("$900.00\nremaining", summary, R.id.tvRemainingAmount);
        assertText("3 Donors", summary, R.id.tvTotalDonor);
        assertEquals(25, ((ProgressBar) summary.findViewById(R.id.progressBar)).getProgress());
        click(summary, R.id.tvLearnMore);
        Intent learn = waitForStart(summary, DetailViewActivity.class);
        // Learn More passes the request under "request_details", Give Now under "details", both
        // with job id 101.
        assertEquals(101, learn.<RequestDetailDataObj>getParcelableExtra("request_details").getJobId());
        click(summary, R.id.btnGiveNow);
        Intent pay = waitForStart(summary, PaymentActivity.class);
        assertEquals(101, pay.<RequestDetailDataObj>getParcelableExtra("details").getJobId());
        // Give Now also marks 101 accepted on the server.
        assertTrue(server.account(EMAIL).accepted.contains(101));

        // Request 102 is fully funded: Give Now shows funding_met and starts nothing.
        summary = summary(102);
        assertText("100%\nfunded", summary, R.id.tvFundedPercentage);
        click(summary, R.id.btnGiveNow);
        assertEquals(string(R.string.funding_met), alert());
        assertNull(shadowOf(summary).getNextStartedActivity());
    }

    @Test
    public void detailPagesAndPostsComments() {
        signIn(EMAIL);
        String thumb = server.BASE_URL + "dev/customer_profile/req101_quote.png";
        // Twelve comments on 101, each with a thumbnail under BASE_URL; newest first puts "Update
        // 12" at row 0.
        for (int i = 1; i <= 12; i++) {
            server.addComment(101, 2, "Sam", "Update " + i).thumb = thumb;
        }
        SummaryViewActivity summary = summary(101);
        click(summary, R.id.tvLearnMore);
        DetailViewActivity detail = follow(waitForStart(summary, DetailViewActivity.class));
        settle();
        assertText("Notebooks, pencils and backpacks for forty pupils starting the new term.", detail, R.id.tvRequestDetails);
        assertEquals(10, count(detail, R.id.rvComments));
        assertEquals("Update 12", textIn(row(detail, R.id.rvComments, 0), R.id.tvComments));
        // Reaching row 9 loads the remaining two: 12 rows.
        row(detail, R.id.rvComments, 9);
        settle();
        assertEquals(12, count(detail, R.id.rvComments));
        click(detail, R.id.tvAddComments);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Posting an empty comment sets comment_required as the field's error instead of posting.
        dialog.findViewById(R.id.btnPostComment).performClick();
        EditText comment = dialog.findViewById(R.id.etDonorComments);
        assertEquals(string(R.string.comment_required), comment.getError().toString());
        comment.setText("Good luck, kids!");
        RecyclerView comments = detail.findViewById(R.id.rvComments);
        row(detail, R.id.rvComments, 0);
        // Waits until no visible comment row still shows the placeholder, meaning every thumbnail
        // has loaded; a row still loading could otherwise blur the later check that the new
        // comment's row keeps the placeholder.
        waitUntil(() -> {
            for (int i = 0; i < comments.getChildCount(); i++) {
                if (MenuTest.image(comments.getChildAt(i), R.id.ivUserImage) == R.drawable.placeholder) {
                    return false;
                }
            }
            return true;
        });
        // Ten more comments arrive before posting, so after the post the server holds 23.
        for (int i = 13; i <= 22; i++) {
            server.addComment(101, 2, "Sam", "Update " + i).thumb = thumb;
        }
        dialog.findViewById(R.id.btnPostComment).performClick();
        waitForAlert("Comment added successfully");
        answer(R.id.btnPositive);
        settle();
        // After confirming, the list reloads: the new comment sits at row 0, labelled as donor,
        // with the placeholder image since it has no thumbnail, and it is first in the server's
        // list too.
        View first = row(detail, R.id.rvComments, 0);
        assertEquals("Good luck, kids!", textIn(first, R.id.tvComments));
        assertEquals(string(R.string.donor), textIn(first, R.id.tvUserType));
        assertEquals(R.drawable.placeholder, MenuTest.image(first, R.id.ivUserImage));
        assertEquals("Good luck, kids!", server.request(101).comments.get(0).text);
        row(detail, R.id.rvComments, 9);
        quiet();
        // One more trip to the end loads one more page: 20 of the 23.
        assertEquals(20, count(detail, R.id.rvComments));
    }

    @Test
    public void donateReachesReceiptAndGoesHome() {
        BackendServer.Account me = signIn(EMAIL);
        HomeActivity home = home();
        // Row 8 is request 109, "Roof Repair after the Storm", with $1600 remaining.
        tap(row(home, R.id.rvRequestList, 8), R.id.btnViewDetails);
        Intent toSummary = waitForStart(home, SummaryViewActivity.class);
        SummaryViewActivity summary = follow(toSummary);
        settle();
        click(summary, R.id.btnGiveNow);
        Intent toPay = waitForStart(summary, PaymentActivity.class);
        PaymentActivity pay = follow(toPay);
        assertText("Roof Repair after the Storm", pay, R.id.tvCampaignTitle);
        assertText(string(R.string.amountRemainingDollar) + "1600.00", pay, R.id.tvRemainingAmount);
        // Each wrong entry and the alert it should raise: empty, "0", ".", and "1000" for a $1600
        // balance; "1600" is accepted as an amount but fails for lack of a card.
        String[][] mistakes = {{"", string(R.string.amount_to_donate)}, {"0", string(R.string.valid_amount_to_donate)},
                {".", string(R.string.valid_amount_to_donate)}, {"1000", string(R.string.amount_cannot_be_less)},
                {"1600", "Please add a card first"}};
        for (String[] m : mistakes) {
            type(pay, R.id.etAmountToDonate, m[0]);
            click(pay, R.id.btnMakePayment);
            settle();
            assertEquals(m[1], alert());
            answer(R.id.btnPositive);
        }
        // None of the rejected attempts recorded a donation.
        assertTrue(server.donations.isEmpty());
        addCard(me);
        // The field still holds "1600", so once a card exists the same tap pays and opens the
        // receipt for #109.
        click(pay, R.id.btnMakePayment);
        Intent toReceipt = waitForStart(pay, PaymentReceivedActivity.class);
        PaymentReceivedActivity receipt = follow(toReceipt);
        assertText("#109", receipt, R.id.tvHeading);
        assertText(string(R.string.an_email_containing_receipt_sent) + " " + EMAIL, receipt, R.id.tvJobDonation);
        // A delta of 0 makes the double comparison exact.
        assertEquals(1600, server.donations.get(0).amount, 0);
        click(receipt, R.id.btnGoHome);
        // Results travel down by hand, receipt to payment to summary to Home, and each receiving
        // screen finishes; Home then shows the $1600 donation on row 8, and request 109 reads 100%
        // funded.
        shadowOf(pay).receiveResult(toReceipt, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        assertTrue(pay.isFinishing());
        shadowOf(summary).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertTrue(summary.isFinishing());
        shadowOf(home).receiveResult(toSummary, shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
        waitUntil(() -> row(home, R.id.rvRequestList, 8).findViewById(R.id.tvYourDonatedAmount).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.your_donation) + "1600.00", textIn(row(home, R.id.rvRequestList, 8), R.id.tvYourDonatedAmount));
        assertText("100%\nfunded", summary(109), R.id.tvFundedPercentage);
    }

    @Test
    public void shareSendsTextAndImage() {
        signIn(EMAIL);
        // An unknown job id raises "Request not found"; after dismissing it, Share with the image
        // checked starts nothing.
        ShareActivity unknown = launch(ShareActivity.class, new Intent(app(), ShareActivity.class).putExtra("job_id", "999"));
        waitForAlert("Request not found");
        answer(R.id.btnPositive);
        click(unknown, R.id.cbImage);
        click(unknown, R.id.btnShare);
        assertNull(shadowOf(unknown).getNextStartedActivity());

        // A title with &, # and ? checks that it reaches the shared text unchanged.
        server.request(101).title = "Books & Bags #1?";
        HomeActivity home = home();
        tap(row(home, R.id.rvRequestList, 0), R.id.btnKeep);
        ShareActivity share = follow(waitForStart(home, ShareActivity.class));
        settle();
        String link = server.BASE_URL + "dev/customer_profile/q1Wm1510143457371-image";
        click(share, R.id.btnShare);
        String text = shadowOf(share).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // By default the text starts with app_link and leaves out the image link.
        assertTrue(text, text.startsWith(string(R.string.app_link)) && !text.contains(link));
        click(share, R.id.cbImage);
        click(share, R.id.cbCampaignTitle);
        click(share, R.id.cbDescription);
        click(share, R.id.btnShare);
        // With image, title and description checked, a plain ACTION_SEND whose text is title,
        // description and app_link in that order, ending with the image link.
        Intent facebook = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        text = facebook.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Books & Bags #1?\n40 sets of notebooks, pencils and backpacks.\n"
                + string(R.string.app_link)));
        assertTrue(text, text.endsWith(link));
        click(share, R.id.rlWhatsApp);
        // With the seed's shareImage pointing at another file, Share starts nothing; pointed back,
        // it starts a chooser whose inner intent targets the package the test names, with the
        // title between asterisks and a non-empty image file attached.
        server.seed.addProperty("shareImage", "gone.png");
        click(share, R.id.btnShare);
        settle();
        assertNull(shadowOf(share).getNextStartedActivity());
        server.seed.addProperty("shareImage", "q1Wm1510143457371-image");
        click(share, R.id.btnShare);
        waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent whatsApp = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Books & Bags #1?*\n"));
        assertTrue(new File(whatsApp.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).length() > 0);
        click(share, R.id.rlEmail);
        click(share, R.id.btnShare);
        waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent email = shadowOf(share).getNextStartedActivity();
        // The email option uses a mailto selector, puts the title in the subject and starts the
        // body with the description, attaching the image file.
        assertEquals("mailto", email.getSelector().getData().getScheme());
        assertEquals("Books & Bags #1?", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("40 sets of notebooks, pencils and backpacks.\n"));
        assertTrue(new File(email.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).length() > 0);
        click(share, R.id.cbImage);
        click(share, R.id.btnShare);
        waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        // Unchecking the image leaves the email with no attachment.
        assertNull(shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void requestDetailsFromNotificationAndHistory() {
        addCard(signIn(EMAIL));
        // A $50 donation to 101 adds a notification and a history entry; two delivery images are
        // added to the request.
        donate(101, 50);
        server.request(101).deliveryImages.addAll(Arrays.asList("req101_done1.png", "req101_done2.png"));
        HomeActivity home = home();
        click(home, R.id.tvNotification);
        settle();
        tap(row(home, R.id.rvRequestList, 0), R.id.rlNotification);
        RequestDetailsActivity details = follow(waitForStart(home, RequestDetailsActivity.class));
        // From the notification the donated amount reads $350.00 ($300 earlier plus this $50), and
        // $1200 − $350 = $850 pending; from history it reads $50.00, this account's own gift.
        assertDetails(details, "$350.00");
        click(home, R.id.tvDonationHistory);
        settle();
        tap(row(home, R.id.rvRequestList, 0), R.id.btnViewDetails);
        details = follow(waitForStart(home, RequestDetailsActivity.class));
        assertDetails(details, "$50.00");
        // Tapping delivery image 1 opens the gallery with full URLs built from BASE_URL, in the
        // request's order.
        tap(row(details, R.id.rvDeliveryImages, 1), R.id.ivRequestImage);
        Intent gallery = waitForStart(details, MultipleImagesActivity.class);
        assertEquals(server.BASE_URL + "dev/customer_profile/req101_done2.png", gallery.getStringArrayListExtra("images").get(1));
        follow(gallery);
    }

    private static void assertDetails(RequestDetailsActivity details, String donated) {
        settle();
        assertText("School Supplies", details, R.id.tvRequestType);
        assertTrue(text(details, R.id.tvRequestDate).matches("04/1[56]/2024 \\d\\d:00 [AP]M"));
        assertText("$1200.00", details, R.id.tvRequestedAmount);
        assertText(donated, details, R.id.tvDonatedAmount);
        assertText("$850.00", details, R.id.tvPendingAmount);
        // Four donors: the three shown on 101's summary plus this account.
        assertText("4", details, R.id.tvDonorCount);
        assertText(string(R.string.partially_funded), details, R.id.tvOrganizationType);
        assertText(string(R.string.pending), details, R.id.tvDeliveryStatus);
        assertEquals(4, ((ViewPager) details.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(2, count(details, R.id.rvDeliveryImages));
    }

    @Test
    public void makeDonationChecksAmountThenPays() {
        addCard(signIn(EMAIL));
        RequestDetailsActivity details = launch(RequestDetailsActivity.class, new Intent(app(), RequestDetailsActivity.class)
                .putExtra("job_id", "107").putExtra("intent_from", "from_request"));
        settle();
        // btnTemporary marks 107 accepted on the server and opens MakeDonationActivity, showing
        // $950.0 left.
        click(details, R.id.btnTemporary);
        Intent toMake = waitForStart(details, MakeDonationActivity.class);
        assertTrue(server.account(EMAIL).accepted.contains(107));
        MakeDonationActivity make = follow(toMake);
        assertText("Medical Equipment", make, R.id.tvRequestType);
        assertText("$950.0", make, R.id.tvAmountLeft);
        // Same wrong entries as on the payment screen, plus "900", which is under the $950 left.
        String[][] mistakes = {{"", string(R.string.amount_to_donate)}, {"0", string(R.string.valid_amount_to_donate)},
                {".", string(R.string.valid_amount_to_donate)}, {"900", string(R.string.amount_cannot_be_less)}};
        for (String[] m : mistakes) {
            type(make, R.id.etDonationAmount, m[0]);
            click(make, R.id.btnProceedToPayment);
            assertEquals(m[1], alert());
            answer(R.id.btnPositive);
        }
        type(make, R.id.etDonationAmount, "950");
        click(make, R.id.btnProceedToPayment);
        Intent toPay = waitForStart(make, PaymentActivity.class);
        PaymentActivity pay = follow(toPay);
        assertText("Wheelchair for Mr. Chen", pay, R.id.tvCampaignTitle);
        type(pay, R.id.etAmountToDonate, "950");
        click(pay, R.id.btnMakePayment);
        waitForStart(pay, PaymentReceivedActivity.class);
        // The one donation goes to request 107 for exactly 950.
        assertEquals(server.request(107), server.donations.get(0).request);
        assertEquals(950, server.donations.get(0).amount, 0);
        // RESULT_OK from payment finishes MakeDonationActivity, whose result then finishes
        // RequestDetailsActivity.
        shadowOf(make).receiveResult(toPay, Activity.RESULT_OK, new Intent());
        assertTrue(make.isFinishing());
        shadowOf(details).receiveResult(toMake, shadowOf(make).getResultCode(), shadowOf(make).getResultIntent());
        assertTrue(details.isFinishing());
    }

    /** Donates as PaymentActivity's call does (needs a saved card). */
    static void donate(int requestId, double amount) {
        try {
            RestClient.getApiInterface().makePayment(new CommonParams.Builder().add("access_token", CommonData.getAccessToken())
                    .add("req_id", requestId).add("amount", amount).build().getMap()).execute();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * One default card with a fixed token, enough for the app's payment call to go through.
     */
    static void addCard(BackendServer.Account account) {
        BackendServer.Card card = new BackendServer.Card();
        card.token = "card_test";
        card.brand = "Visa";
        card.last4 = "4242";
        card.isDefault = true;
        account.cards.add(card);
    }

    /** SummaryViewActivity as HomeFragment starts it. */
    static SummaryViewActivity summary(int id) {
        // The job id travels as a string; settle waits for the summary's load.
        SummaryViewActivity summary = launch(SummaryViewActivity.class, new Intent(app(), SummaryViewActivity.class)
                .putExtra("job_id", String.valueOf(id)).putExtra("intent_from", "from_request"));
        settle();
        return summary;
    }
}
