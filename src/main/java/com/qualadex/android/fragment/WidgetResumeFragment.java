/*
 * Shows a resume card for a category, with progress, lock state and an optional configured
 * graphic. onCreate starts the loader under id 100 with the fragment arguments, and onLoadFinished
 * hands its ResumeData to renderData. renderData hides the card when there is no categoryAsset;
 * otherwise it fills the views looked up in onViewCreated and replaces the card's click listener.
 * A tap opens the upgrade screen for locked data, or builds a navigation item and starts the quiz
 * or flashcard flow. Either path then records an analytics event.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.loader.ResumeLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetResumeConfig;
import com.qualadex.android.ui.ProgressMeter;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class WidgetResumeFragment extends WidgetBaseFragment {

    private static final int LOADER_RESUME = 100;

    private View            mCardView;
    private ImageView       mGraphicView;
    private TextView        mCategoryNameView;
    private ProgressMeter   mProgressMeterView;
    private TextView        mProgressTextView;
    private View            mLockView;

    public static WidgetResumeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetResumeFragment fragment = new WidgetResumeFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    /**
     * Every render writes all the views again and installs a new click listener that captures this
     * resumeData and its destination. A null categoryAsset hides the whole card.
     */
    private void renderData(@NonNull AppWidgetResumeHelper.ResumeData resumeData) {
        Debug.v("resumeData: %s", resumeData);

        if (resumeData.categoryAsset != null) {
            mView.setVisibility(View.VISIBLE);

            String navigationDestination = resumeData.categoryAsset.getNavigationDestination();
            Debug.v("navigationDestination: %s", navigationDestination);

            mCategoryNameView.setText(resumeData.title);

            // Quiz and scenario categories use a one-colour meter of answered against total.
            // Flashcard categories use three colours for the red, yellow and green counts. Any
            // other destination leaves the meter as it was.
            if ("quiz_categories".equals(navigationDestination) || "scenario_categories".equals(navigationDestination)) {
                mProgressMeterView.setColors(mContext, R.color.accent_one);
                mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.totalAnswered);
            } else if ("flashcard_categories".equals(navigationDestination)) {
                mProgressMeterView.setColors(mContext, R.color.accent_two, R.color.accent_three, R.color.accent_four);
                mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.red, resumeData.yellow, resumeData.green);
            }

            // The text is built from answered then total; for example, 12 answered of 40 passes
            // (12, 40) to progress_number_x_x.
            mProgressTextView.setText(getString(R.string.progress_number_x_x, resumeData.totalAnswered, resumeData.total));
            mLockView.setVisibility(resumeData.locked ? View.VISIBLE : View.GONE);

            // Dashboard graphic override.
            WidgetResumeConfig config = null;
            // If the widget config cannot be parsed, the exception is logged and config stays
            // null, so the default graphic is kept.
            try {
                config = AssetFactory.createAssetFromResponse(WidgetResumeConfig.class, mDashboardWidgetAsset.getConfig());
            } catch (Exception ignore) {
                Debug.w(ignore);
            }
            if (config != null) {
                // The graphic is replaced only when the config, its attachment and a non-empty
                // preview URL are all present.
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext, config.resume_card_attachment_id);
                if (attachmentAsset != null) {
                    String dashboardGraphicUri = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);
                    if (!TextUtils.isEmpty(dashboardGraphicUri)) {
                        // The placeholder shows while the image loads.
                        Picasso.get()
                                .load(dashboardGraphicUri)
                                .placeholder(R.drawable.ic_rocket)
                                .into(mGraphicView);
                    }
                }
            }

            // Setup the click listener.
            mCardView.setOnClickListener(v -> {
                Debug.v();
                if (resumeData.locked) {
                    Bundle extras = new Bundle();
                    // Preferred-offer extras are added only for plain practice-question
                    // destinations; other destinations get an empty bundle.
                    if (NavigationDestination.isPlainPracticeQuestion(navigationDestination)) {
                        extras.putInt("key_extra_preferred_po_config_res", R.string.preferred_po_via_question_category);
                        extras.putInt("key_extra_preferred_po_config_category_item_count", resumeData.total);
                        extras.putString("key_extra_preferred_po_config_category_name", resumeData.categoryAsset.getName());
                    }
                    FragmentFactory.showUpgradeScreen(mContext, resumeData.categoryAsset, null, null, extras);
                } else {
                    NavigationItemAsset navItem = new NavigationItemAsset();
                    navItem.setName(resumeData.categoryAsset.getName());
                    navItem.setNavigationDestination(navigationDestination);
                    Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navItem);
                    // Quiz and scenario items use the category id as the resource id and go
                    // through QuizUtils. Flashcard items use the category type id and the loaded
                    // flashcards. Any other destination builds the item but starts nothing.
                    if ("quiz_categories".equals(navigationDestination) || "scenario_categories".equals(navigationDestination)) {
                        navItem.setResourceId(resumeData.categoryAsset.getId());
                        QuizUtils.checkForQuizStart(mContext, navItem, resumeData.categoryAsset.getId());
                    } else if ("flashcard_categories".equals(navigationDestination)) {
                        navItem.setResourceId(resumeData.categoryAsset.getCategoryTypeId());
                        // The cast requires the context to be an Activity.
                        AppWidgetResumeHelper.startFlashcardCategories((Activity) mContext, navItem, resumeData.categoryAsset, resumeData.flashcardAssets);
                    }
                }

                // Analytics.
                HashMap<String,String> analytics = new HashMap<>();
                // These analytics run after either branch, so locked taps are recorded too.
                analytics.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                analytics.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
                analytics.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                Analytics.getInstance().trackEvent(R.string.event_viewed_widget, analytics);
            });
        } else {
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Loaders.
        mLoaderManager.initLoader(LOADER_RESUME, getArguments(), this);
    }

    @Override
    public @NonNull
    Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_RESUME: {
                return new ResumeLoader(mContext, args);
            }
            default: {
                return super.onCreateLoader(id, args);
            }
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return (mView = inflater.inflate(R.layout.fragment_widget_resume, container, false));
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        Debug.v(id);

        switch (id) {
            case LOADER_RESUME: {
                AppWidgetResumeHelper.ResumeData resumeData = (AppWidgetResumeHelper.ResumeData) data;
                renderData(resumeData);
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Hide "view" by default.
        view.setVisibility(View.GONE);

        // The views are looked up before setupView, and renderData writes to them when results
        // arrive.
        mCardView = view.findViewById(R.id.card_view);
        mGraphicView = view.findViewById(R.id.graphic);
        mCategoryNameView = view.findViewById(R.id.category_name);
        mProgressMeterView = view.findViewById(R.id.progress_meter);
        mProgressTextView = view.findViewById(R.id.progress_text);
        mLockView = view.findViewById(R.id.lock_icon);

        setupView();
    }

}
