/*
 * Checks app shortcuts and deep links. The dynamic shortcuts published after a signed-in sync, and
 * a deep link, are each opened in a fresh Host from the launcher activity. In every case the
 * launch first lands on the upgrade offer, and the test goes back from it to the screen
 * underneath. A one-time password is requested from the accounts API and used in login links: a
 * wrong one leaves an error and the Welcome screen, and the right one stores the user. The last
 * test calls the Utils deep-link methods directly, checking that a navigation item survives a
 * round trip and which URIs are accepted.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.View;

import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** App shortcuts and deep links, and the deep-link rules both rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsAndDeepLinksTest {

    /** Starts the launcher activity with an intent, and closes the upgrade offer the app opens above its screen. */
    private static Activity pastTheOffer(Host host, Intent intent) {
        // The offer is expected on top of whatever the intent opens, so back() returns the
        // destination screen beneath it.
        Activity offer = host.launch(intent);
        assertTrue(String.valueOf(offer), offer instanceof UpgradeActivity);
        return host.back();
    }

    @Test
    public void afterASyncTheShortcutsGroupBecomesShortcutsThatOpenTheirDestinations() {
        Host host = new Host();
        // Signing in and reaching home runs the sync that, per the assertions below, publishes the
        // dynamic shortcuts.
        host.signedInHome("Shortcuts");

        List<ShortcutInfo> shortcuts = host.app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        List<String> labels = new ArrayList<>();
        for (ShortcutInfo shortcut : shortcuts) {
            labels.add(shortcut.getShortLabel().toString());
        }
        // The order is asserted because the intents below are taken by index: 1 is Search and 2 is
        // Quick start.
        assertEquals(List.of("Question of the day", "Search", "Quick start"), labels);

        Intent search = shortcuts.get(1).getIntent();
        assertEquals(ShortcutsHelper.ACTION, search.getAction());
        // Each shortcut opens in a new Host, and the Intent copy constructor keeps the published
        // shortcut's intent unchanged.
        Activity screen = pastTheOffer(new Host(), new Intent(search));
        assertTrue(String.valueOf(screen), screen instanceof SearchActivity);
        // Quick start: the practice questions not answered yet.
        screen = pastTheOffer(new Host(), new Intent(shortcuts.get(2).getIntent()));
        assertTrue(String.valueOf(screen), screen instanceof ViewPagerActivity);
    }

    @Test
    public void aDeepLinkOpensItsDestinationFromTheLauncherActivity() {
        // An account is signed in and brought to home in one host before the link is opened in a
        // second one.
        new Host().signedInHome("Linked");

        Activity screen = pastTheOffer(new Host(), new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://links.studyhub.example/deeplinks/com.qualadex.dearbornstatespecific/search")));
        assertTrue(String.valueOf(screen), screen instanceof SearchActivity);
    }

    @Test
    public void theOneTimePasswordLoginLinkSignsInAndAWrongOneLeavesTheWelcomeScreen() throws Exception {
        String[] account = Host.newAccount("Otp");
        Host.onboard(account[0], account[1]);
        // Asks the accounts API for a one-time password for the onboarded email. The JSON body
        // {"email": ...} is written before the response is read, and the password is taken from
        // its "otp" field.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://accounts.example/api/v3/one_time_passwords").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        connection.getOutputStream().write(new JSONObject().put("email", account[0]).toString().getBytes(StandardCharsets.UTF_8));
        String otp;
        try (InputStream in = connection.getInputStream()) {
            otp = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("otp");
        }

        // A wrong password: the error, then the Welcome screen, from which the person can sign in.
        Host wrong = new Host();
        // Prefixing "wrong-" makes the password differ from the one just issued, so sign-in fails.
        wrong.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.studyhub.example/deeplinks/965029986/login?otp=wrong-" + otp)));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Host.visibleTexts(dialog).toString(), Host.visibleTexts(dialog).containsAll(List.of("Unable to sign in", "The email or password is not valid.")));
        Host.findText(dialog, "OK").performClick();
        wrong.settle();
        // From the Welcome screen, log_in leads to a screen with a password field.
        wrong.click(wrong.top(), R.id.log_in);
        assertNotNull(Host.find(wrong.top().getWindow().getDecorView(), R.id.password));

        Host host = new Host();
        // The issued password unchanged; the checks below read the signed-in user back from local
        // storage.
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.studyhub.example/deeplinks/965029986/login?otp=" + otp)));

        UserAsset user = AssetHelper.loadUser(host.app, UserHelper.getActiveUser(host.app));
        assertEquals(account[0], user.getEmail());
        // A stored authentication token shows the sign-in completed, not just that the email was
        // saved.
        assertTrue(user.getAuthenticationToken() != null);
        host.backToHome();
    }

    @Test
    public void deepLinksNameThisAppOnTheLinksHostAndASupportedDestination() {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination("flashcard_categories");
        item.setResourceId(1);
        CategoryAsset category = new CategoryAsset();
        category.setId(7);
        item.getExtraBundle().putParcelable("key_extra_bundle_asset", category);

        // The category is carried as a parcelable in the item's extra bundle. After
        // createDeeplinkUri and parsing back, the destination, resource id 1 and category id 7 are
        // all expected to come through.
        Uri uri = Utils.createDeeplinkUri(item);
        NavigationItemAsset parsed = Utils.getNavigationItemAssetFromUri(RuntimeEnvironment.getApplication(), uri);
        assertEquals("flashcard_categories", parsed.getNavigationDestination());
        assertEquals(1, parsed.getResourceId());
        assertEquals(7, ((CategoryAsset) parsed.getExtraBundle().getParcelable("key_extra_bundle_asset")).getId());

        // The accepted link uses https, the links host, and the package name as the app segment.
        // The rejected ones differ in only one part each: http instead of https, "1234" as the app
        // segment, or another host.
        assertTrue(Utils.isDeeplinkUri(Uri.parse("https://links.studyhub.example/deeplinks/com.qualadex.dearbornstatespecific/qotd")));
        assertFalse(Utils.isDeeplinkUri(Uri.parse("http://links.studyhub.example/deeplinks/965029986/qotd")));
        assertFalse(Utils.isDeeplinkUri(Uri.parse("https://links.studyhub.example/deeplinks/1234/qotd")));
        assertFalse(Utils.isDeeplinkUri(Uri.parse("https://elsewhere.example/deeplinks/965029986/qotd")));
        // A well-formed link whose destination is not supported parses to null rather than to an
        // item.
        assertNull(Utils.getNavigationItemAssetFromUri(RuntimeEnvironment.getApplication(),
                Uri.parse("https://links.studyhub.example/deeplinks/965029986/no_such_destination")));

        assertTrue(Utils.isAdminLoginDeeplinkUri(Uri.parse("https://links.studyhub.example/deeplinks/965029986/login?otp=x")));
        // The login link is only recognised under the deeplinks path with an app segment; /login
        // straight off the host is rejected.
        assertFalse(Utils.isAdminLoginDeeplinkUri(Uri.parse("https://links.studyhub.example/login?otp=x")));
    }
}
