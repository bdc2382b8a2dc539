/*
 * Builds and shows a configurable alert dialog whose header, icon, extra graphic layout, title,
 * subtitle, item list and up to three buttons each appear only when their value is set. Builder
 * collects the settings, packs the plain values into the fragment's argument Bundle, and hands
 * listeners and the context over as fields. onCreate unpacks the Bundle. onCreateDialog inflates a
 * shared layout, may override text and icon from a JSON asset, and then reveals and fills the
 * matching views. Button taps go through onClick to the stored per-button listener and then
 * dismiss. show() adds the fragment to the activity, so it relies on the context that create()
 * sets.
 */
package com.qualadex.android.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Picasso;

/**
 * The fragment acts as its own DialogInterface, so every listener receives this fragment, not the
 * inner AlertDialog, as its dialog argument.
 */
public class CustomDialogFragment extends BaseDialogFragment implements View.OnClickListener, DialogInterface {
    /**
     * Keys for the argument Bundle. Each is written once in Builder.create and read once in
     * onCreate, so renaming a key on one side alone silently yields the default value.
     */
    private static final String ARGS_CANCELABLE = "args_cancelable";
    private static final String ARGS_DISABLE_AUTO_DISMISS = "args_disable_auto_dismiss";
    private static final String ARGS_GRAPHIC_LAYOUT = "args_graphic_layout";
    private static final String ARGS_HEADER_TITLE = "args_header_title";
    private static final String ARGS_ICON = "args_icon";
    private static final String ARGS_ICON_HEIGHT_DIMEN = "args_icon_height_dimen";
    private static final String ARGS_ICON_URL = "args_icon_url";
    private static final String ARGS_ITEMS = "args_items";
    private static final String ARGS_NEGATIVE_BUTTON_TEXT = "args_negative_button_text";
    private static final String ARGS_NEUTRAL_BUTTON_TEXT = "args_neutral_button_text";
    private static final String ARGS_POSITIVE_BUTTON_ALL_CAPS = "args_positive_button_all_caps";
    private static final String ARGS_POSITIVE_BUTTON_BACKGROUND_COLOR_ID = "args_positive_button_background_color_id";
    private static final String ARGS_POSITIVE_BUTTON_TEXT = "args_positive_button_text";
    private static final String ARGS_PRODUCT_VAR_TYPE_ID = "args_product_var_type_id";
    private static final String ARGS_SUB_TITLE = "args_sub_title";
    private static final String ARGS_SUB_TITLE_LINE_HEIGHT_MULTIPLIER = "args_sub_title_line_height_multiplier";
    private static final String ARGS_TITLE = "args_title";
    private static final String ARGS_TITlE_SIZE_DIMEN = "args_title_size_dimen";

    /**
     * Mirrors of the Bundle values, filled in onCreate. Resource-id fields use 0 to mean unset,
     * and a null text field keeps its view hidden.
     */
    private boolean mCancelable;
    private boolean mDisableAutoDismiss;
    private CharSequence[] mItems;
    private CharSequence mHeaderTitle;
    private CharSequence mTitle;
    private CharSequence mSubTitle;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private CharSequence mNeutralButtonText;
    /**
     * Button listeners are not in the Bundle; they arrive only through the static setters that
     * Builder.create calls.
     */
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnClickListener mNeutralButtonListener;
    private float mSubTitleLineHeightMultiplier;
    private int mGraphicLayout;
    private int mIcon;
    private int mIconHeightDimen;
    private int mTitleSizeDimen;
    /**
     * String resource id whose text names the JSON asset read in onCreateDialog; a value of 0 or
     * less skips that step.
     */
    private int mProductVarTypeId;
    private String mIconUrl;
    private int mPositiveButtonBackgroundColorId;
    private boolean mPositiveButtonAllCaps;
    /**
     * Called at the end of onCreateDialog, after the views are filled and before the dialog is
     * returned.
     */
    private OnDialogCreatedListener mOnDialogCreatedListener;

