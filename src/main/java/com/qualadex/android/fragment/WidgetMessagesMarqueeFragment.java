/*
 * Shows up to four messages as swipeable pages with a dot indicator, and hides the whole widget
 * when there are no messages or the latest is older than a configured number of days. onCreate
 * builds the adapter. onViewCreated hides the root, wires the pager, the indicator and a view-all
 * header, and keeps references for later. Each onResume reloads messages with a forced refresh.
 * The load callback sets visibility and gives the adapter at most the first four messages.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.FentetecHelper;
import com.qualadex.android.adapter.WidgetMessagesMarqueeAdapter;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetMessagesMarqueeConfig;

import java.util.ArrayList;

public class WidgetMessagesMarqueeFragment extends WidgetBaseFragment {

    /**
     * Maximum number of pages in the marquee; also passed to openMessages, and the view-all header
     * appears only when there are more messages than this.
     */
    private static final int MESSAGES_LIMIT = 4;

    /**
     * mHeader and mTabLayout are assigned in onViewCreated and changed in the load callback; the
     * adapter is created in onCreate so it exists before the pager is given it.
     */
    private View mHeader;
    private TabLayout mTabLayout;
    private WidgetMessagesMarqueeAdapter mWidgetMessagesMarqueeAdapter;

    public static WidgetMessagesMarqueeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetMessagesMarqueeFragment fragment = new WidgetMessagesMarqueeFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    private void reloadMessages() {
        Debug.v();

        // Refresh messages and then decide if items should be displayed
        boolean forceRefresh = true;
        // The callback receives the message list, an unread flag and the days since the post date,
        // and it drives all visibility below.
        FentetecHelper.loadSupportedMessages(mContext, forceRefresh, (supportedMessages, hasUnreadMessages, daysSincePostDate) -> {
            Debug.v("Messages loaded: %d, hasUnreadMessages: %b, daysSinceLastMessage: %s", supportedMessages.size(), hasUnreadMessages, daysSincePostDate);

            // Determine if widget should hide depending on if the last message was too long ago
            WidgetMessagesMarqueeConfig widgetMessagesMarqueeConfig = null;
            // A config that cannot be parsed is logged and treated as absent rather than stopping
            // the update.
            try {
                widgetMessagesMarqueeConfig = AssetFactory.createAssetFromResponse(WidgetMessagesMarqueeConfig.class, mDashboardWidgetAsset.getConfig());
                Debug.v("widgetMessagesMarqueeConfig: %s", widgetMessagesMarqueeConfig);
            } catch (Exception e) {
                Debug.w(e);
            }
            // A missing config or a non-positive value becomes Long.MAX_VALUE, so age never hides
            // the widget. With 7 configured, 6 days shows the messages and 7 days hides them.
            long daysUntilDisappear = widgetMessagesMarqueeConfig != null && widgetMessagesMarqueeConfig.days_until_disappear > 0 ? widgetMessagesMarqueeConfig.days_until_disappear : Long.MAX_VALUE;
            boolean displayMessages = supportedMessages.size() > 0 && daysSincePostDate < daysUntilDisappear;
            Debug.v("displayMessages: %b", displayMessages);

            // Update visibility
            mView.setVisibility(displayMessages ? View.VISIBLE : View.GONE);
            // For example, 5 messages is more than 4, so the header is shown; with 4 or fewer it
            // stays hidden.
            mHeader.setVisibility(supportedMessages.size() > MESSAGES_LIMIT ? View.VISIBLE : View.GONE); // Don't display View All label if there aren't any extras to show

            // Update page indicator visibility
            mTabLayout.setVisibility(supportedMessages.size() > 1 ? View.VISIBLE : View.GONE); // Don't display page indicator if there aren't multiple messages

            // If messages are above, limit here
            if (supportedMessages.size() > MESSAGES_LIMIT) {
                // The first four are copied into a new list, so with 6 messages only the first 4
                // become pages.
                supportedMessages = new ArrayList<>(supportedMessages.subList(0, MESSAGES_LIMIT));
            }

            mWidgetMessagesMarqueeAdapter.refreshMessages(supportedMessages);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so that onViewCreated can set the adapter on the pager before any messages
        // arrive.
        mWidgetMessagesMarqueeAdapter = new WidgetMessagesMarqueeAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_messages_marquee, container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Messages are reloaded on every resume, so visibility and pages follow the latest
        // messages.
        reloadMessages();
    }

    /**
     * The root starts hidden and is shown only once the load callback decides there are messages
     * to display.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup view
        view.setVisibility(View.GONE);

        // Hide title
        view.findViewById(R.id.title).setVisibility(View.GONE);

        // Display view all label
        view.findViewById(R.id.view_all).setVisibility(View.VISIBLE);

        // Make header clickable
        mHeader = view.findViewById(R.id.header);
        mHeader.setOnClickListener(v -> FentetecHelper.openMessages(mContext, MESSAGES_LIMIT));

        // Create the pager adapter
        ViewPager2 viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(mWidgetMessagesMarqueeAdapter);
        // Keeps one page on each side of the current page built ahead of time.
        viewPager.setOffscreenPageLimit(1);

        // Attach page indicators
        mTabLayout = view.findViewById(R.id.page_indicator);
        // The tab callback sets no text, so the tabs act only as page dots.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(mTabLayout, viewPager, (tab, position) -> {
            // Display nothing for page numbers
        });
        tabLayoutMediator.attach();
    }

    /**
     * Nothing to recolour here, because the title is hidden in onViewCreated.
     */
    @Override
    public void updateView(int accentColor) {
        // There isn't a title
    }

    @Override
    public void onClick(View v) {
    }
}
