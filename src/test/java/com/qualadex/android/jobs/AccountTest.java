/*
 * Exercises the Welcome account flows against the server: signing in, signing up, resetting the
 * password, and the social sign-in buttons. Each test builds its own Host and drives the screens
 * by view id. It reads the outcome from the latest dialog, the top activity, field errors or the
 * stored active user. Host.newAccount and Host.auth reach the server directly, to prepare an
 * account before the UI runs or to confirm one afterwards.
 */
package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.host.Host;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.List;
import java.util.UUID;

/** Signing up, signing in and resetting the password from Welcome. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    /**
     * Returns the visible texts of the most recent dialog, and fails if none has been shown.
     * Because it reads the latest dialog, it can return an earlier dialog when a step shows no new
     * one.
     */
    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return Host.visibleTexts(dialog.getWindow().getDecorView());
    }

    @Test
    public void signInWithEmailAndPasswordLandsOnHomeAndAWrongPasswordShowsTheError() {
        // The returned array holds the email at index 0 and the password at index 1, as both
        // signIn calls below use them.
        String[] account = Host.newAccount("Sam");
        Host.onboard(account[0], account[1]);

        Host host = new Host();
        // Appending a suffix makes the password wrong, so the app stays on UserAccountActivity
        // with forgot_password still offered.
        Activity screen = host.signIn(account[0], account[1] + "-wrong");
        assertTrue(screen instanceof UserAccountActivity);
        assertNotNull(Host.find(screen.getWindow().getDecorView(), R.id.forgot_password));
        List<String> texts = dialogTexts();
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.ua_message_user_unable_to_signin)));

        // A new Host makes the correct sign-in start over instead of continuing from the screen
        // the failed attempt left behind.
        Host fresh = new Host();
        fresh.signIn(account[0], account[1]);
        fresh.backToHome();
    }

    /**
     * Launches the app, taps sign_up and returns whichever activity is then on top.
     */
    static Activity signUpScreen(Host host) {
        Activity screen = host.launchApp();
        host.click(screen, R.id.sign_up);
        return host.top();
    }

    static void fill(Host host, Activity screen, String name, String email, String password) {
        host.type(screen, R.id.first_name, name);
        host.type(screen, R.id.email, email);
        host.type(screen, R.id.password, password);
    }

    @Test
    public void signUpLandsOnHomeAndNoNetworkOrATakenEmailShowsWhyNot() throws Exception {
        String[] taken = Host.newAccount("Kim");
        Host host = new Host();
        Activity screen = signUpScreen(host);
        fill(host, screen, "Zoë", taken[0], "password-1");
        // With all three fields filled, create_account must be enabled, or the clicks below would
        // do nothing.
        assertTrue(Host.find(screen.getWindow().getDecorView(), R.id.create_account).isEnabled());
        // no network: no host name resolves (each connection goes by a proxy whose name does not)
        ProxySelector network = ProxySelector.getDefault();
        // Restoring the default in finally lets the later clicks in this test, and other tests,
        // reach the server again.
        ProxySelector.setDefault(ProxySelector.of(InetSocketAddress.createUnresolved("offline.invalid", 80)));
        try {
            host.click(screen, R.id.create_account);
        } finally {
            ProxySelector.setDefault(network);
        }
        assertTrue(dialogTexts().toString(), dialogTexts().contains(screen.getString(R.string.ua_message_user_unable_to_register)));

        // With the network back, the request reaches the server, which rejects the email because
        // newAccount already registered it.
        host.click(screen, R.id.create_account);
        assertTrue(host.top() instanceof UserAccountActivity);
        List<String> texts = dialogTexts();
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.ua_account_already_exists)));

        // A random UUID keeps the email unused on every run, so this sign-up is not refused as
        // taken.
        String email = "lee-" + UUID.randomUUID() + "@example.com";
        host.type(screen, R.id.email, email);
        host.click(screen, R.id.create_account);
        // Leaving UserAccountActivity shows that sign-up went through; on failure the message
        // names the activity on top.
        assertFalse(String.valueOf(host.top()), host.top() instanceof UserAccountActivity);
        // The active user id is loaded from local storage, so the stored user must carry the new
        // email.
        assertEquals(email, AssetHelper.loadUser(host.app, UserHelper.getActiveUser(host.app)).getEmail());
        // the account is on the server
        Host.auth(email, "password-1");
    }

    @Test
    public void signUpWithAShortPasswordShowsTheAppsMessageAndSendsNothing() throws Exception {
        String email = "pat-" + UUID.randomUUID() + "@example.com";
        Host host = new Host();
        Activity screen = signUpScreen(host);
        // "short" has five characters, below the eight that the error string requires.
        fill(host, screen, "Pat", email, "short");
        host.click(screen, R.id.create_account);

        assertTrue(host.top() instanceof UserAccountActivity);
        // The password EditText sits two levels below its TextInputLayout, which is where the
        // error text is set.
        TextInputLayout password = (TextInputLayout) screen.findViewById(R.id.password).getParent().getParent();
        assertEquals(screen.getString(R.string.ua_must_be_at_least_8_characters), String.valueOf(password.getError()));
        // An invalid email must disable create_account even after the password error.
        host.type(screen, R.id.email, "not-an-email");
        assertFalse(Host.find(screen.getWindow().getDecorView(), R.id.create_account).isEnabled());
        // the server holds no account for it
        try {
            // auth reports a refused sign-in by throwing IllegalStateException. The AssertionError
            // below is not caught by that handler, so a successful auth fails the test.
            Host.auth(email, "short");
            throw new AssertionError("an account was made");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("failed: 4"));
        }
    }

    @Test
    public void resetPasswordForAKnownEmailSendsTheRequest() {
        String[] account = Host.newAccount("Ray");
        Host host = new Host();
        Activity screen = host.launchApp();
        // log_in opens the sign-in screen, where the forgot_password link lives.
        host.click(screen, R.id.log_in);
        host.click(host.top(), R.id.forgot_password);
        host.type(host.top(), R.id.email, account[0]);
        host.click(host.top(), R.id.action_button);

        List<String> texts = dialogTexts();
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.ua_message_email_has_been_sent)));
    }

    @Test
    public void socialSignInFailsCleanly() {
        Host host = new Host();
        Activity screen = host.launchApp();
        // no Facebook app id here: the code offers no Facebook sign-in
        assertNull(Host.find(screen.getWindow().getDecorView(), R.id.facebook_button));
        // One Tap asked Google Play services (absent) for a credential on opening; nothing is shown for it
        assertTrue(ShadowLog.getLogsForTag("GoogleApiManager").stream().anyMatch(log -> log.msg.contains("auth-api") && log.msg.contains("not available")));
        // The unavailable credential request leaves no dialog behind.
        assertNull(ShadowDialog.getLatestDialog());

        host.click(screen, R.id.log_in);
        View google = Host.find(screen.getWindow().getDecorView(), R.id.google_button);
        google.performClick();
        // peekNextStartedActivity leaves the intent queued, so settle can still act on it.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", shadowOf(host.app).peekNextStartedActivity().getComponent().getClassName());
        host.settle();
        // Google's sign-in hub answers cancelled: nothing shown, the button usable again, still signed out
        assertSame(screen, host.top());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(google.isEnabled());
        // An active user id of 0 means no one is signed in.
        assertEquals(0, UserHelper.getActiveUser(host.app));
    }
}