    /**
     * Logs the call and nothing more; closing happens through dismissAllowingStateLoss in the
     * click paths.
     */
    @Override
    public void cancel() {
        Debug.v();
    }

    /**
     * Converts the stored CharSequence to a String, which drops any styling spans; returns null
     * when no negative button was set.
     */
    @Nullable
    public String getNegativeButtonText() {
        return mNegativeButtonText != null ? mNegativeButtonText.toString() : null;
    }

    /**
     * Once onCreateDialog has run, this reflects any product-var override of the positive button
     * text.
     */
    @Nullable
    public String getPositiveButtonText() {
        return mPositiveButtonText != null ? mPositiveButtonText.toString() : null;
    }

    @Nullable
    public String getTitle() {
        return mTitle != null ? mTitle.toString() : null;
    }

    /**
     * Shared handler for the three buttons. Each listener receives this fragment and 0 as which,
     * so a listener shared across buttons cannot tell them apart by that value.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_negative:
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(this, 0);
                }
                break;
            case R.id.button_neutral:
                if (mNeutralButtonListener != null) {
                    mNeutralButtonListener.onClick(this, 0);
                }
                break;
            case R.id.button_positive:
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(this, 0);
                }
                break;
        }

        // Dismissal runs after the listener even when no listener was set, so a button with a null
        // listener still closes the dialog; setDisableAutoDismiss(true) leaves closing to the
        // caller.
        if (!mDisableAutoDismiss) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Absent keys fall back to 0, false or null, which the view code treats as unset. With no
        // arguments at all, every field keeps its Java default, including mCancelable = false
        // rather than the Builder's true.
        Bundle args = getArguments();

        if (args != null) {
            mHeaderTitle = args.getCharSequence(ARGS_HEADER_TITLE);
            mIcon = args.getInt(ARGS_ICON);
            mIconHeightDimen = args.getInt(ARGS_ICON_HEIGHT_DIMEN);
            mIconUrl = args.getString(ARGS_ICON_URL);
            mGraphicLayout = args.getInt(ARGS_GRAPHIC_LAYOUT);
            mTitle = args.getCharSequence(ARGS_TITLE);
            mTitleSizeDimen = args.getInt(ARGS_TITlE_SIZE_DIMEN);
            mSubTitle = args.getCharSequence(ARGS_SUB_TITLE);
            mSubTitleLineHeightMultiplier = args.getFloat(ARGS_SUB_TITLE_LINE_HEIGHT_MULTIPLIER);
            mPositiveButtonText = args.getCharSequence(ARGS_POSITIVE_BUTTON_TEXT);
            mNegativeButtonText = args.getCharSequence(ARGS_NEGATIVE_BUTTON_TEXT);
            mNeutralButtonText = args.getCharSequence(ARGS_NEUTRAL_BUTTON_TEXT);
            mCancelable = args.getBoolean(ARGS_CANCELABLE);
            mPositiveButtonBackgroundColorId = args.getInt(ARGS_POSITIVE_BUTTON_BACKGROUND_COLOR_ID);
            mPositiveButtonAllCaps = args.getBoolean(ARGS_POSITIVE_BUTTON_ALL_CAPS);
            mDisableAutoDismiss = args.getBoolean(ARGS_DISABLE_AUTO_DISMISS);
            mProductVarTypeId = args.getInt(ARGS_PRODUCT_VAR_TYPE_ID);
            mItems = args.getCharSequenceArray(ARGS_ITEMS);
        }
    }

    /**
     * Creates the dialog to be displayed.
     *
     * @param savedInstanceState Bundle.
     * @return Dialog.
     */
    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Debug.v();

        // Inflation uses the context handed over by Builder.create.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Inflated with a null parent because AlertDialog supplies the container; each section of
        // the layout stays hidden until its field is found set below.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_custom_view, null);
        builder.setView(view);

