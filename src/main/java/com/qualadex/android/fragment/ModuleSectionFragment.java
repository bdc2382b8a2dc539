/*
 * Shows a module section's intro page or its completion page, reusing the learning module page
 * layout. newInstance stores the section asset and the completion flag as arguments. onCreate
 * reads them back into the fields, and onCreateView uses those fields to choose which parts of the
 * layout to hide and which HTML to show. The fragment therefore has to be built through
 * newInstance before its view is created.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * Intro page of a learning module section, or its completion page.
 */
public class ModuleSectionFragment extends BaseFragment {

    /**
     * Argument key for the parcelled section asset; newInstance writes it and onCreate reads it
     * back.
     */
    private static final String KEY_MODULE_SECTION = "key_module_section";

    /**
     * Argument key for the flag that selects the completion page over the intro page.
     */
    private static final String KEY_COMPLETION_PAGE = "key_completion_page";

    private ModuleSectionAsset mModuleSectionAsset;
    private boolean bIsCompletionPage;

    /**
     * The asset must not be null, because onCreateView reads its title and HTML with no further
     * check.
     */
    public static ModuleSectionFragment newInstance(@NonNull ModuleSectionAsset moduleSectionAsset, boolean bIsCompletionPage) {
        ModuleSectionFragment fragment = new ModuleSectionFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_MODULE_SECTION, moduleSectionAsset);
        bundle.putBoolean(KEY_COMPLETION_PAGE, bIsCompletionPage);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // With no arguments both fields keep their defaults: no asset, and false, which means the
        // intro page.
        if (bundle != null) {
            mModuleSectionAsset = bundle.getParcelable(KEY_MODULE_SECTION);
            bIsCompletionPage = bundle.getBoolean(KEY_COMPLETION_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same page layout as the learning module intro, without its module-only parts
        mView = inflater.inflate(R.layout.fragment_learning_module, container, false);

        // These three views belong to the learning module page, so they stay hidden on both
        // section pages.
        mView.findViewById(R.id.complete).setVisibility(View.GONE);
        mView.findViewById(R.id.featured_image).setVisibility(View.GONE);
        mView.findViewById(R.id.additional_information).setVisibility(View.GONE);
        // The divider stays visible only on the completion page.
        if (!bIsCompletionPage) {
            mView.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        ContentSmartView descriptionView = mView.findViewById(R.id.description);
        // The completion page shows the section's completion HTML and the intro page shows its
        // description; both read the asset taken from the arguments.
        descriptionView.setContent(null, bIsCompletionPage ? mModuleSectionAsset.getCompletionPageHtml() : mModuleSectionAsset.getDescription());

        TextView titleView = mView.findViewById(R.id.title);
        // The title may carry markup, so it is parsed into styled text; legacy mode separates
        // block elements with blank lines.
        titleView.setText(Html.fromHtml(mModuleSectionAsset.getTitle(), Html.FROM_HTML_MODE_LEGACY));

        return mView;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateView(int eventId) {

    }
}
