/*
 * Checks how the request list, status labels, funding percentage and donation amounts come out on
 * screen. Each test first edits the fake server's request records or the signed-in user, then
 * opens screens through helpers shared with RequestJobsTest and reads view text, visibility and
 * colours. The details helper fetches a request over the app's own REST client, so the screens'
 * "details" extras carry what the server returned after those edits.
 */
package com.belrolin;

import static com.belrolin.RequestJobsTest.EMAIL;
import static com.belrolin.RequestJobsTest.addCard;
import static com.belrolin.RequestJobsTest.home;
import static com.belrolin.RequestJobsTest.row;
import static com.belrolin.RequestJobsTest.settle;
import static com.belrolin.RequestJobsTest.summary;
import static com.belrolin.RequestJobsTest.textIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrolin.activity.DetailViewActivity;
import com.belrolin.activity.HomeActivity;
import com.belrolin.activity.MakeDonationActivity;
import com.belrolin.activity.PaymentActivity;
import com.belrolin.activity.PaymentReceivedActivity;
import com.belrolin.activity.SummaryViewActivity;
import com.belrolin.database.CommonData;
import com.belrolin.model.requestdetail.RequestDetailDataObj;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.RestClient;
import com.belrolin.server.BackendServer;
import com.belrolin.util.Util;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The rules the request and donation jobs rest on. */
@Config(qualifiers = "w360dp-h640dp")
public class RequestRulesTest extends AppTest {

    private static final int LIST = R.id.rvRequestList;

    private static int color(int id) {
        return app().getColor(id);
    }

