/*
 * Shows an about screen with three buttons that all report taps to one onClick handler.
 * onCreateView reads the Facebook and Twitter links from the App singleton into fields and hides
 * each button whose link is empty, so onClick is only reached for a link that was present. Each
 * social tap logs an analytics event before opening its link with a view intent, while the rate
 * button hands off to Utils.requestAppRating.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

public class AboutFragment extends NavigationFragment {

    private String mFacebookLink;
    private String mTwitterLink;

    /**
     * Built through this factory so that setupBundle can attach the navigation item and depth
     * before the fragment is used.
     */
    public static AboutFragment newInstance(NavigationItemAsset item, int depth) {
        Debug.v();
        AboutFragment instance = new AboutFragment();
        setupBundle(instance, item, depth);
        return instance;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        int id = view.getId();
        if (id == R.id.facebook) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_on_like_us_on_facebook);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // mFacebookLink is filled in onCreateView, and the button is hidden there when it is
            // empty, so a visible button always has a non-empty link to parse.
            intent.setData(Uri.parse(mFacebookLink));
            startActivity(intent);
        } else if (id == R.id.twitter) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_on_follow_us_on_twitter);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mTwitterLink));
            startActivity(intent);
        } else if (id == R.id.rate) {
            // The cast requires the hosting context to be an Activity.
            Utils.requestAppRating((Activity) mContext);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // These three ids must exist in the view returned by the superclass, since the
        // findViewById results are used without a null check.
        view.findViewById(R.id.facebook).setOnClickListener(this);
        view.findViewById(R.id.twitter).setOnClickListener(this);
        view.findViewById(R.id.rate).setOnClickListener(this);

        mFacebookLink = App.getInstance(mContext).getFacebookLink();
        // TextUtils.isEmpty is true for both null and "", so either a missing link or a blank one
        // hides the button.
        if (TextUtils.isEmpty(mFacebookLink)) {
            ((Button) view.findViewById(R.id.facebook)).setVisibility(View.GONE);
        }

        mTwitterLink = App.getInstance(mContext).getTwitterLink();
        if (TextUtils.isEmpty(mTwitterLink)) {
            ((Button) view.findViewById(R.id.twitter)).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_about;
    }
}
