package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.TodoListItemStatesLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TodoListItemState;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetTodoListFragment extends WidgetBaseFragment {
    /**
     * The same id is matched in onCreateLoader and onLoadFinished, and it must differ from ids the
     * base class handles, because unknown ids are passed to super.
     */
    private static final int LOADER_WIDGET_TODO_LIST_ITEM = 505;

    private TextView mNextUpLabel;
    private TextView mNextUpTitle;
    private ArrayList<TodoListItemState> mTodoListItemStates;
    /**
     * Holds the first item without a completion time, as chosen in updateView; it is null when all
     * items are done or before any selection has run.
     */
    private TodoListItemState mNextUpTodoListState;

    /**
     * Arguments are attached through the base helper, which lets the base fragment supply the
     * mNavigationItemAsset and mDashboardWidgetAsset used below.
     */
    public static WidgetTodoListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                     @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        WidgetTodoListFragment fragment = new WidgetTodoListFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Example: with item A done and item B open, B is next up, so a tap on the card body skips
        // this branch and starts B, while a tap on the pinned icon still opens the list.
        if (v.getId() == R.id.pinned_widgets_icon
                || mNextUpTodoListState == null) {
            // When no items are loaded, nothing happens here, and when there is also no next-up
            // item the code below does nothing either.
            if (mTodoListItemStates != null && !mTodoListItemStates.isEmpty()) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("todo_list");
                // The destination list id is read from the first loaded item only.
                navigationItemAsset.setResourceId(mTodoListItemStates.get(0).getTodoListItemAsset().getTodoListId());
                // Carries the dashboard name extra from this widget's navigation item over to the
                // new one.
                Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                eventProperties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
                eventProperties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                Analytics.getInstance().trackEvent(R.string.event_viewed_widget, eventProperties);

                HashMap<String, String> todoListEventProperties = new HashMap<>();
                todoListEventProperties.put(mContext.getString(R.string.property_source_type),
                        mContext.getString(R.string.value_dashboard));
                todoListEventProperties.put(mContext.getString(R.string.property_source_id),
                        String.valueOf(mDashboardWidgetAsset.getId()));
                Analytics.getInstance().trackEvent(R.string.event_accessed_todo_checklist, todoListEventProperties);
                // Returning here keeps the next-up item from also being started after the
                // navigation.
                return;
            }
        }
        // Reached for taps on the card body while an unfinished item exists.
        if (mNextUpTodoListState != null
                && mNextUpTodoListState.getTodoListItemAsset() != null) {
            TodoListHelper.startTodoListItem((Activity) mContext, mNextUpTodoListState.getTodoListItemAsset());
        }
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int loaderId, Bundle args) {
        Loader<?> loader = null;

        switch (loaderId) {
            case LOADER_WIDGET_TODO_LIST_ITEM:
                // The "main" and false arguments are passed through to the loader unchanged.
                loader = new TodoListItemStatesLoader(mContext, "main", false);
                break;
        }

        // Ids not handled above fall back to the base class loader.
        if (loader == null) {
            loader = super.onCreateLoader(loaderId, args);
        }

        return loader;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_todo_list, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int loaderId = loader.getId();

        switch (loaderId) {
            case LOADER_WIDGET_TODO_LIST_ITEM:
                // This is an unchecked cast that relies on this loader id delivering a list of
                // item states; results for any other id are not handled in this method.
                mTodoListItemStates = (ArrayList<TodoListItemState>) data;
                updateView(loaderId);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mNextUpLabel = view.findViewById(R.id.next_up_label);
        mNextUpTitle = view.findViewById(R.id.next_up_title);
        // Both the card body and the pinned icon route to onClick, which tells them apart by view
        // id.
        view.setOnClickListener(this);
        view.findViewById(R.id.pinned_widgets_icon).setOnClickListener(this);
    }

    @Override
    public void updateView(int loaderId) {
        if (mTodoListItemStates != null && !mTodoListItemStates.isEmpty()) {
            // Reset so that an earlier load's choice does not survive when every item is now
            // complete.
            mNextUpTodoListState = null;

            // Scans in list order and stops at the first item whose completedAt is null or empty.
            for (TodoListItemState todoListItemState : mTodoListItemStates) {
                if (TextUtils.isEmpty(todoListItemState.getCompletedAt())) {
                    mNextUpTodoListState = todoListItemState;
                    break;
                }
            }

            if (mNextUpTodoListState != null) {
                mNextUpLabel.setText(R.string.next_up);
                mNextUpTitle.setText(mNextUpTodoListState.getDisplayName());
            } else {
                mNextUpLabel.setText(R.string.you_did_it);
                mNextUpTitle.setText(R.string.see_how_far_youve_come_today);
            }

            mView.setVisibility(View.VISIBLE);
        } else {
            // Null or empty data hides the whole widget.
            mView.setVisibility(View.GONE);
        }
    }
}
