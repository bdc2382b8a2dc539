/*
 * Loads the decks attached to one dashboard widget and fills each deck with its cards. With no
 * widget in the args the result is an empty list, and a load is forced on every start.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;

import java.util.ArrayList;

public class DecksAndCardsLoader extends AsyncTaskLoader<ArrayList<DeckAsset>> {

    private DashboardWidgetAsset mDashboardWidgetAsset;

    public DecksAndCardsLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
        if (args != null) {
            // This loader and CountdownLoader read the widget under the same key.
            mDashboardWidgetAsset = args.getParcelable("args_dashboard_widget");
        }
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<DeckAsset> loadInBackground() {
        Debug.v();
        ArrayList<DeckAsset> deckAssets = new ArrayList<>();
        if (mDashboardWidgetAsset != null) {
            Context context = getContext();
            // Cards are fetched with one query per deck after the deck list comes back, so a
            // widget with N decks costs N + 1 lookups.
            deckAssets = AssetHelper.loadDashboardWidgetsDecks(context, mDashboardWidgetAsset.getId());
            for (DeckAsset deckAsset : deckAssets) {
                deckAsset.setCards(AssetHelper.loadCardAssets(context, deckAsset.getId()));
            }
            Debug.v("deckAssets: %s", deckAssets);
        }
        return deckAssets;
    }

}