        // Override any properties with ones from product var.
        if (mProductVarTypeId > 0) {
            // Overrides must happen before the view code below, because that code reads the same
            // fields. Example: JSON with title and primary_button_text but no body_text replaces
            // mTitle and mPositiveButtonText and keeps the Builder's subtitle.
            String fileName = getString(mProductVarTypeId);
            String productVars = AssetHelper.loadProductVar(mContext, fileName, null);
            // Gson returns null for a null or empty string, which skips every override. Keys
            // missing from the JSON leave the matching field null, and a missing attachment_id
            // becomes 0.
            DialogProductVar productVar = new Gson().fromJson(productVars, DialogProductVar.class);
            if (productVar != null) {
                // A loaded attachment replaces mIconUrl, so the URL branch below then wins over
                // any resource icon.
                AttachmentAsset attachment = AssetHelper.loadAttachment(mContext, productVar.attachment_id);
                if (attachment != null) {
                    mIconUrl = attachment.getLargeContentUrl();
                }
                if (productVar.title != null) {
                    mTitle = productVar.title;
                }
                if (productVar.body_text != null) {
                    mSubTitle = productVar.body_text;
                }
                if (productVar.primary_button_text != null) {
                    mPositiveButtonText = productVar.primary_button_text;
                }
                if (productVar.secondary_button_text != null) {
                    mNeutralButtonText = productVar.secondary_button_text;
                }
            }
        }

