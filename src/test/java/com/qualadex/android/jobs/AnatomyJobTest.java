package com.qualadex.android.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.HKHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.activity.HKActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.UserAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J28: 3D anatomy. HumanKit needs its API key and secret in the manifest, which this build has not (no key is made
 * for a licence check), so the model stays unavailable: for an unpaid user, and for one the test makes a subscriber.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnatomyJobTest {

    @Test
    public void modelStaysUnavailableWithoutHumanKitKey() throws Exception {
        Host host = new Host();
        Jobs24To30.online(host);
        Activity home = host.signedInHome("Ana");
        assertModelUnavailable(host, home);

        // The test's own purchase of the subscription, then the app started again to take it in.
        UserAsset user = AssetHelper.loadUser(home, UserHelper.getActiveUser(home));
        Host.receipt(new String[]{user.getEmail(), user.getAuthenticationToken()}, 2);
        home = host.restart();
        assertNotNull(AssetHelper.loadPurchaseReceiptActive(home, 2));
        assertModelUnavailable(host, home);
    }

    /** Opens the media library's "3D heart" card as the widget does when tapped, then its model. */
    private static void assertModelUnavailable(Host host, Activity home) {
        Utils.openCardAsset(home, AssetHelper.loadCardAsset(home, 616));
        host.settle();
        Activity description = host.top();
        assertTrue(String.valueOf(description), description instanceof AssetDescriptionActivity);
        assertTrue(Jobs24To30.texts(description), Jobs24To30.texts(description).contains("3D heart"));
        host.click(description, R.id.button_open);

        Activity model = host.top();
        assertTrue(String.valueOf(model), model instanceof HKActivity);
        assertTrue(Jobs24To30.texts(model), Jobs24To30.texts(model).contains(model.getString(R.string.something_went_wrong)));
        assertFalse(HKHelper.getInstance().isHKAvailable());
        host.back();
        host.back();
    }
}
