/*
 * Checks, through MenuTest's helpers, the rules behind the menu screens: how the card-number field
 * formats and classifies what is typed, which icon each brand name maps to, how the profile shows
 * a date of birth, and how the notification and donation-history lists page and refresh. Each test
 * builds its own account and Home screen with home(), seeds cards and donations on that
 * BackendServer account, then reads the views back.
 */
package com.belrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrolin.activity.AddCardActivity;
import com.belrolin.server.BackendServer;
import com.belrolin.util.Util;

import org.junit.Test;

/** The rules the menu jobs rest on: card numbers and brands, the profile's date of birth, notification and history paging. */
public class MenuRulesTest extends MenuTest {

    /**
     * Icon resource ids, compared with the id an ImageView's drawable was created from, so a wrong
     * brand shows up as a different int; in cardBrandImages, 0 is the expected value for a name
     * with no icon.
     */
    private static final int VISA = R.drawable.ic_card_visa, MC = R.drawable.ic_card_mastercard,
            AMEX = R.drawable.ic_card_amex, DISCOVER = R.drawable.ic_card_discover, JCB = R.drawable.ic_card_jcb,
            DINERS = R.drawable.ic_card_diners;

    /** AddCardActivity: the prefix picks the icon and caps the length; FourDigitCardFormatter groups by four. */
    @Test
    public void cardNumberTypeLengthAndGrouping() {
        AddCardActivity a = launch(AddCardActivity.class);
        // Each case is the typed text, the text the field should then hold, and the icon expected.
        // Spaces are dropped and dashes inserted, and the length cap depends on the prefix: the
        // 19-digit "4111…" keeps 16 digits, the 16-digit "3714…" keeps 15 (4-4-4-3), the 17-digit
        // "3056…" keeps 14 (4-4-4-2), and the 22-digit "9999…" keeps 21 with everything after the
        // third group left as one run, still under the VISA icon.
        Object[][] cases = {{"4", "4", VISA}, {"5", "5", MC}, {"59", "59", MC},
                {"4242 4242 4242 4242", "4242-4242-4242-4242", VISA},
                {"4111111111111111111", "4111-1111-1111-1111", VISA},
                {"9999999999999999999999", "9999-9999-9999-999999999", VISA},
                {"3714496353984312", "3714-4963-5398-431", AMEX},
                {"6011111111111117999", "6011-1111-1111-1117", DISCOVER}, {"3530111333300000", "3530-1113-3330-0000", JCB},
                {"30569309025904123", "3056-9309-0259-04", DINERS}};
        for (Object[] c : cases) {
            // Clearing the field first keeps the previous case's digits, and the icon they picked,
            // from leaking into this case.
            type(a, R.id.etCardNo, "");
            type(a, R.id.etCardNo, (String) c[0]);
            assertEquals(c[1], text(a, R.id.etCardNo));
            // The typed input is the assertion message, so a failure names the number that broke;
            // the icon is read through the decor view, where ivCardType is found.
            assertEquals((String) c[0], c[2], image(a.getWindow().getDecorView(), R.id.ivCardType));
        }
    }

    /** Util.getCardImage: the stand-in's brand names map to their icons; anything else to none. */
    @Test
    public void cardBrandImages() {
        // Parallel arrays: brands[i] must yield icons[i], and "Unknown" must yield 0.
        String[] brands = {"Visa", "MasterCard", "American Express", "JCB", "Discover", "Diners Club", "Unknown"};
        int[] icons = {VISA, MC, AMEX, JCB, DISCOVER, DINERS, 0};
        for (int i = 0; i < brands.length; i++) {
            assertEquals(brands[i], icons[i], Util.getCardImage(brands[i]));
        }
    }

