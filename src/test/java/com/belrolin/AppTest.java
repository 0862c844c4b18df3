/*
 * Base for the Robolectric tests. Each test gets a fresh BackendServer, started before it and
 * stopped after it, with Paper storage bound to the app. The Facebook and Stripe test switches are
 * reset after each test. All waiting goes through waitUntil, which idles the main looper so that
 * callbacks the app posted run while the server answers. The other helpers are the user's steps
 * (type, click, answer, pull) and readers of views and alert dialogs. Click and answer idle once
 * after the tap, while type does not.
 */
package com.belrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.belrolin.database.CommonData;
import com.belrolin.model.registration.RegistrationDataObj;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.RestClient;
import com.belrolin.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import io.paperdb.Paper;

/**
 * The one helper of the tests: a fresh backend stand-in for each test, the main looper idled while
 * the app waits for it, and the few steps a user takes on every screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void startServer() {
        server = new BackendServer();
        server.start();
        Paper.init(app());
    }

    @After
    public void stopServer() {
        server.stop();
        // Resetting the Facebook test user, logging out and withdrawing Stripe approval keeps one
        // test's sign-in or card approval from reaching the next test.
        com.facebook.login.LoginManager.signInForTest(null, null, null, null, null);
        com.facebook.login.LoginManager.getInstance().logOut();
        com.stripe.android.Stripe.approveForTest(false);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The condition is tested after each idle, so waitUntil(() -> true) idles the looper
        // exactly once; click, launch and answer use it that way to let posted work run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition fails, so a condition that turns
            // true late still passes; fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The 10 ms pause gives the server time to answer before the next idle; an
                // interrupt becomes a test failure.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Makes a verified account on the stand-in and stores its session as the app's login does. */
    protected BackendServer.Account signIn(String email) {
        // The account is created already verified, with fixed name, phone and password, so the app
        // treats it as a finished sign-up.
        BackendServer.Account account = server.addAccount("John", "Doe", email, "5551234567", "secret1", true);
        CommonData.saveAccessToken(server.tokenFor(email));
        try {
            // The access-token call runs synchronously through execute(), so the registration data
            // is saved before signIn returns. An IOException becomes a test failure.
            RegistrationDataObj data = RestClient.getApiInterface().accessToken(new CommonParams.Builder()
                    .add("access_token", CommonData.getAccessToken()).build().getMap())
                    .execute().body().toResponseModel(RegistrationDataObj.class);
            CommonData.saveRegistrationData(data);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return account;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the single idle
        // that follows runs what it posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitUntil(() -> true);
        return activity;
    }

    /** Waits until the activity starts the given screen, and returns (and consumes) its intent. */
    protected static Intent waitForStart(Activity from, Class<?> screen) {
        waitUntil(() -> {
            // peek leaves the intent queued while waiting. Only the final getNextStartedActivity
            // consumes it, so a later check sees the screen started after this one.
            Intent next = shadowOf(from).peekNextStartedActivity();
            // Intents without a component, such as implicit ones, are passed over.
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Intent intent) {
        try {
            // Loading the class named in the intent's component and launching it with that same
            // intent lets the new screen read the extras the caller set.
            return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the text directly and does not idle, so nothing the app posts in response runs until
     * the next wait.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** The alert dialog showing now, if any. */
    protected static Dialog alertDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans the shown dialogs newest first and takes the first one still showing that has an
        // R.id.tvMessage view; that view tells alerts apart from progress dialogs. Returns null
        // when there is none.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.tvMessage) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The message of the alert dialog showing now. */
    protected static String alert() {
        Dialog dialog = alertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
    }

    /** Waits for an alert with the given message. */
    protected static void waitForAlert(String message) {
        waitUntil(() -> message.equals(alert()));
    }

    /** Taps a button (R.id.btnPositive or R.id.btnNegative) of the alert showing now. */
    protected static void answer(int button) {
        // An alert must be showing; with none, alertDialog() returns null and this call throws.
        alertDialog().findViewById(button).performClick();
        waitUntil(() -> true);
    }

    /** Pulls a list down: the layout's refresh listener runs, as at the end of a pull. */
    protected static void pull(SwipeRefreshLayout swipe) {
        startPull(swipe);
        // The wait ends when the listener's work turns refreshing off.
        waitUntil(() -> !swipe.isRefreshing());
    }

    /** The start of a pull: the refresh is asked for, and its answer is still on the way. */
    protected static void startPull(SwipeRefreshLayout swipe) {
        try {
            // mListener is private, so reflection is used to reach the listener the screen set on
            // the layout.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Refreshing is set before the listener runs, as at the end of a real pull, so the
            // screen sees a refresh in progress. Waiting for the answer is left to the caller.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper for half a second, so that answers still on the way arrive. */
    protected static void quiet() {
        long end = System.currentTimeMillis() + 500;
        // end is fixed before the wait, so the condition holds only once half a second has passed,
        // and the looper is idled throughout.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    protected static String string(int id) {
        return app().getString(id);
    }

    protected static void assertText(String expected, Activity activity, int id) {
        assertEquals(expected, text(activity, id));
    }
}
