/*
 * Loads decks with their cards through a loader and shows each deck that has cards as a header
 * above a horizontal, snapping row of cards. onCreate starts the loader with the fragment
 * arguments, and onCreateLoader builds a DecksAndCardsLoader for this fragment's id.
 * onLoadFinished hands the resulting list to createDecksAndCards, which rebuilds mDecksContainer
 * from scratch. That container is looked up in onViewCreated, so results are drawn into the view
 * set up there. Loader ids it does not own are passed to WidgetBaseFragment in both loader
 * callbacks.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CardsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DecksAndCardsLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.StartSnapHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class displays decks and cards under a different layout.
 */
public class WidgetDeckFragment extends WidgetBaseFragment {

    /**
     * Loader id used in initLoader and matched in onCreateLoader and onLoadFinished to tell this
     * loader's results apart from those the superclass handles.
     */
    private static final int LOADER_DECKS_AND_CARDS = 100;

    /**
     * Parent of all deck views; assigned in onViewCreated, then emptied and refilled on each load
     * result.
     */
    private ViewGroup mDecksContainer;

    /**
     * Create decks and cards on the UI
     *
     * @param deckAssets decks
     */
    private void createDecksAndCards(@NonNull final ArrayList<DeckAsset> deckAssets) {
        Debug.v();

        // Removing old views first makes a new load result replace the decks instead of appending
        // to them.
        mDecksContainer.removeAllViews();

        // Create deck and cards
        for (final DeckAsset deckAsset : deckAssets) {
            Debug.v("deckAsset: %s", deckAsset);

            // If deck is empty then don't add it
            if (deckAsset.getCards().size() <= 0) {
                // Decks without cards are skipped, so no header is shown with an empty row beneath
                // it.
                continue;
            }

            // Inflate deck layout
            View deckView = LayoutInflater.from(mContext).inflate(R.layout.widget_deck_view, mDecksContainer, false);
            ViewGroup header = deckView.findViewById(R.id.header);

            // Display header text depending on the widget type
            String widgetType = mDashboardWidgetAsset.getWidgetType();
            // showcase hides the deck header and block shows it; any other widget type leaves the
            // visibility set in widget_deck_view.
            switch (widgetType) {
                case "showcase":
                    // Hide header
                    header.setVisibility(View.GONE);
                    break;
                case "block":
                    // Display header
                    header.setVisibility(View.VISIBLE);
                    break;
            }

            TextView title = deckView.findViewById(R.id.title);
            title.setText(deckAsset.getDisplayTitle());

            View viewAll = deckView.findViewById(R.id.view_all);
            // The view-all label is always shown, and the whole header, not only the label, opens
            // the deck.
            viewAll.setVisibility(View.VISIBLE);

            // The listener captures this loop's deckAsset, so each header opens and reports its
            // own deck.
            header.setOnClickListener(view -> {
                Debug.v();

                // Deck listener (view all label)
                Utils.openDeckAsset(mContext, deckAsset);

                // Track widget event
                HashMap<String, String> properties = new HashMap<>();
                // Ids are converted with String.valueOf because the analytics properties map holds
                // only strings.
                properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getResourceId()));
                properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
                properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
                properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                properties.put(mContext.getString(R.string.property_deck_id), String.valueOf(deckAsset.getId()));
                properties.put(mContext.getString(R.string.property_deck_title), deckAsset.getDisplayTitle());
                properties.put(mContext.getString(R.string.property_deck_type), deckAsset.getDeckType());
                Analytics.getInstance().trackEvent(R.string.event_viewed_widget, properties);
            });

            RecyclerView recyclerView = deckView.findViewById(R.id.recycler_view);
            recyclerView.setContentDescription(deckAsset.getDisplayTitle());
            // Cards scroll horizontally in normal order, and StartSnapHelper snaps scrolling to
            // card positions.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            new StartSnapHelper().attachToRecyclerView(recyclerView);
            // Each deck gets its own adapter built from the dashboard item, the deck and the
            // widget.
            CardsAdapter cardsAdapter = new CardsAdapter(mContext, mNavigationItemAsset, deckAsset, mDashboardWidgetAsset);
            recyclerView.setAdapter(cardsAdapter);

            // Add deck to container
            mDecksContainer.addView(deckView);
        }
    }

    public static WidgetDeckFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetDeckFragment fragment = new WidgetDeckFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    /**
     * The fragment arguments go to the loader as its args, and the fragment itself receives the
     * loader callbacks.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Init loaders
        mLoaderManager.initLoader(LOADER_DECKS_AND_CARDS, getArguments(), this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int loaderId, @Nullable Bundle args) {
        Debug.v();

        // Create loader
        Loader<?> loader;
        switch (loaderId) {
            case LOADER_DECKS_AND_CARDS:
                loader = new DecksAndCardsLoader(mContext, args);
                break;
            // Unknown ids are created by the superclass, which keeps its own loaders working
            // alongside this one.
            default:
                loader = super.onCreateLoader(loaderId, args);
        }
        return loader;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_deck, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Get loader id
        int loaderId = loader.getId();
        Debug.v(loaderId);

        // Handle loaded data
        switch (loaderId) {
            case LOADER_DECKS_AND_CARDS:
                // The cast assumes this loader delivers an ArrayList of DeckAsset; no type check
                // is done before use.
                ArrayList<DeckAsset> deckAssets = (ArrayList<DeckAsset>) data;
                createDecksAndCards(deckAssets);
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * setupView runs before the container lookup; mView is the view inflated in onCreateView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup view
        setupView();

        // Get decks container
        mDecksContainer = mView.findViewById(R.id.decks_container);
    }
}
