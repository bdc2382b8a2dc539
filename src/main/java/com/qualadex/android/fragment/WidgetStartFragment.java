/*
 * Collapsed start widget on the dashboard. onCreate reads the widget asset from its arguments,
 * parses its config, starts WidgetStartLoader under LOADER_WIDGET_ID and gets default shared
 * preferences. onLoadFinished stores the returned flashcards, renders the first one, shows the
 * view, records an analytics event and checks whether to open the expanded view on its own. That
 * happens only when the launch came from a fresh sign-up and the active user's seen-flag is unset;
 * a delayed runnable then starts the expanded screen with shared-element transitions and sets the
 * flag. onPause cancels any pending runnable.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.WidgetStartLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetStartConfig;
import com.qualadex.android.transition.Fade;
import com.qualadex.android.transition.TextResize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WidgetStartFragment extends BaseWidgetStartFragment
{
	/**
	 * Separates this fragment's loader from ids that super.onCreateLoader handles.
	 */
	public static final int LOADER_WIDGET_ID = 640;

	/**
	 * A per-user format key. For example, active user 42 gives "prefs_viewed_expanded_start_42",
	 * so each user on the device gets the automatic expansion once.
	 */
	private static final String SHARED_PREFS_VIEWED_EXPANDED_START_USER_X = "prefs_viewed_expanded_start_%1$s";

	private SharedPreferences mSharedPreferences;
	/**
	 * Set by setupExpandWidgetRunnable. onPause removes it from the card view's queue and clears
	 * it.
	 */
	private Runnable mExpandWidgetRunnable;

	private void checkForExpandWidgetEligible()
	{
		// Reads the hosting activity's intent. If the extra bundle is absent, no expansion is
		// scheduled.
		Bundle args = ((Activity) mContext).getIntent().getBundleExtra("key_intent_extra");
		if (args != null)
		{
			// When the bundle exists, the splash results in it are assumed to be non-null.
			SplashLoaderResults results = args.getParcelable("args_splash_loader_results");
			// Only the three sign-up codes qualify. Any other result code falls through without
			// scheduling anything.
			switch (results.userAccountResultCode)
			{
				case UserAccountActivity.RESULT_USER_SIGNED_UP_GOOGLE:
				case UserAccountActivity.RESULT_USER_SIGNED_UP_FACEBOOK:
				case UserAccountActivity.RESULT_USER_SIGNED_UP:
				{
					int activeUser = UserHelper.getActiveUser(mContext);
					// An unset flag reads as false, so a user with no stored value qualifies.
					if (!mSharedPreferences.getBoolean(String.format(SHARED_PREFS_VIEWED_EXPANDED_START_USER_X, activeUser), false))
					{
						setupExpandWidgetRunnable();
					}
					break;
				}
			}
		}
	}

	/**
	 * Returns a fragment instance.
	 *
	 * @return Returns the new fragment class.
	 */
	@NonNull
	public static WidgetStartFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset)
	{
		Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

		Bundle args = new Bundle();
		args.putParcelable("key_navigation_item_asset", navigationItemAsset);
		// Read back in onCreate to get the config that drives the loader.
		args.putParcelable("args_dashboard_widget", dashboardWidgetAsset);

		WidgetStartFragment fragment = new WidgetStartFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void setupExpandWidgetRunnable()
	{
		mExpandWidgetRunnable = () ->
		{
			// Acts only when the activity has window focus at the moment it fires. Otherwise it
			// does nothing and the seen-flag stays unset.
			if (((Activity) mContext).hasWindowFocus())
			{
				NavigationItemAsset itemAsset = new NavigationItemAsset();
				itemAsset.setNavigationDestination("internal_start_widget_expanded");
				itemAsset.getExtraBundle().putParcelable("args_dashboard_widget", mDashboardWidgetAsset);
				itemAsset.getExtraBundle().putParcelable("args_widget_start_config", mWidgetStartConfig);
				itemAsset.getExtraBundle().putParcelableArrayList("args_flashcard_assets", mFlashcardAssets);
				// The question travels on its own, and the expanded fragment writes it back onto
				// the first card.
				itemAsset.getExtraBundle().putString("args_question", mFlashcardAssets.get(0).getQuestion());

				View pinnedWidgetsContainer = ((Activity) mContext).findViewById(R.id.pinned_widgets);
				View nextUpContainer = ((Activity) mContext).findViewById(R.id.next_up_holder);
				View bulletMenuIcon = ((Activity) mContext).findViewById(R.id.pinned_widgets_icon);

				// Create transitions
				Bundle transitionBundle = FragmentFactory.buildIntentBundle(itemAsset, null);
				// Saves the start-here view's text properties into the transition bundle for the
				// text-resize transition.
				TextResize.addExtraProperties(mStartHereView, transitionBundle);
				List<Pair<View, String>> pairs = new ArrayList<>();
				// Each shared element is paired with its own transition name, so the expanded
				// layout must use matching names. The pinned widgets container is added without a
				// null check.
				pairs.add(Pair.create(pinnedWidgetsContainer, pinnedWidgetsContainer.getTransitionName()));
				pairs.add(Pair.create(mCardView, mCardView.getTransitionName()));
				pairs.add(Pair.create(mStartHereView, mStartHereView.getTransitionName()));
				if (nextUpContainer != null)
				{
					// Next-up texts are copied under the keys the expanded fragment reads through
					// its ARGS_NEXT_UP_* constants.
					Fade.addExtraProperties(nextUpContainer, transitionBundle);

					TextView nextUpLabel = nextUpContainer.findViewById(R.id.next_up_label);
					if (nextUpLabel != null)
					{
						itemAsset.getExtraBundle().putCharSequence("args_next_up_label", nextUpLabel.getText());
					}

					TextView nextUpTitle = nextUpContainer.findViewById(R.id.next_up_title);
					if (nextUpTitle != null)
					{
						itemAsset.getExtraBundle().putCharSequence("args_next_up_title", nextUpTitle.getText());
					}

					pairs.add(Pair.create(nextUpContainer, nextUpContainer.getTransitionName()));
				}
				if (bulletMenuIcon != null)
				{
					pairs.add(Pair.create(bulletMenuIcon, bulletMenuIcon.getTransitionName()));
				}

				// Turns the collected pairs into the array form the scene-transition API expects.
				ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, pairs.toArray(new Pair[0]));
				FragmentFactory.startStartWidgetExpandedActivity((Activity) mContext, transitionBundle, itemAsset, options);

				// Update shared prefs so we don't show first expanded view again
				int activeUser = UserHelper.getActiveUser(mContext);
				// Sets the flag asynchronously with apply, and only after the launch, so a skipped
				// run leaves the user still eligible.
				mSharedPreferences.edit().putBoolean(String.format(SHARED_PREFS_VIEWED_EXPANDED_START_USER_X, activeUser), true).apply();
			}
		};

		// The delay comes from an integer resource. The runnable is posted on mCardView so that
		// onPause can cancel it on the same view.
		mCardView.postDelayed(mExpandWidgetRunnable, getResources().getInteger(R.integer.start_widget_transition_delay));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set properties based on arguments
		final Bundle arguments = getArguments();
		if (arguments != null)
		{
			mDashboardWidgetAsset = arguments.getParcelable("args_dashboard_widget");
		}

		// Get widget configuration
		try
		{
			// If this fails, the error is only logged and a null config is later handed to
			// WidgetStartLoader.
			mWidgetStartConfig = AssetFactory.createAssetFromResponse(WidgetStartConfig.class, mDashboardWidgetAsset.getConfig());
		}
		catch (Exception e)
		{
			Debug.w("Error deserializing Start widget config");
		}

		// Initialize loader
		mLoaderManager.initLoader(LOADER_WIDGET_ID, null, this);

		// Preferences
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@NonNull
	@Override
	public Loader<?> onCreateLoader(int id, Bundle args)
	{
		// Any other id is passed to the superclass loader factory.
		if (id == LOADER_WIDGET_ID)
		{
			return new WidgetStartLoader(mContext, mWidgetStartConfig);
		}
		return super.onCreateLoader(id, args);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_widget_start, container, false);
		return mView;
	}

	@Override
	public void onLoadFinished(@NonNull Loader loader, Object _data)
	{
		if (loader.getId() == LOADER_WIDGET_ID)
		{
			if (_data != null)
			{
				// The loader's result is treated as the flashcard list. The eligibility check runs
				// after this so the runnable finds cards in place.
				mFlashcardAssets = (ArrayList) _data;
				updateView(0);

				checkForExpandWidgetEligible();

				mView.setVisibility(View.VISIBLE);

				// Track
				HashMap<String, String> properties = new HashMap<>();
				// Both tracked ids come from the first card, so a non-null result is expected to
				// hold at least one card.
				properties.put(getString(R.string.property_asset_id), String.valueOf(mFlashcardAssets.get(0).getId()));
				properties.put(getString(R.string.property_asset_type), "V3Flashcard");
				properties.put(getString(R.string.property_category_id), String.valueOf(mFlashcardAssets.get(0).getCategoryId()));

				Analytics.getInstance().trackEvent(R.string.event_viewed_start_widget, properties);
			}
			else
			{
				// A null result keeps the widget hidden.
				mView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (mExpandWidgetRunnable != null)
		{
			// If the runnable has already run, removing it has no effect, and the field is still
			// cleared.
			mCardView.removeCallbacks(mExpandWidgetRunnable);
			mExpandWidgetRunnable = null;
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		// After the superclass setup, the start-here view gets the transition name that the
		// expansion runnable pairs it under.
		super.onViewCreated(view, savedInstanceState);

		// Title
		mStartHereView.setTransitionName(getString(R.string.start_widget_start_here));

		// Hide the view initially until loader data is ready to be shown
		view.setVisibility(View.GONE);
	}
}
