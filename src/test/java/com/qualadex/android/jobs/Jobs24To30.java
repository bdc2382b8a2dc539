package com.qualadex.android.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.NavigationItemAsset;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;


/** What the tests of jobs J24-J30 share: the device online, a navigation item tapped, a view tapped by its text. */
final class Jobs24To30 {
    private Jobs24To30() {
    }

    /** The device on a network with internet, as Android reports it. */
    static void online(Host host) {
        ConnectivityManager connectivity = host.app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Opens the seed's navigation item with this destination as the app does when it is tapped. */
    static Activity open(Host host, Activity screen, String destination) {
        NavigationItemAsset item = AssetHelper.loadNavigationItems(screen, destination).get(0);
        FragmentFactory.setFragment(screen, item);
        host.settle();
        return host.top();
    }

    /** Taps the visible view showing this text (or its nearest clickable parent). */
    static void tap(Host host, Activity screen, String text) {
        View view = withText(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + screen.getClass().getSimpleName() + ": " + Host.visibleTexts(screen.getWindow().getDecorView()));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.settle();
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
    }

    static String texts(Activity screen) {
        return String.valueOf(Host.visibleTexts(screen.getWindow().getDecorView()));
    }

    /** The HTML the web view with this id was given to show (Robolectric renders no page, so it stays hidden). */
    static String webContent(Activity screen, int id) {
        WebView view = screen.getWindow().getDecorView().findViewById(id);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
        return page != null ? page.data : String.valueOf(shadowOf(view).getLastLoadData());
    }
}
