/*
 * Starts the app through its manifest launcher intent and follows where the splash screen leads:
 * login on a fresh install, home with a stored token, an exit-or-retry dialog when offline or when
 * the version check fails, and update prompts for newer versions. Each test changes the fake
 * server or the network before calling start().
 */
package com.belrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belrolin.activity.HomeActivity;
import com.belrolin.activity.LoginActivity;
import com.belrolin.activity.SplashActivity;
import com.belrolin.server.BackendServer;

import org.junit.Test;

import java.time.Duration;

/** The start, from the manifest's launcher entry. */
public class StartTest extends AppTest {

    /** Starts the launcher activity and lets the splash's token delay pass. */
    private SplashActivity start() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = launch(SplashActivity.class, launch);
        // Robolectric's paused main looper runs delayed messages only when its clock moves; one
        // second covers the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    @Test
    public void freshInstallReachesLogin() {
        SplashActivity splash = start();
        Intent next = waitForStart(splash, LoginActivity.class);
        System.out.println("Start: SplashActivity reached " + next.getComponent().getShortClassName());
        // The splash finishes itself once it has started login.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedVerifiedTokenReachesHome() {
        signIn("john@example.com");
        waitForStart(start(), HomeActivity.class);
    }

    @Test
    public void offlineAsksToRetryOrExit() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadowed ConnectivityManager report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = start();
        assertEquals(string(R.string.error_internet_not_connected), alert());
        assertEquals(string(R.string.text_exit), text(alertDialog(), R.id.btnNegative));
        answer(R.id.btnNegative);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedVersionCheckOffersRetry() {
        // With the server stopped the version check fails; a new server is started before Retry so
        // the second check succeeds and login follows.
        server.stop();
        SplashActivity splash = start();
        waitUntil(() -> alert() != null);
        assertEquals(string(R.string.text_retry), text(alertDialog(), R.id.btnPositive));
        server = new BackendServer();
        server.start();
        answer(R.id.btnPositive);
        waitForStart(splash, LoginActivity.class);
    }

    @Test
    public void newerVersionsAskForTheUpdate() {
        // A higher current version brings an update dialog whose negative answer goes on to login;
        // once the critical version matches, the negative button is hidden and the positive answer
        // starts an ACTION_VIEW intent.
        server.currentVersion = 104;
        SplashActivity splash = start();
        waitUntil(() -> alert() != null);
        answer(R.id.btnNegative);
        waitForStart(splash, LoginActivity.class);

        server.criticalVersion = 104;
        splash = start();
        waitUntil(() -> alert() != null);
        assertEquals(android.view.View.GONE, alertDialog().findViewById(R.id.btnNegative).getVisibility());
        answer(R.id.btnPositive);
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivityForResult().intent.getAction());
    }
}
