/*
 * Full-screen expanded form of the start widget, reached through a scene transition from the
 * collapsed start widget. It loads nothing itself: onCreate rebuilds the widget asset, config and
 * flashcard list from the navigation item's extra bundle, and puts the separately passed question
 * back on the first card. onViewCreated hides the collapsed-only views, fills in the next-up
 * texts, starts the menu icon animation and renders the first card when one is ready. Tapping the
 * icon plays the closing animation, realigns the title and finishes the activity with its return
 * transition.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

public class WidgetStartExpandedFragment extends BaseWidgetStartFragment
{
	/**
	 * These key strings match the literals the collapsed start widget uses when it fills the extra
	 * bundle.
	 */
	public static final String ARGS_NEXT_UP_LABEL = "args_next_up_label";
	public static final String ARGS_NEXT_UP_TITLE = "args_next_up_title";

	/**
	 * Returns a fragment instance.
	 * @return Returns the new fragment class.
	 */
	@NonNull
	public static WidgetStartExpandedFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
	{
		Bundle args = new Bundle();
		// Only the navigation item goes into the arguments. All other state travels inside its
		// extra bundle and is unpacked in onCreate.
		args.putParcelable("key_navigation_item_asset", navigationItemAsset);

		WidgetStartExpandedFragment fragment = new WidgetStartExpandedFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// These keys must match the ones written by the expansion runnable in the collapsed
		// widget.
		mDashboardWidgetAsset = mNavigationItemAsset.getExtraBundle().getParcelable("args_dashboard_widget");
		mWidgetStartConfig = mNavigationItemAsset.getExtraBundle().getParcelable("args_widget_start_config");
		mFlashcardAssets = mNavigationItemAsset.getExtraBundle().getParcelableArrayList("args_flashcard_assets");

		// A null or empty list skips this step. Otherwise the first card's question is replaced
		// with the string passed under args_question.
		if (mFlashcardAssets != null && !mFlashcardAssets.isEmpty())
		{
			// Set question from origin card
			mFlashcardAssets.get(0).setQuestion(mNavigationItemAsset.getExtraBundle().getString("args_question"));
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_widget_start_expanded, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Hide start here view
		view.findViewById(R.id.start_here).setVisibility(View.INVISIBLE);

		// Start button and question holder should be invisible
		view.findViewById(R.id.next_up_holder).setAlpha(0f);

		// Set next up label and title
		((TextView) view.findViewById(R.id.next_up_label)).setText(mNavigationItemAsset.getExtraBundle().getString(ARGS_NEXT_UP_LABEL));
		((TextView) view.findViewById(R.id.next_up_title)).setText(mNavigationItemAsset.getExtraBundle().getString(ARGS_NEXT_UP_TITLE));

		// Set initial text view styles
		TextView startHereExpanded = view.findViewById(R.id.start_here_expanded);
		// Starts centered. The close handler switches it to left and top alignment just before the
		// return transition begins.
		startHereExpanded.setGravity(Gravity.CENTER);

		// Add click listeners
		ImageView pinnedWidgetsIcon = view.findViewById(R.id.pinned_widgets_icon);
		pinnedWidgetsIcon.setOnClickListener(v ->
		{
			// Replace drawable and start the animation
			AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) ContextCompat.getDrawable(mContext, R.drawable.ic_close_to_bullet_menu);
			// Each tap fetches the drawable afresh and casts it, so the resource must be an
			// AnimatedVectorDrawable.
			pinnedWidgetsIcon.setImageDrawable(drawable);
			drawable.start();

			// Set text view gravity and finish
			startHereExpanded.setGravity(Gravity.LEFT | Gravity.TOP);
			((Activity) mContext).finishAfterTransition();
		});

		// Start icon animation
		AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) pinnedWidgetsIcon.getDrawable().getCurrent();
		// Starts the icon's current animated drawable only when it is not already running, so a
		// running animation is not restarted.
		if (!drawable.isRunning())
		{
			drawable.start();
		}

		// Renders card 0 only when a config exists and that card has a question. This check
		// expects a non-null, non-empty flashcard list.
		if (mWidgetStartConfig != null && mFlashcardAssets.get(0).getQuestion() != null)
		{
			updateView(0);
		}
	}
}
