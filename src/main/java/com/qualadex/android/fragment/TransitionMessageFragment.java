/*
 * Shows one interstitial message taken from the navigation item's extra bundle. onCreate reads the
 * message and its index, then logs a viewed event with the prompt name. onCreateView builds the
 * whole screen, using the index to choose background, text and button styling and a fallback
 * graphic, and loads an attachment image through Picasso when one resolves. Every click on the
 * close, primary or secondary control finishes the host activity, and only the primary button
 * first runs an index-specific action. mContext is cast to Activity on the click path, so the
 * fragment must be hosted by an Activity.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.transitions.Message;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Fragment to display a Transition Message (Interstitial).
 */
public class TransitionMessageFragment extends BaseFragment
{
    // args
    public static final String ARGS_MESSAGE_INDEX = "args_message_index";
    public static final String ARGS_MESSAGE = "args_message";

    // data
    private int mMessageIndex;
    private Message mMessage;

    /**
     * Create a new instance of TransitionMessageFragment for the given navigation item.
     */
    public static TransitionMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();

        TransitionMessageFragment fragment = new TransitionMessageFragment();

        // supply the navigation item as an argument
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Debug.v();

        // The message fields live in the navigation item's extra bundle, read after
        // super.onCreate; getInt returns 0 when the index key is absent, which lands in the
        // default case of every switch below.
        mMessageIndex = mNavigationItemAsset.getExtraBundle().getInt(ARGS_MESSAGE_INDEX);
        mMessage = mNavigationItemAsset.getExtraBundle().getParcelable(ARGS_MESSAGE);

        Debug.v("mMessageIndex: %d, mMessage: %s", mMessageIndex, mMessage);

        // analytics
        HashMap<String, String> eventProperties = new HashMap<>();
        // prompt_name is the only message field sent with the viewed event.
        eventProperties.put(getString(R.string.property_prompt_name), mMessage.prompt_name);
        Analytics.getInstance().trackEvent(R.string.event_viewed_transition_message, eventProperties);
    }

    @ColorInt
    private int getBackgroundColor()
    {
        int resId;

        // Index 4 gets its own palette; every other index, including 0 from a missing key, uses
        // the default background.
        switch (mMessageIndex)
        {
            case 4: resId = R.color.nav_item_5; break;
            default: resId = R.color.background_default; break;
        }

        return ContextCompat.getColor(mContext, resId);
    }

    @ColorInt
    private int getTextColor()
    {
        int resId;

        switch (mMessageIndex)
        {
            case 4: resId = R.color.floater_text_one; break;
            default: resId = R.color.text_tertiary; break;
        }

        return ContextCompat.getColor(mContext, resId);
    }

    @Nullable
    private Drawable getDefaultGraphic()
    {
        Debug.v();

        Drawable drawable;

        // Only indexes 1 to 4 have bundled graphics; any other index returns null, which leaves
        // the ImageView empty.
        switch (mMessageIndex)
        {
            case 1: drawable = ContextCompat.getDrawable(mContext, R.drawable.graphic_message_1); break;
            case 2: drawable = ContextCompat.getDrawable(mContext, R.drawable.graphic_message_2); break;
            case 3: drawable = ContextCompat.getDrawable(mContext, R.drawable.graphic_message_3); break;
            case 4: drawable = ContextCompat.getDrawable(mContext, R.drawable.graphic_message_4); break;
            default: drawable = null; break;
        }

        return drawable;
    }

    @Nullable
    private Drawable getButtonPrimaryDrawable()
    {
        Debug.v();

        Drawable drawable;

        // Index 4 uses the transition primary style, while all other indexes reuse the fourth
        // navigation item's button drawable.
        switch (mMessageIndex)
        {
            case 4: drawable = ContextCompat.getDrawable(mContext, R.drawable.btn_transition_primary); break;
            default: drawable = ContextCompat.getDrawable(mContext, R.drawable.btn_nav_item_4); break;
        }

        return drawable;
    }

    @Override
    public void updateView(int flags)
    {
        // Nothing is refreshed here; the view is fully built in onCreateView.
        Debug.v();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup container,
                                             @Nullable Bundle savedInstanceState)
    {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_transition_message, container, false);
        mView.setBackgroundColor(getBackgroundColor());

        int textColor = getTextColor();

        // close button
        ImageView imageView = mView.findViewById(R.id.close);
        // SRC_ATOP tints the close icon with the text color, so it stays readable on the
        // background chosen by index.
        imageView.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP));
        imageView.setOnClickListener(this);

        // graphic
        imageView = mView.findViewById(R.id.graphic);
        int attachmentId = mMessage.attachment_id;
        AttachmentAsset attachmentAsset;
        String imagePath = null;

        // An id of zero or less means no attachment, so imagePath stays null and the bundled
        // graphic is used.
        if (attachmentId > 0)
        {
            attachmentAsset = AssetHelper.loadAttachment(mContext, attachmentId);
            Debug.v("attachment: %s", attachmentAsset);

            if (attachmentAsset != null)
            {
                imagePath = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);
            }
        }

        // An empty path, whether from no attachment, an attachment that failed to load or an empty
        // preview URL, falls back to the index graphic.
        if (!TextUtils.isEmpty(imagePath))
        {
            Picasso.get().load(imagePath).into(imageView);
        }
        else
        {
            Drawable drawable = getDefaultGraphic();
            imageView.setImageDrawable(drawable);
        }

        // text area
        ContentWebView webView = mView.findViewById(R.id.webview);
        // Substitutions are applied before the HTML reaches the web view.
        String html = TransitionHelper.getInstance(mContext).processTextSubstitutions(mMessage.text_html);
        webView.disableCmsCss(true);
        // Masking with 0xFFFFFF drops the alpha byte, so the CSS color always has six hex digits;
        // for example 0xFF336699 becomes "#336699".
        webView.setTextColor(String.format("#%06X", (0xFFFFFF & textColor)));
        webView.setContent(null, html);

        // buttons
        Button button = mView.findViewById(R.id.button_primary);

        // A message without primary text shows no primary button at all, so its only exits are the
        // secondary link and close.
        if (!TextUtils.isEmpty(mMessage.primary_button_text))
        {
            button.setBackground(getButtonPrimaryDrawable());
            button.setText(mMessage.primary_button_text);
            button.setOnClickListener(this);
        }
        else
        {
            button.setVisibility(View.GONE);
        }

        TextView textView = mView.findViewById(R.id.button_secondary);

        if (!TextUtils.isEmpty(mMessage.secondary_button_text))
        {
            // add underline effect
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            textView.setText(mMessage.secondary_button_text);
            textView.setOnClickListener(this);
        }
        else
        {
            textView.setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public void onClick(View v)
    {
        Debug.v();

        int id = v.getId();

        if (id == R.id.button_primary)
        {
            Debug.v("Clicked primary button");
            // The index action runs before finish below, so it can still start screens from the
            // live activity.
            primaryButtonClick((Activity) mContext);
        }
        else if (id == R.id.button_secondary) { Debug.v("Clicked secondary button"); }
        else if (id == R.id.close) { Debug.v("Clicked close button"); }

        // all button clicks (even close) finish the activity
        ((Activity) mContext).finish();
    }

    /**
     * Only indexes 1 and 3 have a primary action; for others the click simply closes the screen.
     */
    private void primaryButtonClick(@NonNull Activity activity)
    {
        Debug.v();

        switch (mMessageIndex)
        {
            case 1: TransitionHelper.getInstance(mContext).openTopic(activity); break;
            case 3: TransitionHelper.getInstance(mContext).startQuestionnaire(activity); break;
        }
    }
}
