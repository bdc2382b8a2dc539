package com.qualadex.android.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qualadex.android.HKHelper;
import com.qualadex.android.R;
import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.activity.HKActivity;
import com.qualadex.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 3D anatomy. HumanKit needs its API key and secret in the manifest, which this build has not (no key is made
 * for a licence check), so the model stays unavailable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnatomyJobTest {

    @Test
    public void modelStaysUnavailableWithoutHumanKitKey() {
        Host host = new Host();
        // The device goes online before the home opens.
        DeviceAndViews.online(host);
        Activity home = host.signedInHome("Ana");
        // The home's media library lists the 3D heart card.
        host.clickText(home, "3D heart");
        Activity description = host.top();
        assertTrue(String.valueOf(description), description instanceof AssetDescriptionActivity);
        assertTrue(Host.visibleTexts(description.getWindow().getDecorView()).contains("3D model"));
        // The open button still starts HKActivity even without the key.
        host.click(description, R.id.button_open);

        Activity model = host.top();
        assertTrue(String.valueOf(model), model instanceof HKActivity);
        // The activity shows the generic error text in place of a model.
        assertTrue(Host.visibleTexts(model.getWindow().getDecorView()).contains(model.getString(R.string.something_went_wrong)));
        // The helper's availability flag stays false after the attempt.
        assertFalse(HKHelper.getInstance().isHKAvailable());
    }
}