    /** MyProfileFragment: a dashed DOB reversed; no DOB hidden; a DOB or phone it can't split shown as stored. */
    @Test
    public void profileDobReversedOrHidden() {
        // "1990-05-21" is expected as "21-05-1990": the dash-separated parts come back in reverse
        // order.
        home("a@example.com", a -> a.dob = "1990-05-21");
        click(home, R.id.rlProfile);
        assertText("21-05-1990", home, R.id.tvDob);
        // Each home() call signs in a fresh account and builds a new Home, replacing home and acc,
        // so the earlier profile can't affect this one.
        home("c@example.com", a -> {
            a.dob = "19900521";
            a.phone = "555";
        });
        click(home, R.id.rlProfile);
        // "19900521" has no dashes, so it is shown exactly as stored, and the three-digit phone
        // likewise.
        assertText("19900521", home, R.id.tvDob);
        assertText("555", home, R.id.tvPhoneNumber);
        home("b@example.com", a -> a.dob = null);
        click(home, R.id.rlProfile);
        // With a null DOB the field is hidden (GONE) rather than left blank.
        assertEquals(View.GONE, home.findViewById(R.id.tvDob).getVisibility());
    }

    /** Notifications: one per donation, newest first, ten a page, the next page on reaching the end; action 5 opens nothing. */
    @Test
    public void notificationPagesAndAction5() {
        home();
        // A saved card is in place before any donation goes through the app's payment call.
        card("Visa", "4242");
        // Eleven donations of $1 to $11 to request 101, one notification each; newest first puts
        // $11 at row 0 and $2 at row 9, leaving $1 for the second page.
        for (int i = 1; i <= 11; i++) {
            donate(101, i);
        }
        // Added straight to the account's list after the donations, so this action-5 note ends up
        // last, at row 11, making 12 in all.
        BackendServer.Notification note = new BackendServer.Notification();
        note.action = 5;
        note.id = 99;
        note.jobId = 101;
        note.text = "Request closed";
        acc.notifications.add(note);
        click(home, R.id.tvNotification);
        RecyclerView rv = list(home, R.id.rvRequestList, 10);
        assertTrue(text(row(rv, 0), R.id.tvNotificationText).contains("$11.00"));
        // Binding row 9 lays the list out to its last loaded row, which is what makes the list ask
        // for the second page awaited on the next line.
        assertTrue(text(row(rv, 9), R.id.tvNotificationText).contains("$2.00"));
        list(home, R.id.rvRequestList, 12);
        assertTrue(text(row(rv, 10), R.id.tvNotificationText).contains("$1.00"));
        row(rv, 11).findViewById(R.id.rlNotification).performClick();
        waitUntil(() -> true);
        // Tapping the action-5 row starts no activity and leaves the list at 12 rows.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(12, rv.getAdapter().getItemCount());

        // Ten more donations bring the account to 22 notifications, more than two pages.
        for (int i = 12; i <= 21; i++) {
            donate(101, i);
        }
        // The pull reloads from the first page, so the list drops back to 10 before the end is
        // reached again.
        pull(home.findViewById(R.id.swipeContainer));
        list(home, R.id.rvRequestList, 10);
        row(rv, 9);
        quiet();
        // Reaching row 9 once loads exactly one more page: 20 rows, although 22 exist.
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    /** Donation history: a scroll to the end while a pull's answer is on the way asks for nothing more. */
    @Test
    public void historyScrolledWhileRefreshing() {
        home();
        card("Visa", "4242");
        for (int i = 1; i <= 11; i++) {
            donate(101, i);
        }
        click(home, R.id.tvDonationHistory);
        RecyclerView rv = list(home, R.id.rvRequestList, 10);
        // Waiting for attached rows gives the later scroll something to move.
        waitUntil(() -> rv.getChildCount() > 0);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        // startPull begins a refresh without waiting for its answer, so the scroll below happens
        // while that refresh is still pending.
        startPull(swipe);
        rv.scrollBy(0, 100000);
        waitUntil(() -> !swipe.isRefreshing());
        // After the refresh lands only its first page of ten is shown: the scroll to the end
        // during the refresh added no second page.
        assertEquals(10, rv.getAdapter().getItemCount());
    }
}
