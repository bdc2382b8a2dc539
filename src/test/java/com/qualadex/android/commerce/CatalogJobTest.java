package com.qualadex.android.commerce;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.QuestionnaireCatalogActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.UserAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

/**
 * The catalog lists its add-on pages, a page shows its sections, and the add-on's action is "add" (through the
 * catalog questionnaire), then "open" while its free receipt runs, and "disable" ends that receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class CatalogJobTest {

    @Test
    public void theCatalogsAddOnIsAddedOpenedAndDisabledWithinItsReceiptsDates() {
        Host host = new Host();
        Activity home = host.signedInHome("Cato");

        host.clickText(host.top(), "Add-ons");
        List<String> catalog = texts(host.top());
        assertTrue(catalog.toString(), catalog.contains("Add-ons for you") && catalog.contains("Pharmacology") && catalog.contains("Medication questions"));
        host.clickText(host.top(), "Pharmacology");
        List<String> page = texts(host.top());
        assertTrue(page.toString(), page.contains("Eleven next-generation questions on medications.") && page.contains("Know your meds")
                && page.contains("Just what I needed") && page.contains("Add to my plan"));

        // Add: the page's own prompt, whose "Add" starts the catalog questionnaire that grants the add-on.
        host.clickText(host.top(), "Add to my plan");
        // getLatestDialog returns the most recently shown dialog, so this is the prompt only if
        // the click opened no other dialog after it.
        Dialog prompt = ShadowDialog.getLatestDialog();
        List<String> texts = Host.visibleTexts(prompt.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Add Pharmacology?") && texts.contains("It joins your study plan."));
        Host.findText(prompt.getWindow().getDecorView(), "Add").performClick();
        host.settle();
        assertTrue(String.valueOf(host.top()), host.top() instanceof QuestionnaireCatalogActivity);
        // The app is left before the receipt is posted, so it can pick up the receipt only on the
        // restart that follows.
        host.leaveApp();

        // The questionnaire's free receipt for the add-on (left on the server, as when answered on another device).
        UserAsset user = AssetHelper.loadUser(home, UserHelper.getActiveUser(home));
        // The receipt id is random so each run posts a new receipt. It starts a minute ago because
        // a receipt is active only after its start, and expiry 0 means it never expires.
        UpgradeJobTest.postReceipt(new String[]{user.getEmail(), user.getAuthenticationToken()}, UUID.randomUUID().toString(), 4, false,
                System.currentTimeMillis() - 60_000, 0);
        host.restart();
        // home is taken from the second restart, since the profile button below is clicked on that
        // screen.
        home = host.restart();
        host.clickText(host.top(), "Add-ons");
        host.clickText(host.top(), "Pharmacology");
        assertTrue(texts(host.top()).toString(), texts(host.top()).contains("Open"));
        // Two backs leave the page and then the catalog, returning to home.
        host.back();
        host.back();

        // Disable, from the profile's add-ons: its receipt ends now, and the page offers "add" again.
        home.findViewById(R.id.user_account).performClick();
        host.settle();
        host.clickText(host.top(), "Pharmacology");
        host.clickText(host.top(), "Disable");
        Dialog remove = ShadowDialog.getLatestDialog();
        assertTrue(Host.visibleTexts(remove.getWindow().getDecorView()).contains("Remove Pharmacology?"));
        Host.findText(remove.getWindow().getDecorView(), "Remove").performClick();
        host.settle();
        // "Disable" disappears from the same screen right after Remove, before any restart.
        assertFalse(texts(host.top()).toString(), texts(host.top()).contains("Disable"));
        // After a restart the page offers "Add to my plan" again, so the ended receipt outlasts
        // the restart.
        host.restart();
        host.clickText(host.top(), "Add-ons");
        host.clickText(host.top(), "Pharmacology");
        assertTrue(texts(host.top()).toString(), texts(host.top()).contains("Add to my plan"));
    }

    private static List<String> texts(Activity screen) {
        return Host.visibleTexts(screen.getWindow().getDecorView());
    }
}