    /** The request's details as the app's screens hand them on. */
    private static RequestDetailDataObj details(int id) {
        // Runs the call synchronously with execute() and converts the body to the type the screens
        // take as their "details" extra; the token comes from CommonData, so a test signs in
        // first.
        try {
            return RestClient.getApiInterface().requestDetails(new CommonParams.Builder().add("access_token",
                    CommonData.getAccessToken()).add("req_id", id).build().getMap()).execute().body()
                    .toResponseModel(RequestDetailDataObj.class);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void listRowsShowAddressAndStatus() {
        server.request(103).state = null;
        server.request(104).city = null;
        server.request(106).city = null;
        server.request(106).state = null;
        server.request(110).title = null;
        signIn(EMAIL).accepted.add(101);
        HomeActivity home = home();
        // Expected in list order: the nulls set above leave some rows with only a city, only a
        // state, or neither.
        String[] places = {"Springfield, IL", "Springfield, IL", "Riverton", "TN", "Marion, OH", "1 Park Avenue"};
        for (int i = 0; i < places.length; i++) {
            assertEquals(places[i], textIn(row(home, LIST, i), R.id.tvPickupAddress));
        }
        // Each entry is {row index, visibility of the donated-amount label, remove-button colour};
        // only row 1 is expected to show an amount, with a gray button.
        int[][] rows = {{0, View.GONE, R.color.color_sky_blue}, {1, View.VISIBLE, R.color.gray}, {2, View.GONE, R.color.color_sky_blue}};
        for (int[] r : rows) {
            View row = row(home, LIST, r[0]);
            assertEquals(r[1], row.findViewById(R.id.tvYourDonatedAmount).getVisibility());
            // The cast holds only while the background is a plain ColorDrawable; any other
            // drawable throws ClassCastException and fails the test.
            assertEquals(color(r[2]), ((ColorDrawable) row.findViewById(R.id.btnRemove).getBackground()).getColor());
        }
        // A goal of 1200 is expected as the funding_goal string followed by "1200.00", two
        // decimals.
        assertEquals(string(R.string.funding_goal) + "1200.00", textIn(row(home, LIST, 0), R.id.tvRequestAmount));
        assertEquals("", textIn(row(home, LIST, 9), R.id.tvCampaignTitle));
    }

    @Test
    public void statusLabelsAndColours() {
        int green = R.color.color_green, red = R.color.color_status_red;
        // Each entry is {status code, expected label, expected text colour}: running states green,
        // ended ones red, code 0 orange.
        int[][] table = {{1, R.string.started, green}, {7, R.string.accepted, green}, {5, R.string.partial, green},
                {13, R.string.in_process, green}, {4, R.string.arrived, green}, {15, R.string.approved, green},
                {12, R.string.closed, red}, {2, R.string.completed, red}, {8, R.string.declined, red},
                {9, R.string.canceled, red}, {14, R.string.expired, red}, {3, R.string.failed, red},
                {11, R.string.status_cancelled_da, red}, {10, R.string.deleted, red},
                {0, R.string.pending, R.color.color_orange}};
        for (int[] t : table) {
            TextView label = new TextView(app());
            Util.setStatus(app(), t[0], label);
            assertEquals(string(t[1]), label.getText().toString());
            assertEquals(color(t[2]), label.getCurrentTextColor());
        }
        // A code outside the table (99) must leave the earlier text in place, so setStatus has no
        // fallback label.
        TextView label = new TextView(app());
        label.setText("Earlier");
        Util.setStatus(app(), 99, label);
        assertEquals("Earlier", label.getText().toString());
    }

    /**
     * With a 1000 goal, 995 donated is 99.5%: the label rounds it to "100%" while the bar
     * truncates to 99, and the rounded value already counts as met, so Give Now shows the
     * funding_met alert. At 994 (99.4%) the label reads "99%" and Give Now opens payment.
     */
    @Test
    public void percentAndMetRules() {
        signIn(EMAIL);
        BackendServer.Request r = server.addRequest("Rounding", 1000, 0);
        r.donated = 995;
        SummaryViewActivity summary = summary(r.id);
        assertText("100%\nfunded", summary, R.id.tvFundedPercentage);
        assertEquals(99, ((ProgressBar) summary.findViewById(R.id.progressBar)).getProgress());
        click(summary, R.id.btnGiveNow);
        assertEquals(string(R.string.funding_met), alert());
        r.donated = 994;
        summary = summary(r.id);
        assertText("99%\nfunded", summary, R.id.tvFundedPercentage);
        click(summary, R.id.btnGiveNow);
        // The first Give Now on this request is expected to pass true; the default false makes a
        // missing extra fail.
        assertEquals(true, waitForStart(summary, PaymentActivity.class).getBooleanExtra("requestAcceptedHit", false));
        summary = summary(r.id);
        click(summary, R.id.btnGiveNow);
        // Opened again, the flag is expected false; here the default true catches a missing extra.
        assertFalse(waitForStart(summary, PaymentActivity.class).getBooleanExtra("requestAcceptedHit", true));
        assertEquals(View.GONE, summary(111).findViewById(R.id.btnGiveNow).getVisibility());

        // Over-funded (1200 of 1000): the detail screen still offers comments, but Give Now gives
        // the funding_met alert.
        r.donated = 1200;
        DetailViewActivity detail = detail(r.id);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvAddComments).getVisibility());
        click(detail, R.id.btnGiveNow);
        assertEquals(string(R.string.funding_met), alert());
        assertEquals(View.GONE, detail(103).findViewById(R.id.tvAddComments).getVisibility());
        detail = detail(111);
        assertEquals(View.GONE, detail.findViewById(R.id.tvAddComments).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnGiveNow).getVisibility());
    }

    /** DetailViewActivity reached by Learn More. */
    private static DetailViewActivity detail(int id) {
        SummaryViewActivity summary = summary(id);
        click(summary, R.id.tvLearnMore);
        DetailViewActivity detail = follow(waitForStart(summary, DetailViewActivity.class));
        settle();
        return detail;
    }

    @Test
    public void amountRules() {
        addCard(signIn(EMAIL));
        PaymentActivity pay = launch(PaymentActivity.class, new Intent(app(), PaymentActivity.class).putExtra("details", details(103)));
        type(pay, R.id.etAmountToDonate, "10");
        click(pay, R.id.btnMakePayment);
        waitForStart(pay, PaymentReceivedActivity.class);
        // Delta 0 demands exactly 10; index 0 relies on this being the server's first recorded
        // donation.
        assertEquals(10, server.donations.get(0).amount, 0);

        // With 500 donated, the expected "$0.0" left and full bar mean request 106 has reached its
        // goal; amounts print with one decimal.
        server.request(106).donated = 500;
        MakeDonationActivity make = launch(MakeDonationActivity.class, new Intent(app(), MakeDonationActivity.class)
                .putExtra("details", details(106)).putExtra("requestAcceptedHit", false));
        assertText("$500.0", make, R.id.tvAmountGained);
        assertText("$0.0", make, R.id.tvAmountLeft);
        assertEquals(100, ((ProgressBar) make.findViewById(R.id.progressBar)).getProgress());
        // Even with nothing left to raise, a donation of 5 is expected to go on to
        // PaymentActivity.
        type(make, R.id.etDonationAmount, "5");
        click(make, R.id.btnProceedToPayment);
        waitForStart(make, PaymentActivity.class);
    }
}
