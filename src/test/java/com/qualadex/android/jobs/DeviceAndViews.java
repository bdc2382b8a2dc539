package com.qualadex.android.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.qualadex.android.R;
import com.qualadex.android.host.Host;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;


/** What several jobs' tests share: the device online, the page a web view was given, a day picked for a date. */
final class DeviceAndViews {
    /**
     * Holds only static helpers; never instantiated.
     */
    private DeviceAndViews() {
    }

    /** The device on a network with internet, as Android reports it. */
    static void online(Host host) {
        ConnectivityManager connectivity = host.app.getSystemService(ConnectivityManager.class);
        // Internet capability is set on the active network, the one the app's connectivity checks
        // read.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The HTML the web view with this id was given to show (Robolectric renders no page, so it stays hidden). */
    static String webContent(Activity screen, int id) {
        WebView view = screen.getWindow().getDecorView().findViewById(id);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
        // Takes the page given with a base URL first, else the plain one. String.valueOf keeps a
        // view that was never given a page from throwing here.
        return page != null ? page.data : String.valueOf(shadowOf(view).getLastLoadData());
    }

    /** Taps the date field, turns the picker it opens to this day (month from 0) and submits the picker. */
    static void pickDate(Host host, Activity screen, int year, int month, int day) {
        host.click(screen, R.id.date_input);
        // The dialog the tap opened has to be the latest one; any other dialog fails the cast.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the chosen date reach the date field before the caller goes on.
        host.settle();
    }
}
