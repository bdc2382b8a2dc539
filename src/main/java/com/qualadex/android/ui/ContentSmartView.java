/*
 * A FrameLayout that shows a markup string either as a native text view or as a web view, picking
 * one each time setContent runs. Styling values come from layout attributes or defaults in the
 * constructor, and later from the setters. The setters only store values, which take effect the
 * next time setContent builds or updates the child. setContent keeps the raw string, parses it
 * once with jsoup, and sends it through containsRichMedia to choose the path. The web path reuses
 * an existing ContentWebView child, while the text path always rebuilds its child.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Syncable;

import org.jsoup.nodes.Document;

public class ContentSmartView extends FrameLayout {

    /**
     * Kept so the setup methods can build child views after construction.
     */
    protected Context mContext;

    /**
     * Starts fully opaque and has no layout attribute, so only setTextAlpha changes it.
     */
    protected float mTextAlpha = 1.0f;
    protected int mTextColorInt;
    /**
     * CSS form of mTextColorInt for the web path; the constructor and setTextColor keep the two in
     * step.
     */
    protected String mTextColorString;
    /**
     * Held in pixels; the web path converts it to scaled points before use.
     */
    protected int mTextSize;
    protected int mGravity;
    protected float mLineHeightMultiplier;
    protected int mTextStyle;
    protected int mTextFontWeight;
    /**
     * Last string given to setContent, with null stored as ""; it stays null until the first call.
     */
    protected String mText;

    public ContentSmartView(@NonNull Context context) {
        this(context, null);
    }

    public ContentSmartView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        Debug.v();

        // Clickable so touch events are passed on to the child views.
        setClickable(true);

        mContext = context;

        if (attributeSet != null) {

            // Get attributes from layout.
            final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ContentSmartView);

            // Attributes are read by index in the ContentSmartView styleable, and each one falls
            // back to the same default as the branch without attributes.
            mTextSize = a.getDimensionPixelSize(5, getResources().getDimensionPixelSize(R.dimen.text_smart_view_default));
            mLineHeightMultiplier = a.getFloat(2, 1.2f);
            mTextStyle = a.getInt(0, Typeface.NORMAL);
            mTextFontWeight = a.getInt(3, getResources().getInteger(R.integer.font_weight_normal));
            mTextColorInt = a.getColor(4, ContextCompat.getColor(mContext, R.color.text_secondary));
            mGravity = a.getInt(1, 0);

            // Must follow the last read, because the TypedArray is invalid once it is recycled.
            a.recycle();

        } else {

            mTextColorInt = ContextCompat.getColor(context, R.color.text_secondary);
            mTextSize = getResources().getDimensionPixelSize(R.dimen.text_smart_view_default);
            mLineHeightMultiplier = 1.2f;
            mTextStyle = Typeface.NORMAL;
            mTextFontWeight = getResources().getInteger(R.integer.font_weight_normal);
            mGravity = 0;
        }
        // Runs after both branches, so the CSS string matches whichever color was chosen.
        mTextColorString = convertIntColorToString(mTextColorInt);
    }

    /**
     * Returns true if any selector matches. Any style or class attribute, and any span, counts, so
     * plain "<b>Hi</b>" gives false but "<span>Hi</span>" gives true and goes to the web view.
     */
    public static boolean containsRichMedia(@NonNull Document document) {
        Debug.v();

        // Check if each type of content is included in our HTML.
        return (!document.select("math").isEmpty()
                || !document.select("img").isEmpty()
                || !document.select("a").isEmpty()
                || !document.select("table").isEmpty()
                || !document.select("[style]").isEmpty()
                || !document.select("style").isEmpty()
                || !document.select("ol").isEmpty()
                || !document.select("ul").isEmpty()
                || !document.select("li").isEmpty()
                || !document.select("sup").isEmpty()
                || !document.select("sub").isEmpty()
                || !document.select("[class]").isEmpty()
                || !document.select("span").isEmpty()
                || !document.select("video").isEmpty()
                || !document.select("audio").isEmpty());
    }

    /**
     * Used to convert the current int text color to a String that can be used in CSS:
     * <p>
     * eg. "#112233"
     *
     * @param colorInt The int representation of the color, used for logging.
     *
     * @return The String representation of the current text color.
     */
    private String convertIntColorToString(@ColorInt int colorInt) {
        // Formats the field rather than the parameter, but every caller passes that field. The
        // mask drops the alpha byte, so 0x80112233 becomes "#112233".
        String colorString = String.format("#%06X", (0xFFFFFF & mTextColorInt));
        Debug.v("Int color: %d, String color: %s", colorInt, colorString);
        return colorString;
    }

    private void setupAsTextView(@Nullable Syncable syncable,
                                 @NonNull String text,
                                 @Nullable String tag) {
        Debug.v();

        // Initialize unique properties.
        final Spanned content;
        // Trimming before HTML parsing keeps outer whitespace from becoming leading or trailing
        // spans.
        final String initialText = text.trim();

        // Cleanup.
        removeAllViews();

        // Create the text view.
        final HighlightableTextView textView = new HighlightableTextView(mContext);
        textView.setTextColor(mTextColorInt);
        textView.setAlpha(mTextAlpha);
        // The unit is pixels because mTextSize is stored in pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        // Adds no extra spacing and scales each line by the multiplier, for example 1.2.
        textView.setLineSpacing(0, mLineHeightMultiplier);
        textView.setTypeface(Utils.createTypeface(
                textView.getTypeface(),
                mTextFontWeight,
                mTextStyle));
        content = Html.fromHtml(initialText,
                Html.FROM_HTML_MODE_LEGACY);
        // This child is always new, since removeAllViews ran before it was created.
        textView.setText(Utils.trim(content), syncable, tag);
        textView.setGravity(mGravity);

        addView(textView);
    }

    private void setupAsWebView(@Nullable Syncable syncable,
                                @NonNull Document document,
                                @Nullable String tag) {
        Debug.v();

        // Initialize unique properties.
        final ContentWebView webView;
        // Reusing a web view already shown avoids building a new one on each setContent call.
        final View renderedView = getRenderedView();

        // Check if we're already setup with a ContentWebView.
        if (renderedView instanceof ContentWebView) {

            // Use existing instance.
            webView = (ContentWebView) renderedView;

        } else {

            // Cleanup.
            removeAllViews();

            // Create new instance.
            webView = new ContentWebView(mContext);
            addView(webView);
        }

        // Set text size converted from pixels to scaled points.
        float fontScale = getResources().getDisplayMetrics().scaledDensity;
        // Pixels are divided by scaledDensity and truncated, so 42 px at 3.0 gives 14, and 40 px
        // gives 13.
        webView.setTextSize((int) (mTextSize / fontScale));

        // Set text color.
        webView.setTextColor(mTextColorString);

        // Set alpha.
        webView.setAlpha(mTextAlpha);

        // Set the content.
        webView.setContent(syncable, null, document, tag, mTextFontWeight);

        // Disable the scroll bar.
        webView.setVerticalScrollBarEnabled(false);
    }

    public String getLoadedContent() {
        Debug.v();
        // Stays null when there is no child, as before the first setContent call.
        String loadedContent = null;
        View view = getRenderedView();
        if (view != null) {
            if (view instanceof ContentWebView) {
                // A web view is asked for its own content, while the text path returns the raw
                // stored string rather than the trimmed Spanned.
                loadedContent = ((ContentWebView) view).getContent();
            } else {
                loadedContent = mText;
            }
        }
        return loadedContent;
    }

    /**
     * Each setup path leaves a single child, so the first child is the content view.
     */
    @Nullable
    public View getRenderedView() {
        Debug.v();

        // Get rendered view.
        return (getChildCount() > 0) ? getChildAt(0) : null;
    }

    public String getText() {
        return mText;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Consume touch events and do not pass to the Views below us unless clickable.
        boolean consume = true;
        // The constructor makes the view clickable, so by default FrameLayout decides. After
        // setClickable(false), every touch is intercepted.
        if (isClickable()) {
            consume = super.onInterceptTouchEvent(ev);
        }
        return consume;
    }

    public void setContent(@Nullable Syncable syncable,
                           @Nullable String text) {
        // Leaves the tag null.
        setContent(syncable, text, null);
    }

    public void setContent(@Nullable Syncable syncable,
                           @Nullable String text,
                           @Nullable String tag) {
        Debug.v(text);

        Debug.v("text: %s", text);

        // Initialize unique properties.
        final String content;

        // Check if we have content.
        if (text != null) {
            content = text;
        } else {
            content = "";
        }

        // Stored before parsing, so getText and getLoadedContent see "" rather than null for null
        // input.
        mText = content;

        // Parsed once and used both for detection and for the web path.
        Document document = Utils.createJsoupDocument(content);

        // Check if the content contains HTML formatting.
        final boolean containsRichMedia = containsRichMedia(document);
        Debug.v("Rich media: %b", containsRichMedia);

        // Setup based on the content.
        if (containsRichMedia) {

            // Setup as WebView.
            setupAsWebView(syncable, document, tag);

        } else {

            // Setup as text view.
            setupAsTextView(syncable, mText, tag);
        }

        // Setup text for accessibility.
        setContentDescription(content);
    }

    /**
     * Like the other setters, this only stores the value, which is applied on the next setContent
     * call.
     */
    public void setGravity(int textGravity) {
        Debug.v(textGravity);
        mGravity = textGravity;
    }

    public void setLineHeightMultiplier(float lineHeightMultiplier) {
        Debug.v(lineHeightMultiplier);
        mLineHeightMultiplier = lineHeightMultiplier;
    }

    /**
     * The value is copied to the child's alpha on the next setup, and applies to both the text and
     * web paths.
     */
    public void setTextAlpha(@FloatRange(from=0, to=1) float textAlpha) {
        Debug.v(textAlpha);
        mTextAlpha = textAlpha;
    }

    /**
     * Also refreshes the CSS string so the web path uses the new color.
     */
    public void setTextColor(@ColorInt int textColorInt) {
        Debug.v(textColorInt);
        mTextColorInt = textColorInt;
        mTextColorString = convertIntColorToString(mTextColorInt);
        Debug.v(mTextColorString);
    }

    /**
     * The weight is stored as given, and isBold only chooses between BOLD and NORMAL style.
     */
    public void setTextFontWeight(int textFontWeight, boolean isBold) {
        Debug.v("textFontWeight: %s; isBold: %s", textFontWeight, isBold);
        mTextFontWeight = textFontWeight;
        mTextStyle = isBold ? Typeface.BOLD : Typeface.NORMAL;
    }

    /**
     * Expects pixels, to match the constructor's dimension reads.
     */
    public void setTextSize(int textSize) {
        Debug.v(textSize);
        mTextSize = textSize;
    }
}
