/*
 * Base for the menu tests: it signs an account in on BackendServer, lets the test adjust that
 * account, fetches the profile through the app's own RestClient and saves it with CommonData, then
 * builds HomeActivity so Home starts as it would after a real sign-in. The shared fields ctl, home
 * and acc are replaced on every home() call, and card() and donate() act on the current acc and
 * stored access token, so home() must run before them. The static helpers read views, wait for
 * list counts, and lay a RecyclerView out by hand so rows can be fetched by position.
 */
package com.belrolin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrolin.activity.HomeActivity;
import com.belrolin.database.CommonData;
import com.belrolin.model.registration.RegistrationDataObj;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.RestClient;
import com.belrolin.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;

import retrofit2.Call;

/** Steps shared by the menu tests: Home for a signed-in account, its cards and donations, list rows. */
public abstract class MenuTest extends AppTest {

    /**
     * Controller of the HomeActivity built by the latest home() call.
     */
    protected ActivityController<HomeActivity> ctl;
    protected HomeActivity home;
    /**
     * The BackendServer account signed in last; card() adds to its cards, and tests may append to
     * its notifications directly.
     */
    protected BackendServer.Account acc;

    /** Signs in, lets the test shape the account, stores its profile as the app does and opens Home. */
    protected HomeActivity home(String email, Consumer<BackendServer.Account> shape) {
        // The account is shaped before the profile is fetched, so changes such as dob or phone are
        // already in the registration data Home reads.
        acc = signIn(email);
        shape.accept(acc);
        // The accessToken call, sent with the stored token, returns the profile; call() fails the
        // test unless the status is 200.
        CommonData.saveRegistrationData(call(RestClient.getApiInterface().accessToken(params()))
                .toResponseModel(RegistrationDataObj.class));
        ctl = Robolectric.buildActivity(HomeActivity.class).setup();
        home = ctl.get();
        waitUntil(() -> true);
        return home;
    }

    /**
     * Defaults to a fixed email with the account left as signIn made it.
     */
    protected HomeActivity home() {
        return home("john@example.com", a -> { });
    }

    /**
     * Every request carries the stored access token first, then the rest as key-value pairs:
     * params("req_id", 101, "amount", 5) adds req_id=101 and amount=5. An odd number of arguments
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> params(Object... keysAndValues) {
        CommonParams.Builder b = new CommonParams.Builder().add("access_token", CommonData.getAccessToken());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.add((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return b.build().getMap();
    }

    /**
     * Runs the call synchronously on the test thread and fails with the server's message unless
     * the status code is 200; an IOException becomes an AssertionError so callers need not declare
     * it.
     */
    private static CommonResponse call(Call<CommonResponse> call) {
        try {
            CommonResponse r = call.execute().body();
            assertEquals(r.getMessage(), 200, r.getStatusCode());
            return r;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A card kept on the stand-in as saveCard keeps it (the first one default). */
    protected void card(String brand, String last4) {
        BackendServer.Card c = new BackendServer.Card();
        c.brand = brand;
        c.last4 = last4;
        c.token = "card_" + last4;
        // Only the account's first card is the default; later cards are added as non-default.
        c.isDefault = acc.cards.isEmpty();
        acc.cards.add(c);
    }

    /** A donation through the app's RestClient, as PaymentActivity makes it. */
    protected void donate(int request, int amount) {
        // The status must be 200, so a missing card or unknown request fails the test here.
        call(RestClient.getApiInterface().makePayment(params("req_id", request, "amount", amount)));
    }

    /**
     * Waits for exactly the given count, not at least it, so an unexpected extra page also fails
     * to match.
     */
    protected static RecyclerView list(Activity a, int id, int rows) {
        RecyclerView rv = a.findViewById(id);
        waitUntil(() -> rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    /** The bound row at the position, after the list is laid out on a phone-sized screen. */
    protected static View row(RecyclerView rv, int i) {
        // Exact 1080×1920 specs make the measured size independent of the window, so the holders
        // bound are those that fit that area; a position outside it has no holder, and the last
        // line then throws NullPointerException. Binding the last loaded row this way is what lets
        // paging tests reach the end of a list.
        waitUntil(() -> true);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static int image(View v, int id) {
        // getCreatedFromResId gives the resource id the drawable was inflated from, so it can be
        // compared directly with R.drawable constants.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected static boolean checked(View row) {
        // Reads the rbDefaultCard radio button of a card row.
        return ((RadioButton) row.findViewById(R.id.rbDefaultCard)).isChecked();
    }
}
