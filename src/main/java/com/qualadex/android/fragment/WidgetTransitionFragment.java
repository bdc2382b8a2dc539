/*
 * Shows a transition banner passed in as a parcelable argument and starts a questionnaire when its
 * action view is tapped. newInstance puts the Banner into the arguments, onCreate reads it into
 * mBanner, and onViewCreated renders its title, text and call-to-action as compact HTML. Each of
 * these TextViews is made visible only when its string is non-empty. On a tap, TransitionHelper
 * starts the questionnaire, and when it returns a navigation item an analytics event records its
 * deep link together with the banner's title and text.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.transitions.Banner;

import java.util.HashMap;

public class WidgetTransitionFragment extends BaseFragment {
    public static final String ARGS_BANNER = "args_banner";

    /**
     * Set in onCreate from the arguments; onViewCreated and onClick read it without a null check,
     * so the fragment relies on being built through newInstance.
     */
    private Banner mBanner;

    public static WidgetTransitionFragment newInstance(@NonNull Banner banner) {
        Debug.v();

        WidgetTransitionFragment fragment = new WidgetTransitionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_BANNER, banner);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        if (view.getId() == R.id.action_view) {
            // A null result means no destination was opened, and in that case no event is logged.
            NavigationItemAsset navigationItemAsset = TransitionHelper.getInstance(mContext).startQuestionnaire((Activity) mContext);
            if (navigationItemAsset != null) {
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put(getString(R.string.property_link_destination),
                        Utils.createDeeplinkUri(navigationItemAsset).toString());
                // Title and text are joined with a newline, as in "Title\nBody".
                eventProperties.put(getString(R.string.property_text),
                        mBanner.title + "\n" + mBanner.text);

                Analytics.getInstance().trackEvent(R.string.event_selected_banner, eventProperties);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle bundle = getArguments();
        // Without arguments, mBanner stays null.
        if (bundle != null) {
            mBanner = bundle.getParcelable(ARGS_BANNER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_transition, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.title);
        // A null or empty string leaves the view with its layout visibility unchanged.
        if (!TextUtils.isEmpty(mBanner.title)) {
            title.setText(Html.fromHtml(mBanner.title, Html.FROM_HTML_MODE_COMPACT));
            title.setVisibility(View.VISIBLE);
        }

        TextView text = view.findViewById(R.id.text);
        if (!TextUtils.isEmpty(mBanner.text)) {
            text.setText(Html.fromHtml(mBanner.text, Html.FROM_HTML_MODE_COMPACT));
            text.setVisibility(View.VISIBLE);
        }

        TextView cta = view.findViewById(R.id.cta);
        if (!TextUtils.isEmpty(mBanner.cta)) {
            cta.setText(Html.fromHtml(mBanner.cta, Html.FROM_HTML_MODE_COMPACT));
            cta.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.action_view).setOnClickListener(this);
    }

    /**
     * There is nothing to refresh, because the banner content is fixed once the view is created.
     */
    @Override
    public void updateView(int loaderId) {
        Debug.v();
    }
}
