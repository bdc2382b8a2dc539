package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.StartSnapHelper;

import java.util.HashSet;

/**
 * Dashboard test-prep widget. The "progress" navigation item becomes a header button instead of a
 * list entry.
 */
public class WidgetTestPrepFragment extends WidgetBaseFragment
{
	private Button mPerformanceButton;

	// ids of type flashcard_category for the current tab
	private final HashSet<Integer> mWidgetCategoryTypeIds = new HashSet<>();

	/**
	 * Returns a fragment instance.
	 *
	 * @param navigationItemAsset The navigation item asset that will be used to calculate breadcrumbs, etc.
	 * @param dashboardWidgetAsset The dashboard widget asset to get configuration and loader data from.
	 *
	 * @return Returns the new fragment class.
	 */
	@NonNull
	public static WidgetTestPrepFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset)
	{
		Debug.v("dashboard widget: %s; navigation group id: %s",
			dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());

		// Create and initialize the fragment
		WidgetTestPrepFragment fragment = new WidgetTestPrepFragment();
		setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_widget_test_prep, container, false);
		return mView;
	}

	@Override
	public void onLoadFinished(@NonNull Loader loader, Object _data)
	{
		if (_data != null)
		{
			WidgetLoader.Data data = (WidgetLoader.Data) _data;
			Debug.v("navigation items: %s", data.navigationItemAssets);

			// find and remove the performance tab from the list, to display it separately in header
			NavigationItemAsset navItemAssetToRemove = null;
			for (NavigationItemAsset navigationItemAsset : data.navigationItemAssets)
			{
				// If several progress entries exist, only the last one found is removed.
				if ("progress".equals(navigationItemAsset.getNavigationDestination()))
				{
					mPerformanceButton.setVisibility(View.VISIBLE);
					navItemAssetToRemove = navigationItemAsset;
				}
				else if (NavigationDestination.isFlashcard(navigationItemAsset.getNavigationDestination()))
				{
					// Ids accumulate across loads and are never cleared. They are passed to the
					// progress screen.
					mWidgetCategoryTypeIds.add(navigationItemAsset.getResourceId());
				}
			}
			// When no progress entry exists this is remove(null), which leaves the list unchanged
			// unless it holds a null.
			data.navigationItemAssets.remove(navItemAssetToRemove);

			// The base class receives the list with the progress entry already taken out.
			super.onLoadFinished(loader, data);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		setupView();

		new StartSnapHelper().attachToRecyclerView(mRecyclerView);

		// onLoadFinished uses this button, so loads must finish after the view is created.
		mPerformanceButton = view.findViewById(R.id.button);
		mPerformanceButton.setOnClickListener(v ->
		{
			NavigationItemAsset itemAsset = new NavigationItemAsset();
			itemAsset.setNavigationDestination("progress");
			itemAsset.getExtraBundle().putSerializable("extra_categories_category_type_ids", mWidgetCategoryTypeIds);
			FragmentFactory.setFragment((Activity) mContext, itemAsset);
		});
	}
}
