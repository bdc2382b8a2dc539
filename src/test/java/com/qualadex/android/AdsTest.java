package com.qualadex.android;

import static com.qualadex.android.ResumeWidgetTest.home;
import static com.qualadex.android.ResumeWidgetTest.markKnown;
import static com.qualadex.android.ResumeWidgetTest.openCardiacCare;
import static com.qualadex.android.jobs.StudyScreens.answerCardiacCare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.qualadex.android.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Interstitial ads for free users, counted in answered cards; none for a paying user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class AdsTest {

    /** The ad network's answers to the app, in order. */
    private final List<String> adCalls = new ArrayList<>();

    @Before
    public void anInterstitialEverySecondAnswer() throws Exception {
        // An interstitial is due after every second answered card.
        setInterval(2);
    }

    @After
    public void noExperiment() throws Exception {
        // Resets the interval to 0 so that later tests don't inherit it.
        setInterval(0);
    }

    /**
     * The A/B test's interval of answered cards between two interstitials (the Apptimize stand-in answers its default).
     */
    private static void setInterval(int interval) {
        Host.setApptimizeVariable("INTERSTITIAL_AD_INTERVAL", interval);
    }

    /** Records each answer the ad network gives the listener the app set, and passes it on. */
    private void recordAds() throws Exception {
        // The listener the app set is read back, so that the proxy can forward to it.
        Field field = IronSource.class.getDeclaredField("sInterstitialListener");
        field.setAccessible(true);
        InterstitialListener app = (InterstitialListener) field.get(null);
        IronSource.setInterstitialListener((InterstitialListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{InterstitialListener.class},
                (proxy, method, args) -> {
                    adCalls.add(method.getName());
                    // Forwards each call to the app's listener; when the app set none, the call is
                    // only recorded.
                    return app == null ? null : method.invoke(app, args);
                }));
    }

    @Test
    public void aFreeUserIsAskedForAnInterstitialAtEverySecondAnswer() throws Exception {
        Host host = new Host();
        String[] account = Host.newAccount("Free");
        Host.onboard(account[0], account[1]);
        home(host, account);
        openCardiacCare(host);
        // Recording starts after the deck is open, so only the answers count.
        recordAds();
        answerCardiacCare(host, "2000");
        markKnown(host);
        // One answer is not enough to ask for an ad.
        assertEquals("[]", adCalls.toString());
        answerCardiacCare(host, "2000");
        // the ad was asked for; the stand-in network has none to show
        assertEquals("[onInterstitialAdLoadFailed]", adCalls.toString());
    }

    @Test
    public void aPayingUserIsShownNone() throws Exception {
        Host host = new Host();
        String[] account = Host.newAccount("Paying");
        Host.onboard(account[0], account[1]);
        // The receipt is posted before the home screen loads, so the purchase is in place before
        // studying.
        Host.receipt(Host.auth(account[0], account[1]), 2);
        home(host, account);
        // Confirms the purchase was registered before any card is answered.
        assertTrue(PurchaseOrderHelper.getInstance(host.app).getPurchaseData().purchasedCategoryIds.contains(11));
        openCardiacCare(host);
        recordAds();
        answerCardiacCare(host, "2000");
        markKnown(host);
        answerCardiacCare(host, "2000");
        // Two answers, and not a single call to the ad network.
        assertEquals("[]", adCalls.toString());
    }
}
