/*
 * Shows one purchase option on an upgrade page: image, description, tagline and a buy button
 * priced from billing product details. onCreate takes the order and position from arguments, adds
 * the order to the inherited mPurchaseOrderAssets list, and restores the position after
 * recreation. onViewCreated binds views, renders through updateView and asks for product info when
 * the billing client is already ready; onPurchaseInfoReady refreshes the button once prices
 * arrive. Position 0 marks the owned option, which hides the buy button and replaces the tagline
 * with a current-version message. Buy clicks hand the order to the inherited purchase flow.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.ProductDetails;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * One of the Upgrade pages.
 * <p/>
 * This also overrides the getPurchaseOrderTypeName method.
 */
public class UpgradeOptionFragment extends BaseUpgradeFragment
{
    /**
     * Positions with special meaning; updateView switches to the owned layout only when mPosition
     * equals PURCHASE_ORDER_POSITION_OWNED.
     */
    public static final int PURCHASE_ORDER_POSITION_STANDALONE = -1;
    public static final int PURCHASE_ORDER_POSITION_OWNED = 0;

    private static final String KEY_POSITION = "key_position";

    private PurchaseOrderAsset mPurchaseOrderAsset;

    // fragment view attributes
    private ImageView mUpgradeImageView;
    private ContentWebView mDescriptionHtml;
    private ContentWebView mTaglineHtml;
    private Button mBuyButton;

    // dynamic properties
    private int mPosition;

    public static UpgradeOptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                    @NonNull PurchaseOrderAsset purchaseOrderAsset,
                                                    int position)
    {
        Debug.v(purchaseOrderAsset);

        UpgradeOptionFragment fragment = new UpgradeOptionFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_id", purchaseOrderAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if(args != null)
        {
            mPosition = args.getInt(KEY_POSITION);
            mPurchaseOrderAsset = args.getParcelable("key_id");
            // The order is recorded in the inherited mPurchaseOrderAssets list as well as kept in
            // mPurchaseOrderAsset.
            mPurchaseOrderAssets.add(mPurchaseOrderAsset);
        }

        if(savedInstanceState != null)
        {
            // The saved position overrides the argument value; onSaveInstanceState writes
            // mPosition, so both normally agree.
            mPosition = savedInstanceState.getInt(KEY_POSITION);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_upgrade_option, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // bind views
        mUpgradeImageView = view.findViewById(R.id.upgrade_image);
        // Hidden until updateView finds an image URL, so options without an image take no space.
        mUpgradeImageView.setVisibility(View.GONE);
        mDescriptionHtml = view.findViewById(R.id.description_html);
        mTaglineHtml = view.findViewById(R.id.tagline_html);
        mBuyButton = view.findViewById(R.id.buy_button);
        mBuyButton.setOnClickListener(this);

        // The first render runs before prices are known, so the button shows the not-available
        // text and is disabled until product details load.
        updateView(0);

        // When the client is not yet ready no query starts here, and the button keeps its disabled
        // state until updateButtonState runs again.
        if(mBillingClient.isReady())
        {
            getProductInfos();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(mPurchaseOrderAsset != null)
        {
            // track analytics event
            HashMap<String, String> eventProperties = new HashMap<>();
            eventProperties.put(getString(R.string.property_purchase_order_id),
                    String.valueOf(mPurchaseOrderAsset.getId()));
            eventProperties.put(getString(R.string.property_purchase_order_name),
                    mPurchaseOrderAsset.getName());
            Utils.addBundleExtras(mNavigationItemAsset, eventProperties);
            // Tracked in onResume, so the event fires each time the page comes back into view, not
            // only on creation.
            Analytics.getInstance().trackEvent(R.string.event_viewed_upgrade_screen, eventProperties);
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        Debug.v("id: %d", id);

        if(id == R.id.buy_button)
        {
            onBuyButtonClick(mPurchaseOrderAsset);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Debug.v();
        // Saving the position lets a recreated fragment keep its owned or buy layout.
        outState.putInt(KEY_POSITION, mPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void updateView(int flags)
    {
        Debug.v(flags);

        // updateView can run before the view is inflated or after the fragment is detached; it
        // returns early in those cases and when there is no order.
        if(!isAdded() || mPurchaseOrderAsset == null || mView == null)
        {
            return;
        }

        // ensure accessibility
        mView.setContentDescription(mPurchaseOrderAsset.getName());

        // Get display metrics
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // image
        String imagePath = mPurchaseOrderAsset.getUpgradeImageUrl();

        if(!TextUtils.isEmpty(imagePath))
        {
            imagePath = Utils.getImagePathWithUrlAsDefault(mContext, imagePath);
            Debug.v("Loading image: %s", imagePath);
            mUpgradeImageView.setVisibility(View.VISIBLE);
            mUpgradeImageView.setContentDescription(mPurchaseOrderAsset.getUpgradeImageUrl());
            // A target height of 0 lets Picasso scale to the screen width while keeping the
            // image's aspect ratio.
            Picasso.get().load(imagePath).resize(displayMetrics.widthPixels, 0)
                    .into(mUpgradeImageView);
        }

        // description html
        mDescriptionHtml.setContent(mPurchaseOrderAsset, mPurchaseOrderAsset.getDescriptionHtml());

        // tagline html
        String taglineHtml = mPurchaseOrderAsset.getTaglineHtml();

        if(mPosition == PURCHASE_ORDER_POSITION_OWNED)
        {
            // hide buy button
            mBuyButton.setVisibility(View.GONE);

            // set text size
            int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(R.dimen.text_copy);

            // convert pixels to scaled pixels
            int scaledPixels = (int) (dimensionPixelSize / displayMetrics.scaledDensity);
            mTaglineHtml.setTextSize(scaledPixels);

            // For the owned option the order's own tagline is replaced with the current-version
            // message.
            taglineHtml = getString(R.string.current_version_html);
        }

        int color = ContextCompat.getColor(mContext, R.color.text_primary);
        // The mask keeps only the RGB bytes, so the CSS color is "#" plus six hex digits.
        String colorCss = String.format("#%06X", (0xFFFFFF & color));
        mTaglineHtml.setTextColor(colorCss);
        mTaglineHtml.setContent(mPurchaseOrderAsset, taglineHtml);

        updateButtonState();
    }

    @Override
    protected String getPurchaseOrderTypeName()
    {
        // Type name this option reports to the base upgrade fragment.
        return "Tiered Pricing";
    }

    private void updateButtonState()
    {
        // getString needs an attached fragment, so nothing changes while detached.
        if(isAdded())
        {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = null;
            ProductDetails productDetails = mPurchaseOrderAsset.getProductDetails();

            if(productDetails != null)
            {
                oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            }
            // The button is enabled only for a product with a one-time offer and a non-empty
            // formatted price; missing details or no one-time offer show the not-available text
            // instead.
            if (oneTimePurchaseOfferDetails != null
                    && !TextUtils.isEmpty(oneTimePurchaseOfferDetails.getFormattedPrice()))
            {
                mBuyButton.setText(oneTimePurchaseOfferDetails.getFormattedPrice());
                mBuyButton.setEnabled(true);
            }
            // product not found (or prices failed to load)
            else
            {
                mBuyButton.setText(getString(R.string.not_available));
                mBuyButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void onPurchaseInfoReady()
    {
        Debug.v();

        // Called by the base class once billing info is available, so the price replaces the
        // placeholder text.
        updateButtonState();
    }
}
