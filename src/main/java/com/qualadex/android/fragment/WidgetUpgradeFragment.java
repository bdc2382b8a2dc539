/*
 * Shows a purchase prompt on the dashboard whose content and visibility come from a
 * WidgetUpgradeLoader built from the widget asset. onCreate starts the loader and onViewCreated
 * hides the root view. onLoadFinished shows and fills the view only when the loaded BuyWidgetData
 * asks for the banner. renderWidgetData fills an icon, three HTML text fields and a click listener
 * on the root, and a tap opens the upgrade screen with the loaded purchase order and logs an
 * analytics event.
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

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.WidgetUpgradeLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class WidgetUpgradeFragment extends WidgetBaseFragment {
    private static final int LOADER_WIDGET_UPGRADE = 100;


    /**
     * purchaseOrderAsset may be null and is passed unchanged to the upgrade screen, along with the
     * widget id as the source id and a string resource id in the extras.
     */
    private void clickedOnWidget(@Nullable PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();

        Bundle extras = new Bundle();
        extras.putInt("key_extra_preferred_po_config_res", R.string.preferred_po_via_buy_now);
        FragmentFactory.showUpgradeScreen(mContext, purchaseOrderAsset, mContext.getString(R.string.property_buy_widget), String.valueOf(mDashboardWidgetAsset.getId()), extras);

        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
        eventProperties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_buy_widget, eventProperties);
    }

    public static WidgetUpgradeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                    @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetUpgradeFragment fragment = new WidgetUpgradeFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    /**
     * Example: an empty iconUrl and an empty description hide the icon and the description, while
     * the title and button stay shown if they are set.
     */
    private void renderWidgetData(@NonNull WidgetUpgradeLoader.BuyWidgetData buyWidgetData) {
        Debug.v("buyWidgetData: %s", buyWidgetData);

        ImageView imageView = mView.findViewById(R.id.icon);
        if (!TextUtils.isEmpty(buyWidgetData.iconUrl)) {
            imageView.setVisibility(View.VISIBLE);
            // Picasso loads the image asynchronously into the view.
            Picasso.get().load(buyWidgetData.iconUrl).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        setText(R.id.title, buyWidgetData.title);
        setText(R.id.description, buyWidgetData.description);
        setText(R.id.button, buyWidgetData.buttonText);

        // The listener is set on every render, so it captures the purchase order from the latest
        // load.
        mView.setOnClickListener(v -> {
            Debug.v();
            clickedOnWidget(buyWidgetData.purchaseOrderAsset);
        });
    }

    /**
     * Views that are not TextViews are left untouched; null or empty text hides the view, and
     * otherwise it is shown with the text parsed as compact HTML.
     */
    private void setText(@IdRes int viewId, @Nullable String text) {
        View view = mView.findViewById(viewId);
        if (view instanceof TextView) {
            if (!TextUtils.isEmpty(text)) {
                view.setVisibility(View.VISIBLE);
                ((TextView) view).setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Started in onCreate, before any view exists; results arrive through onLoadFinished.
        mLoaderManager.initLoader(LOADER_WIDGET_UPGRADE, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int loaderId, Bundle args) {
        Debug.v();

        switch (loaderId) {
            case LOADER_WIDGET_UPGRADE:
                // The loader is built from the dashboard widget asset supplied through the
                // arguments.
                return new WidgetUpgradeLoader(mContext, mDashboardWidgetAsset);
        }

        return super.onCreateLoader(loaderId, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_catalog_upgrade, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v(Integer.valueOf(loaderId));

        switch (loaderId) {
            case LOADER_WIDGET_UPGRADE:
                // Any other result type, including null, leaves the view's visibility as it was.
                if (data instanceof WidgetUpgradeLoader.BuyWidgetData) {
                    WidgetUpgradeLoader.BuyWidgetData buyWidgetData = (WidgetUpgradeLoader.BuyWidgetData) data;

                    if (buyWidgetData.displayBanner) {
                        mView.setVisibility(View.VISIBLE);
                        renderWidgetData(buyWidgetData);
                    } else {
                        mView.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                // Loader ids not owned here are handled by the base class.
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupView();
        // The view stays hidden until a load with displayBanner set to true makes it visible.
        view.setVisibility(View.GONE);
    }
}
