/*
 * Shows the welcome screen for signing up: a title with the product name, a subtitle built from a
 * product-specific template, third-party sign-up buttons, a sign-up button, terms of use and a
 * "log in instead" link. onCreate records an analytics view event, and onViewCreated fills the
 * views and wires them through base-class helpers. Taps on log in or sign up are tracked, then a
 * new navigation item made from the current one is tagged with a user-action code and passed to
 * setFragment.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

public class WelcomeFragment extends BaseUserAccountFragment {

    /**
     * Joins the plain "already have an account" prefix with the HTML-parsed bold sign-in text,
     * which is tinted floater_two over its whole length.
     */
    private CharSequence getLogInInsteadText() {
        Spanned signIn = Html.fromHtml(getString(R.string.sign_in_bold),
                Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
        SpannableString signInSpan = new SpannableString(signIn);
        // The span runs from 0 to the full length of the sign-in text, so only that part is
        // coloured and the prefix keeps the TextView's colour.
        signInSpan.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.floater_two)),
                0,
                signInSpan.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return TextUtils.concat(getString(R.string.already_have_an_account), signInSpan);
    }

    /**
     * Passes the subtitle template and the placeholder resource's text to
     * AssetHelper.loadProductVar, then parses the result as compact HTML.
     */
    private Spanned getWelcomeScreenSubtitle(@StringRes int placeholder) {
        String str = getString(R.string.welcome_screen_subtitle);
        str = AssetHelper.loadProductVar(mContext, str, getString(placeholder));
        return Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
    }

    public static WelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    /*
     * Lifecycle Methods
     * ------------------------------------------------------------ */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on each onCreate, so recreating the fragment records the view event again.
        Analytics.getInstance().trackEvent(R.string.event_viewed_welcome_screen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater,
                             @Nullable ViewGroup viewGroup,
                             @Nullable Bundle savedInstanceState) {
        mView = layoutInflater.inflate(com.qualadex.android.R.layout.fragment_welcome, viewGroup, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.title))
                .setText(getString(
                        R.string.welcome_to_x,
                        App.getInstance(mContext).getProductName()));
        ((TextView) view.findViewById(R.id.subtitle))
                .setText(getWelcomeScreenSubtitle(R.string.more_people_prep_with_mastery));
        // The divider holder is hidden on this screen.
        view.findViewById(R.id.divider_holder).setVisibility(View.GONE);
        // These base-class helpers take the sign-up texts and the sign-up button id, so the same
        // layout can be set up for other account screens.
        setupThirdPartyLoginButtons(R.string.sign_up_with_facebook, R.string.sign_up_with_google);
        setupActionButton(R.id.sign_up);
        setupTermsOfUse();
        TextView logInView = ((TextView) view.findViewById(R.id.log_in));
        logInView.setText(getLogInInsteadText());
        // Routes taps to this fragment's onClick, which matches on the log_in id.
        logInView.setOnClickListener(this);
    }

    /*
     * Click Handlers
     * ------------------------------------------------------------ */

    @Override
    public void onClick(View view) {
        Debug.v();
        // The base handler runs first for every click; only the log_in and sign_up ids are handled
        // here, and any other id does nothing more.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.log_in) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_i_have_account_from_welcome);
            // Builds a new navigation item from the current one and sets user action 100 in its
            // extra bundle before navigating.
            NavigationItemAsset logInNavigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
            // 100: sign in
            logInNavigationItemAsset.getExtraBundle().putInt("key_user_action", 100);
            setFragment(logInNavigationItemAsset);
        } else if (id == R.id.sign_up) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_sign_up_from_welcome);
            // Same as the log-in path, but with user action 101.
            NavigationItemAsset signUpNavigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
            // 101: sign up
            signUpNavigationItemAsset.getExtraBundle().putInt("key_user_action", 101);
            setFragment(signUpNavigationItemAsset);
        }
    }
}