        // Both the header wrapper and its text view are revealed; the header is passed as a plain
        // String, so spans are not kept.
        if (mHeaderTitle != null) {
            view.findViewById(R.id.view_header).setVisibility(View.VISIBLE);
            ContentSmartView headerTitleView = (ContentSmartView) view.findViewById(R.id.title_header);
            headerTitleView.setVisibility(View.VISIBLE);
            headerTitleView.setContent(null, mHeaderTitle.toString());
        }
        // A non-empty URL takes precedence over the drawable resource. Example: with both mIconUrl
        // and mIcon set, Picasso loads the URL, and mIcon and mIconHeightDimen are ignored.
        if (!TextUtils.isEmpty(mIconUrl) || mIcon != 0) {
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            iconView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mIconUrl)) {
                Picasso.get().load(mIconUrl).into(iconView);
            } else {
                Drawable icon = ContextCompat.getDrawable(mContext, mIcon);
                iconView.setImageDrawable(icon);
                // The height override applies only to the resource icon; the dimen resource is
                // converted to whole pixels.
                if (mIconHeightDimen != 0) {
                    iconView.getLayoutParams().height = getResources().getDimensionPixelSize(mIconHeightDimen);
                }
            }
        }
        if (mGraphicLayout != 0) {
            FrameLayout graphicLayoutView = (FrameLayout) view.findViewById(R.id.graphic_layout);
            graphicLayoutView.setVisibility(View.VISIBLE);
            // The custom graphic is inflated without a parent, so its root layout attributes are
            // dropped and the FrameLayout's defaults apply.
            graphicLayoutView.addView(inflater.inflate(mGraphicLayout, null));
        }
        if (mTitle != null) {
            ContentSmartView titleView = (ContentSmartView) view.findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            // The title is always bold, using the weight from resources. When a size is given, it
            // is in pixels taken from the dimen resource.
            titleView.setTextFontWeight(getResources().getInteger(R.integer.font_weight_bold), true);
            if (mTitleSizeDimen != 0) {
                titleView.setTextSize(getResources().getDimensionPixelSize(mTitleSizeDimen));
            }
            titleView.setContent(null, mTitle.toString());
        }
        if (mSubTitle != null) {
            ContentSmartView subTitleView = (ContentSmartView) view.findViewById(R.id.subtitle);
            subTitleView.setVisibility(View.VISIBLE);
            // A value of 0 means unset, so the view's default line height stays.
            if (mSubTitleLineHeightMultiplier != 0) {
                subTitleView.setLineHeightMultiplier(mSubTitleLineHeightMultiplier);
            }
            subTitleView.setContent(null, mSubTitle.toString());
        }
        // One TextView row is inflated per item, in array order; an empty array shows an empty
        // items section.
        if (mItems != null) {
            ViewGroup itemsView = (ViewGroup) view.findViewById(R.id.items);
            itemsView.setVisibility(View.VISIBLE);
            for (int index = 0; index < mItems.length; index++) {
                // Copied into a final local so that each lambda captures its own index.
                final int itemIndex = index;
                TextView item = (TextView) inflater.inflate(R.layout.dialog_custom_item, null);
                item.setText(mItems[index]);
                item.setOnClickListener(v -> {
                    Debug.v();
                    // The item listener, stored through setOnClickListener in Builder.create, gets
                    // this fragment and the tapped row's index. The dialog closes here only when
                    // such a listener exists, and mDisableAutoDismiss is not consulted.
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(this, itemIndex);
                        dismissAllowingStateLoss();
                    }
                });
                itemsView.addView(item);
            }
        }
        if (mPositiveButtonText != null) {
            Button positiveButton = (Button) view.findViewById(R.id.button_positive);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(mPositiveButtonText);
            positiveButton.setOnClickListener(this);
            // When a background color is set, the tint is applied and all caps is then forced on,
            // overriding the allCaps argument; without a color, the flag is used as given.
            positiveButton.setAllCaps(mPositiveButtonAllCaps);
            if (mPositiveButtonBackgroundColorId != 0) {
                int backgroundColor = ContextCompat.getColor(mContext, mPositiveButtonBackgroundColorId);
                positiveButton.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
                positiveButton.setAllCaps(true);
            }
        }
        if (mNegativeButtonText != null) {
            Button negativeButton = (Button) view.findViewById(R.id.button_negative);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(mNegativeButtonText);
            negativeButton.setOnClickListener(this);
        }
        if (mNeutralButtonText != null) {
            Button neutralButton = (Button) view.findViewById(R.id.button_neutral);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(mNeutralButtonText);
            neutralButton.setOnClickListener(this);
        }

        // Cancelability is applied to the dialog for back press, to the dialog for outside
        // touches, and to the fragment, so all three follow mCancelable.
        Dialog dialog = builder.create();
        dialog.setCancelable(mCancelable);
        dialog.setCanceledOnTouchOutside(mCancelable);
        setCancelable(mCancelable);

        // This runs before the dialog is shown, so the listener can already read getTitle() and
        // the other getters with product-var overrides applied.
        if (mOnDialogCreatedListener != null) {
            mOnDialogCreatedListener.onDialogCreated(this);
        }

        return dialog;
    }

    /**
     * Show the fragment as a dialog.
     */
    public void show() {
        Debug.v();
        // The context set by Builder.create must be a FragmentActivity, or this cast throws
        // ClassCastException. A null or finishing activity makes the call do nothing.
        FragmentActivity activity = (FragmentActivity) mContext;
        if (activity != null && !activity.isFinishing()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // Tagged with the simple class name, so several shown dialogs share one tag.
            ft.add(this, CustomDialogFragment.class.getSimpleName());
            // commitAllowingStateLoss lets this run after the activity has saved its state without
            // throwing IllegalStateException.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * For internal use of CustomDialogFragment.Builder only.
     */
    static void setNegativeButtonListener(CustomDialogFragment customDialogFragment, DialogInterface.OnClickListener onClickListener) {
        // Called only from Builder.create in this class; passing null clears the listener, and
        // onClick then skips it.
        customDialogFragment.mNegativeButtonListener = onClickListener;
    }

    /**
     * For internal use of CustomDialogFragment.Builder only.
     */
    static void setNeutralButtonListener(CustomDialogFragment customDialogFragment, DialogInterface.OnClickListener onClickListener) {
        customDialogFragment.mNeutralButtonListener = onClickListener;
    }

    /**
     * For internal use of CustomDialogFragment.Builder only.
     */
    static void setDialogCreatedListener(CustomDialogFragment customDialogFragment, OnDialogCreatedListener onDialogCreatedListener) {
        customDialogFragment.mOnDialogCreatedListener = onDialogCreatedListener;
    }

    /**
     * For internal use of CustomDialogFragment.Builder only.
     */
    static void setPositiveButtonListener(CustomDialogFragment customDialogFragment, DialogInterface.OnClickListener onClickListener) {
        customDialogFragment.mPositiveButtonListener = onClickListener;
    }

    /**
     * Invoked once for each onCreateDialog call, with the fragment whose dialog was just built.
     */
    public interface OnDialogCreatedListener {
        void onDialogCreated(CustomDialogFragment dialog);
    }

    private static class DialogProductVar {
        @Expose
        public String body_text;

        @Expose
        public String title;

        @Expose
        public String primary_button_text;

        @Expose
        public String secondary_button_text;

        @Expose
        public int attachment_id;
    }

    /**
     * Collects settings on the caller's side; every setter returns this for chaining. create() may
     * be called more than once, and each call makes a separate fragment with the same settings.
     */
    public static class Builder {
        /**
         * Dialogs are cancelable unless setCancelable(false) is called.
         */
        private boolean mCancelable = true;
        private boolean mDisableAutoDismiss;
        private CharSequence[] mItems;
        private CharSequence mHeaderTitle;
        private CharSequence mTitle;
        private CharSequence mSubTitle;
        private CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;
        private CharSequence mNeutralButtonText;
        private DialogInterface.OnClickListener mPositiveButtonListener;
        private DialogInterface.OnClickListener mNegativeButtonListener;
        private DialogInterface.OnClickListener mNeutralButtonListener;
        private DialogInterface.OnClickListener mOnClickListener;
        private OnDialogCreatedListener mOnDialogCreatedListener;
        private BaseDialogFragment.OnDismissListener mOnDismissListener;
        private float mSubTitleLineHeightMultiplier;
        private final Context mContext;
        private int mGraphicLayout;
        private int mIcon;
        private int mIconHeightDimen;
        private int mTitleSizeDimen;
        private int mProductVarTypeId;
        private String mIconUrl;
        private int mPositiveButtonBackgroundColorId;
        private boolean mPositiveButtonAllCaps;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Plain values travel in the Bundle so onCreate can read them back. Listeners and the
         * context cannot go in a Bundle, so they are set directly on the new instance.
         */
        public CustomDialogFragment create() {
            CustomDialogFragment dialog = new CustomDialogFragment();

            Bundle args = new Bundle();
            args.putCharSequence(ARGS_HEADER_TITLE, mHeaderTitle);
            args.putInt(ARGS_ICON, mIcon);
            args.putInt(ARGS_ICON_HEIGHT_DIMEN, mIconHeightDimen);
            args.putString(ARGS_ICON_URL, mIconUrl);
            args.putInt(ARGS_GRAPHIC_LAYOUT, mGraphicLayout);
            args.putCharSequence(ARGS_TITLE, mTitle);
            args.putInt(ARGS_TITlE_SIZE_DIMEN, mTitleSizeDimen);
            args.putCharSequence(ARGS_SUB_TITLE, mSubTitle);
            args.putFloat(ARGS_SUB_TITLE_LINE_HEIGHT_MULTIPLIER, mSubTitleLineHeightMultiplier);
            args.putCharSequence(ARGS_POSITIVE_BUTTON_TEXT, mPositiveButtonText);
            args.putCharSequence(ARGS_NEGATIVE_BUTTON_TEXT, mNegativeButtonText);
            args.putCharSequence(ARGS_NEUTRAL_BUTTON_TEXT, mNeutralButtonText);
            args.putBoolean(ARGS_CANCELABLE, mCancelable);
            args.putInt(ARGS_POSITIVE_BUTTON_BACKGROUND_COLOR_ID, mPositiveButtonBackgroundColorId);
            args.putBoolean(ARGS_POSITIVE_BUTTON_ALL_CAPS, mPositiveButtonAllCaps);
            args.putBoolean(ARGS_DISABLE_AUTO_DISMISS, mDisableAutoDismiss);
            args.putInt(ARGS_PRODUCT_VAR_TYPE_ID, mProductVarTypeId);
            args.putCharSequenceArray(ARGS_ITEMS, mItems);
            dialog.setArguments(args);

            dialog.setOnDismissListener(mOnDismissListener);
            dialog.setOnClickListener(mOnClickListener);
            setPositiveButtonListener(dialog, mPositiveButtonListener);
            setNegativeButtonListener(dialog, mNegativeButtonListener);
            setNeutralButtonListener(dialog, mNeutralButtonListener);
            setDialogCreatedListener(dialog, mOnDialogCreatedListener);
            // Both show() and onCreateDialog use this field, and show() needs it to be a
            // FragmentActivity.
            dialog.mContext = mContext;

            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setDisableAutoDismiss(boolean disableAutoDismiss) {
            mDisableAutoDismiss = disableAutoDismiss;
            return this;
        }

        public Builder setGraphicLayout(@LayoutRes int id) {
            mGraphicLayout = id;
            return this;
        }

        /**
         * The resource overloads resolve the text right away with the Builder's context, so the
         * styled text from getText is what gets stored.
         */
        public Builder setHeaderTitle(@StringRes int id) {
            return setHeaderTitle(mContext.getText(id));
        }

        public Builder setHeaderTitle(CharSequence headerTitle) {
            mHeaderTitle = headerTitle;
            return this;
        }

        public Builder setIcon(@DrawableRes int id) {
            mIcon = id;
            return this;
        }

        public Builder setIconHeight(@DimenRes int id) {
            mIconHeightDimen = id;
            return this;
        }

        public Builder setIconUrl(String url) {
            mIconUrl = url;
            return this;
        }

        /**
         * Items and their listener are set together. The listener becomes the fragment's general
         * click listener, not a button listener.
         */
        public Builder setItems(@NonNull CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mOnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int id, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(id), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(@StringRes int id, DialogInterface.OnClickListener listener) {
            return setNeutralButton(mContext.getText(id), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNeutralButtonText = text;
            mNeutralButtonListener = listener;
            return this;
        }

        public Builder setOnDialogCreatedListener(OnDialogCreatedListener listener) {
            mOnDialogCreatedListener = listener;
            return this;
        }

        public Builder setOnDismissListener(BaseDialogFragment.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int id, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(id), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Color and caps are stored before delegating, so a later call to the two-argument
         * overload changes only the text and listener and keeps them.
         */
        public Builder setPositiveButton(CharSequence text, boolean allCaps, @ColorRes int backgroundColorId, DialogInterface.OnClickListener listener) {
            mPositiveButtonBackgroundColorId = backgroundColorId;
            mPositiveButtonAllCaps = allCaps;
            return setPositiveButton(text, listener);
        }

        /**
         * Stores the id of a string resource that names the asset file, not the file name itself.
         */
        public Builder setProductVarTypeId(@StringRes int id) {
            mProductVarTypeId = id;
            return this;
        }

        public Builder setSubTitle(@StringRes int id) {
            return setSubTitle(mContext.getText(id));
        }

        public Builder setSubTitle(CharSequence text) {
            mSubTitle = text;
            return this;
        }

        /**
         * The default of 0 leaves the subtitle's line height unchanged.
         */
        public Builder setSubTitleLineHeightMultiplier(float lineHeightMultiplier) {
            mSubTitleLineHeightMultiplier = lineHeightMultiplier;
            return this;
        }

        public Builder setTitle(@StringRes int id) {
            return setTitle(mContext.getText(id));
        }

        public Builder setTitle(CharSequence text) {
            mTitle = text;
            return this;
        }

        /**
         * Takes a dimen resource id; onCreateDialog resolves it to pixels.
         */
        public Builder setTitleSize(@DimenRes int id) {
            mTitleSizeDimen = id;
            return this;
        }
    }
}
