/*
 * Shows a dashboard card for the possibility-of-passing result and opens dialogs when it is
 * tapped. onCreate starts the loader under id 100 with the fragment arguments, and onLoadFinished
 * keeps its result in mData. It hides the whole card when there is no result or no detailInfo;
 * otherwise it fills the details text and the icon according to the locked flag. The click
 * listener set in onViewCreated reads that same mData. Locked data goes to the upgrade screen,
 * types 1 and 2 open a message dialog whose callback leads on to showStatsDialog, and type 3 opens
 * the stats dialog directly.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.PossibilityOfPassingLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PossibilityOfPassingState;

import java.util.HashMap;

public class WidgetPossibilityOfPassingFragment extends WidgetBaseFragment {

    /**
     * Loader id registered in onCreate and matched in onCreateLoader and onLoadFinished; any other
     * id is handed to the base class.
     */
    private static final int LOADER_POSSIBILITY_OF_PASSING = 100;

    /**
     * Latest loader result, null until the first load finishes or when the loader delivers null;
     * taps are ignored while it is null.
     */
    private PossibilityOfPassingLoader.Data mData;
    private TextView                        mPossibilityOfPassingDetails;
    private ImageView                       mIcon;

    /**
     * Callback handed to the message dialog; showStatsDialog has the matching signature, so
     * this::showStatsDialog satisfies it.
     */
    public interface Notification {
        void showStatsDialog(@NonNull PossibilityOfPassingLoader.Data data);
    }

    /**
     * Both dialogs are shown with the dialog class's simple name as the fragment tag, so the
     * message and stats dialogs use the same tag on mFragmentManager.
     */
    private void displayDialog(@NonNull PossibilityOfPassingLoader.Data data, @LayoutRes int layoutResId, @Nullable Notification notification) {
        Debug.v();
        DialogFragment dialogFragment = PossibilityOfPassingDialog.newInstance(data, layoutResId, notification);
        dialogFragment.show(mFragmentManager, dialogFragment.getClass().getSimpleName());
    }

    public static WidgetPossibilityOfPassingFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetPossibilityOfPassingFragment fragment = new WidgetPossibilityOfPassingFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    /**
     * The beta-screen event is tracked before mData is checked, so it is recorded even when no
     * dialog opens.
     */
    private void showMessageDialog() {
        Debug.v();

        Analytics.getInstance().trackEvent(R.string.event_viewed_beta_screen);

        if (mData != null) {
            displayDialog(mData, R.layout.fragment_possibility_of_passing_message, this::showStatsDialog);
        }
    }

    /**
     * For type 2 the terms are accepted and setupForUI runs before the analytics map is built, so
     * the percentage sent is read after both calls. Every other type only records the
     * score-factors view. Either way the stats layout opens with no callback, so it ends the
     * chain.
     */
    void showStatsDialog(@NonNull PossibilityOfPassingLoader.Data data) {
        Debug.v();

        if (2 == data.type) {
            // Accept the terms and setup UI.
            data.acceptTerms(mContext, true);
            data.setupForUI(mContext);

            // Analytics.
            HashMap<String,String> analytics = new HashMap<>();
            // When possibilityOfPassingState is missing the question count is stored as a null
            // value, which HashMap accepts.
            analytics.put(mContext.getString(R.string.property_number_of_questions), data.possibilityOfPassingState == null ? null : String.valueOf(data.possibilityOfPassingState.getQuestionsAnswered()));
            analytics.put(mContext.getString(R.string.property_possibility_percentage), String.valueOf(data.percentage));
            Analytics.getInstance().trackEvent(R.string.event_calculated_initial_score, analytics);
        } else {
            // Analytics.
            Analytics.getInstance().trackEvent(R.string.event_viewed_score_factors_screen);
        }

        displayDialog(data, R.layout.fragment_possibility_of_passing_stats, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initLoader reuses an existing loader with this id if there is one, so a recreated
        // fragment gets the cached result instead of a new load.
        super.onCreate(savedInstanceState);
        Debug.v();

        // Loaders.
        mLoaderManager.initLoader(LOADER_POSSIBILITY_OF_PASSING, getArguments(), this);
    }

    @Override
    public @NonNull
    Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_POSSIBILITY_OF_PASSING: {
                return new PossibilityOfPassingLoader(mContext, args);
            }
            default: {
                return super.onCreateLoader(id, args);
            }
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in mView so onLoadFinished can show or hide the whole card.
        return (mView = inflater.inflate(R.layout.fragment_widget_possibility_of_passing, container, false));
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        Debug.v(id);

        switch (id) {
            case LOADER_POSSIBILITY_OF_PASSING: {
                mData = (PossibilityOfPassingLoader.Data) data;
                // A missing result or missing detailInfo hides the card entirely and leaves the
                // child views untouched.
                if (mData == null || mData.detailInfo == null) {
                    mView.setVisibility(View.GONE);
                    return;
                }
                mPossibilityOfPassingDetails.setText(mData.detailInfo);
                // Locked data hides the details and shows the lock icon; for example, locked=false
                // shows the details with the card arrow.
                mPossibilityOfPassingDetails.setVisibility(mData.locked ? View.GONE : View.VISIBLE);
                mIcon.setImageResource(mData.locked ? R.drawable.icon_lock : R.drawable.ic_card_arrow);
                mView.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupView();

        // These lookups must have run before onLoadFinished writes to the views.
        mPossibilityOfPassingDetails = view.findViewById(R.id.pop_details);
        mIcon = view.findViewById(R.id.pop_icon);

        // Setup click listener.
        view.setOnClickListener(v -> {
            if (mData == null) {
                return;
            }

            // Go directly to upgrade if this data is locked.
            if (mData.locked) {
                FragmentFactory.showUpgradeScreen(mContext);
                return;
            }

            // Show the correct type of dialog.
            switch (mData.type) {
                // Types 1 and 2 open the message dialog first, type 3 goes straight to stats, and
                // any other type does nothing.
                case 1:
                case 2: {
                    showMessageDialog();
                    break;
                }
                case 3: {
                    showStatsDialog(mData);
                    break;
                }
                default:
                    break;
            }
        });
    }

}
