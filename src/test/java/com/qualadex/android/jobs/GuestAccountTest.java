package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.fentetec.mobile.sdk.FreshSdkApp;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.UserAsset;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

/**
 * The guest account the start makes when the Apptimize variable guest_account names a classification. A new install
 * is a new Fentetec device too, whose inbox holds the unread welcome message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshSdkApp.class, qualifiers = "w411dp-h1400dp")
public class GuestAccountTest {

    /** Sets guest_account as an Apptimize experiment would (the stand-in runs none, so it answers its default). */
    private static void setGuestAccount(String classification) {
        // A null classification clears the variable.
        Host.setApptimizeVariable("GUEST_ACCOUNT", classification);
    }

    /**
     * Clears the variable after each test, so later tests in the same process start without a
     * guest account.
     */
    @After
    public void noGuestAccount() {
        setGuestAccount(null);
    }

    @Test
    public void aNewInstallStartsAsAGuestWhoThenCreatesAnAccount() throws Exception {
        // This classification has to come back from the server's record of the guest below.
        setGuestAccount("student");
        Host host = new Host();
        // The first start waits for the first sync; on top, the inbox's important welcome message (web content, which
        // Robolectric does not draw), then the launch offer, then the home built from the content: the plan's bottom
        // navigation and dashboards, and no dialog over it (no share prompt on the first day).
        String message = DeviceAndViews.webContent(host.launchApp(), R.id.content_web_view);
        assertTrue(message, message.contains("Here's how to get the most out of your first week."));
        Activity offer = host.back();
        assertTrue(String.valueOf(offer), offer instanceof UpgradeActivity);
        Activity home = host.back();
        assertTrue(String.valueOf(home), home instanceof HomeWidgetActivity);
        BottomNavigationView navigation = home.findViewById(R.id.bottom_navigation);
        assertTrue(navigation.isShown());
        assertEquals("Home", String.valueOf(navigation.getMenu().getItem(0).getTitle()));
        List<String> texts = Host.visibleTexts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Unlock everything") && texts.contains("Question of the day"));
        // Every dialog shown so far must be dismissed; the message lists the texts of one still
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(Host.visibleTexts(dialog.getWindow().getDecorView()).toString(), dialog.isShowing());
        }
        UserAsset guest = AssetHelper.loadUser(host.app, UserHelper.getActiveUser(host.app));
        assertTrue(guest.getEmail(), guest.getEmail().endsWith("@guest.example"));
        // The email and token pair the server requests take.
        String[] auth = {guest.getEmail(), guest.getAuthenticationToken()};
        JSONObject held = Host.request("GET", "https://sync-service.example/api/v3/user", auth, null);
        assertEquals("guest", held.getString("account_type"));
        assertEquals("student", held.getString("classification"));
        View strip = home.findViewById(R.id.guest_account_holder);
        assertEquals(List.of("Sign in", "Create an account"), Host.visibleTexts(strip));
        // The sign-up link starts right of the sign-in link's right edge, so the two neither
        // overlap nor touch.
        assertTrue("two links, apart", strip.findViewById(R.id.sign_up).getLeft() > strip.findViewById(R.id.sign_in).getRight());

        // the guest turns into an account: a name and an email now, the password through the emailed link
        host.clickText(home, "Create an account");
        Activity signUp = host.top();
        String email = "gia-" + UUID.randomUUID() + "@example.com";
        host.type(signUp, R.id.first_name, "Gia");
        host.type(signUp, R.id.email, email);
        host.click(signUp, R.id.create_account);
        assertEquals(home.getString(R.string.guest_account_email_sent), ShadowToast.getTextOfLatestToast());

        JSONObject account = Host.request("POST", "https://service.example/api/v3/sessions", null, new JSONObject()
                .put("user", new JSONObject().put("email", email).put("password", guest.getEmail().split("@")[0])));
        // The same id: the guest is converted, not replaced by a new account.
        assertEquals(guest.getId(), account.getInt("id"));
        assertEquals("email", account.getString("account_type"));
        // A reset token is set, for the password chosen through the emailed link.
        assertFalse(account.isNull("reset_password_token"));
        assertEquals(email, AssetHelper.loadUser(host.app, UserHelper.getActiveUser(host.app)).getEmail());
        assertTrue(String.valueOf(host.top()), host.top() instanceof HomeWidgetActivity);
        // Once converted, the guest strip no longer shows.
        assertFalse(host.top().findViewById(R.id.guest_account_holder).isShown());
    }
}
