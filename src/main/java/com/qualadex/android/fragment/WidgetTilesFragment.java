package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Dashboard tiles widget. Loading and display come from WidgetBaseFragment; this class only
 * supplies the layout.
 */
public class WidgetTilesFragment extends WidgetBaseFragment
{
	/**
	 * Returns a fragment instance.
	 *
	 * @param navigationItemAsset The navigation item asset that will be used to calculate breadcrumbs, etc.
	 * @param dashboardWidgetAsset The dashboard widget asset to get configuration and loader data from.
	 *
	 * @return Returns the new fragment class.
	 */
	@NonNull
	public static WidgetTilesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset)
	{
		Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());

		// Create and initialize the fragment
		WidgetTilesFragment fragment = new WidgetTilesFragment();
		setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_widget_tiles, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		// super.onViewCreated is not called; setup goes through setupView, as in the test-prep
		// widget.
		setupView();
	}
}
