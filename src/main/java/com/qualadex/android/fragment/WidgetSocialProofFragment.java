/*
 * Shows a dashboard tile with community activity counts from a loader, over a background image
 * picked from the widget's config. onViewCreated finds the views, calls setupView and hides the
 * tile. setupView parses the widget config and, only when that works, loads the background
 * attachment and installs a click handler. onLoadFinished fills the four counters and reveals the
 * tile, so the view fields must be bound before any load result arrives. A click opens a details
 * destination carrying the latest loaded data and the parsed config, then records an analytics
 * event tagged with the widget type.
 */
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
import androidx.loader.content.Loader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SocialProofLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SocialProofAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.HashMap;

public class WidgetSocialProofFragment extends WidgetBaseFragment
{
	private ImageView mBgImageView;
	private TextView mMembersStudyingNow;
	private TextView mMembers;
	private TextView mAnswers;
	private TextView mToday;

	/**
	 * Stays null until onLoadFinished receives a SocialProofAsset. The click handler parcels
	 * whatever value it holds at click time.
	 */
	private SocialProofAsset mSocialProofData;
	/**
	 * Built from the dashboard widget's raw config in setupView. When parsing fails it stays null,
	 * and then neither the background image nor the click handler is set up.
	 */
	private WidgetSocialProofConfig mWidgetSocialProofConfig;

	/**
	 * Returns a fragment instance.
	 *
	 * @param navigationItemAsset The navigation item asset that will be used to calculate breadcrumbs, etc.
	 * @param dashboardWidgetAsset The dashboard widget asset to get configuration and loader data from.
	 *
	 * @return Returns the new fragment class.
	 */
	@NonNull
	public static WidgetSocialProofFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset)
	{
		Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

		// Create and initialize the fragment
		WidgetSocialProofFragment fragment = new WidgetSocialProofFragment();
		setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
		return fragment;
	}

	@NonNull
	@Override
	public Loader<?> onCreateLoader(int id, Bundle args)
	{
		// The id and args are ignored, so every loader this fragment asks for is a
		// SocialProofLoader. For that reason onLoadFinished tells results apart by type, not by
		// loader id.
		return new SocialProofLoader(mContext);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_widget_social_proof, container, false);
		return mView;
	}

	@Override
	public void onLoadFinished(@NonNull Loader loader, Object data)
	{
		// A null result or any other type leaves the tile hidden and keeps the previous data.
		if (data instanceof SocialProofAsset)
		{
			mSocialProofData = (SocialProofAsset) data;

			// Only the last-hour count uses locale digit grouping, for example 12345 shows as
			// "12,345" in an English locale. The other three counts go through the suffix
			// formatter.
			mMembersStudyingNow.setText(NumberFormat.getNumberInstance().format(mSocialProofData.total_active_users_1h));
			mMembers.setText(Utils.formatLongWithSuffix(mSocialProofData.total_active_users));
			mAnswers.setText(Utils.formatLongWithSuffix(mSocialProofData.total_questions_answered));
			mToday.setText(Utils.formatLongWithSuffix(mSocialProofData.total_questions_answered_24h));

			// Undoes the GONE that onViewCreated sets, so the tile appears only once real counts
			// are in place.
			mView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		mBgImageView = view.findViewById(R.id.bg_image);

		mMembersStudyingNow = view.findViewById(R.id.members_studying);
		mMembers = view.findViewById(R.id.members);
		mAnswers = view.findViewById(R.id.answers);
		mToday = view.findViewById(R.id.today);

		// Runs after every view is found, because setupView draws into mBgImageView and attaches
		// the click listener to mView.
		setupView();

		// Hide the view initially until loader data is ready to be shown
		view.setVisibility(View.GONE);
	}

	@Override
	void setupView()
	{
		super.setupView();

		try
		{
			// Any exception here, including one from a missing widget asset or config, is only
			// logged. The config field then stays null and the block below is skipped.
			mWidgetSocialProofConfig = AssetFactory.createAssetFromResponse(WidgetSocialProofConfig.class, mDashboardWidgetAsset.getConfig());
		}
		catch (Exception e)
		{
			Debug.w("Error deserializing Social Proof widget config");
		}

		if (mWidgetSocialProofConfig != null)
		{
			AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext, mWidgetSocialProofConfig.social_proof_attachment_id);
			if (attachmentAsset != null)
			{
				// The preview URL is also saved on the config object, so the details screen gets
				// it through the parcelled config.
				mWidgetSocialProofConfig.bgImageUrl = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);
				Picasso.get()
					.load(mWidgetSocialProofConfig.bgImageUrl)
					.into(mBgImageView);
			}

			// The listener reads mSocialProofData when tapped, not when installed, so it passes
			// the most recent load result.
			mView.setOnClickListener(v ->
			{
				NavigationItemAsset itemAsset = new NavigationItemAsset();
				itemAsset.setNavigationDestination("internal_social_proof_details");

				Bundle extraBundle = itemAsset.getExtraBundle();
				extraBundle.putParcelable("key_social_proof_data", mSocialProofData);
				extraBundle.putParcelable("key_social_proof_config", mWidgetSocialProofConfig);

				// Casts mContext to Activity, so the fragment must be hosted by an Activity
				// context.
				FragmentFactory.setFragment((Activity) mContext, itemAsset);

				// Track
				HashMap<String, String> properties = new HashMap<>();
				// The only property recorded is the widget type of the tile that was tapped.
				properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());

				Analytics.getInstance().trackEvent(R.string.event_viewed_widget, properties);
			});
		}
	}
}
