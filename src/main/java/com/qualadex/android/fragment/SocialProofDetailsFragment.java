package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.R;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SocialProofAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;

/**
 * Social Proof Details screen.
 */
public class SocialProofDetailsFragment extends BaseFragment {

    /**
     * Both keys must match what the caller put into the navigation item's extra bundle.
     */
    public static final String KEY_SOCIAL_PROOF_DATA = "key_social_proof_data";
    public static final String KEY_SOCIAL_PROOF_CONFIG = "key_social_proof_config";

    private SocialProofAsset mSocialProofData;
    private WidgetSocialProofConfig mSocialProofConfig;

    /**
     * The SocialProofDetailsFragment constructor.
     */
    public SocialProofDetailsFragment() {
        // empty
    }


    /**
     * Clients should use this static method to get a new instance of a SocialProofDetailsFragment.
     *
     * @param navigationItemAsset Asset that contains extra data to be passed to the fragment.
     * @return A new instance of {@link SocialProofDetailsFragment}.
     */
    public static SocialProofDetailsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        SocialProofDetailsFragment fragment = new SocialProofDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Utility method to set the label and value of a block of data.
     *
     * @param dataHolder      The view holding the data.
     * @param labelResId      The string resources id.
     * @param value           The value of the label.
     * @param showUpperDivider True to show the upper divider.
     */
    private void setupDetailHolder(@NonNull View dataHolder, @StringRes int labelResId,
                                   long value, boolean showUpperDivider) {

        TextView labelView = dataHolder.findViewById(R.id.label);
        labelView.setText(labelResId);

        TextView valueView = dataHolder.findViewById(R.id.value);
        // The number is grouped for the default locale: 1234567 shows as "1,234,567" in US English
        // and "1.234.567" in German.
        valueView.setText(NumberFormat.getNumberInstance().format(value));

        if (showUpperDivider) {
            // The divider is looked up in mView, not dataHolder, so this needs mView already
            // inflated and shows a single screen-level divider.
            mView.findViewById(R.id.upper_divider).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click callback to handle interaction.
     *
     * @param view View that received the click.
     */
    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.share_button:
                // The host must be an Activity, or the cast throws ClassCastException.
                ShareHelper.showSocialProofShareMessage((Activity) mContext, mSocialProofConfig);
                break;
        }
    }

    /**
     * Override to initialize fragment.
     *
     * @param savedInstanceState Instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the extra bundle from the navigation asset
        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();

        // get the asset with the social proof stat data
        mSocialProofData = extraBundle.getParcelable(KEY_SOCIAL_PROOF_DATA);
        // Both values are read once here. They are dereferenced without null checks in
        // onCreateView and onResume, so both keys must be present.
        mSocialProofConfig = extraBundle.getParcelable(KEY_SOCIAL_PROOF_CONFIG);
    }

    /**
     * Override this method to inflate your view.
     *
     * @param inflater           Inflater.
     * @param container          Container.
     * @param savedInstanceState Instance state.
     * @return The root view of the layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_social_proof_details, container, false);

        ImageView bgView = mView.findViewById(R.id.bg_image);
        // Picasso loads the image asynchronously into bgView.
        Picasso.get().load(mSocialProofConfig.bgImageUrl).into(bgView);

        TextView title = mView.findViewById(R.id.title);
        title.setText(mSocialProofConfig.social_proof_title);

        TextView description = mView.findViewById(R.id.description);
        description.setText(mSocialProofConfig.social_proof_description);

        // Only the first detail block turns the upper divider on.
        setupDetailHolder(mView.findViewById(R.id.members_studying),
                R.string.social_proof_members_studying_now,
                mSocialProofData.total_active_users_1h, true);

        setupDetailHolder(mView.findViewById(R.id.total_members),
                R.string.social_proof_total_members,
                mSocialProofData.total_active_users, false);

        setupDetailHolder(mView.findViewById(R.id.total_answers),
                R.string.social_proof_total_questions_answered,
                mSocialProofData.total_questions_answered, false);

        setupDetailHolder(mView.findViewById(R.id.answers_today),
                R.string.social_proof_questions_answered_today,
                mSocialProofData.total_questions_answered_24h, false);

        TextView shareButtonText = mView.findViewById(R.id.share_button_text);
        shareButtonText.setText(mSocialProofConfig.social_proof_share_text);

        View shareButton = mView.findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // set title
        setToolbarTitle(mSocialProofConfig.social_proof_header);
    }

    /**
     * Called when a loader completes.  Clients may override this to update the view.
     *
     * @param loaderId ID of the loader.
     */
    @Override
    @SuppressWarnings("EmptyMethod")
    public void updateView(int loaderId) {
        // none, no data loaders
    }
}
