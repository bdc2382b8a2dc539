/*
 * Renders one learning module either as its detail page or as its completion page, chosen by a
 * flag stored in the arguments. newInstance packs the module and the flag, onCreate unpacks them,
 * and onCreateView builds the whole screen in one pass. The completion page shows only the
 * completion HTML below the title. The detail page shows the featured image, description,
 * additional information, and a Complete label for finished modules. Both variants render the
 * title from HTML.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Picasso;

public class LearningModuleFragment extends BaseFragment {

    private static final String KEY_LEARNING_MODULE = "key_learning_module";

    private static final String KEY_COMPLETION_PAGE = "key_completion_page";

    private LearningModuleAsset mLearningModuleAsset;
    /**
     * Stays false when no arguments bundle exists, which selects the detail page.
     */
    private boolean bIsCompletionPage;

    public static LearningModuleFragment newInstance(@NonNull LearningModuleAsset learningModuleAsset, boolean bIsCompletionPage) {
        LearningModuleFragment fragment = new LearningModuleFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_LEARNING_MODULE, learningModuleAsset);
        bundle.putBoolean(KEY_COMPLETION_PAGE, bIsCompletionPage);

        fragment.setArguments(bundle);

        return fragment;
    }

    /*
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            mLearningModuleAsset = bundle.getParcelable(KEY_LEARNING_MODULE);
            // Bundle.getBoolean returns false when the key is absent.
            bIsCompletionPage = bundle.getBoolean(KEY_COMPLETION_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_learning_module, container, false);

        View completeView = mView.findViewById(R.id.complete);
        ImageView featuredImageView = mView.findViewById(R.id.featured_image);
        TextView titleView = mView.findViewById(R.id.title);
        View dividerView = mView.findViewById(R.id.divider);
        ContentSmartView descriptionView = mView.findViewById(R.id.description);
        ContentSmartView additionalInformationView = mView.findViewById(R.id.additional_information);

        // On the completion page the Complete label and the divider keep their layout visibility;
        // only the image and the additional information are hidden.
        if (bIsCompletionPage) {
            // NOTE: For the completion page, we do NOT show the featured image nor the additional information
            featuredImageView.setVisibility(View.GONE);
            additionalInformationView.setVisibility(View.GONE);
            descriptionView.setContent(null, mLearningModuleAsset.getCompletionPageHtml());
        } else {
            // NOTE: The "Complete" label is only shown for completed modules
            if (!mLearningModuleAsset.isCompleted()) {
                completeView.setVisibility(View.GONE);
            }

            // The divider is hidden on every detail page, whether or not the module is completed.
            dividerView.setVisibility(View.GONE);

            //Featured image
            AttachmentAsset featuredImage = mLearningModuleAsset.getFeaturedImage();
            if (featuredImage != null) {
                String previewUrl = Utils.getImagePreviewUrl(mContext, featuredImage, 1);
                // A null or empty preview URL skips loading and leaves the image view as laid out.
                // For example, a 1080 px wide screen with 48 px start and end padding loads the
                // image 984 px wide.
                if (!TextUtils.isEmpty(previewUrl)) {
                    //The width of image is full screen width (considering the padding) and height will be scaled accordingly
                    Picasso.get()
                            .load(previewUrl)
                            .resize(getResources().getDisplayMetrics().widthPixels - mView.getPaddingStart()
                                            - mView.getPaddingEnd(),
                                    0)
                            .into(featuredImageView);
                }
            }

            //Description
            descriptionView.setContent(null, mLearningModuleAsset.getDescription());

            //Additional Information
            additionalInformationView.setContent(null, mLearningModuleAsset.getAdditionalInformationHtml());
        }

        // Runs for both variants, so HTML markup in the title is shown as styled text rather than
        // as raw tags.
        titleView.setText(
                Html.fromHtml(mLearningModuleAsset.getTitle(), Html.FROM_HTML_MODE_LEGACY));

        return mView;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateView(int eventId) {

    }
}
