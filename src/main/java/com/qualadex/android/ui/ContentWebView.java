package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class ContentWebView extends WebView {

    /** Js click listeners data types. */
    public static class DataType {
        /**
         * These values are the type strings JavaScript passes to onClickElement. Each must match a
         * case in that switch.
         */
        public static final String ANNOTATION = "annotation";
        public static final String HIGHLIGHT = "highlight";
        public static final String SHOW_MORE = "show_more";

        public static final String AUDIO = "audio";
        public static final String AUDIO_PLAY = "audio_play";
        public static final String AUDIO_STOP = "audio_stop";
        public static final String IMAGE = "image";
        public static final String VIDEO = "video";
        public static final String VIDEO_PLAY = "video_play";
        public static final String VIDEO_STOP = "video_stop";
    }

    /** Html cloze dropdown possible css class names. */
    public @interface HtmlClozeDropdownCssClassNames {
        /**
         * The unselected state uses no extra CSS class.
         */
        String Unselected = ""; //Default
        String Correct = "cloze-correct";
        String Incorrect = "cloze-incorrect";
        String Selected = "cloze-selected";

        String Disabled = "cloze-disabled";
    }

    /**
     * The arguments are the click identifier passed to onClickClozeDropdown, the button's CSS
     * class from HtmlClozeDropdownCssClassNames, and the button text.
     */
    public static final String HTML_CLOZE_DROPDOWN_X_CLICKIDENTIFIER_X_CSSCLASS_X_TEXT_FRONT =
            "<span onclick=\"Android.onClickClozeDropdown('%1$s')\" class=\"button-cloze\"><button class=\"%2$s\">%3$s<span class=\"button__arrow button__arrow--down\"></span></button></span>";

    /**
     * This back-side variant has no click handler, so the dropdown is display only.
     */
    public static final String HTML_CLOZE_DROPDOWN_X_CSSCLASS_X_TEXT_BACK =
            "<span class=\"button-cloze\"><button class=\"%1$s\">%2$s<span class=\"button__arrow button__arrow--down\"></span></button></span>";

    /**
     * This is the same as the back-side button but without the arrow span.
     */
    public static final String HTML_CLOZE_DROPDOWN_X_CSSCLASS_X_TEXT_BACK_ANSWER =
            "<span class=\"button-cloze\"><button class=\"%1$s\">%2$s</button></span>";

    /** Html highlight possible css class names. */
    public @interface HtmlHighlightCssClassNames {
        String TextNonSelected = "highlight-non-selected"; //Default
        String TextSelected = "highlight-selected"; //Default was highlighted

        String IconNone = ""; //Default
        String IconCorrect = "highlight-checkmark-correct"; //Default was correct;
        String IconIncorrect = "highlight-checkmark-incorrect"; //Default was incorrect

        String TextNonSelectedCorrect = "highlight-non-selected-correct"; //Default was unhighlighted and correct
        String TextSelectedCorrect = "highlight-selected-correct"; //Default was highlighted and correct
        String TextSelectedIncorrect = "highlight-selected-incorrect"; //Default was highlighted and incorrect
    }

    /**
     * The three arguments are the legend labels for selected-correct, selected-incorrect and
     * non-selected-correct text, in that order.
     */
    public static final String HTML_HIGHLIGHT_LEGEND_X_X_X =
        "<span class=\"" + HtmlHighlightCssClassNames.IconCorrect + "\"></span>" + "<span style=\"line-height: 2.5;\" class=\"" + HtmlHighlightCssClassNames.TextSelectedCorrect + "\">%1$s</span><br/>" +
        "<span class=\"" + HtmlHighlightCssClassNames.IconIncorrect + "\"></span>" + "<span style=\"line-height: 2.5;\" class=\"" + HtmlHighlightCssClassNames.TextSelectedIncorrect + "\">%2$s</span><br/>" +
        "<span class=\"" + HtmlHighlightCssClassNames.IconCorrect + "\"></span>" + "<span style=\"line-height: 2.5;\" class=\"" + HtmlHighlightCssClassNames.TextNonSelectedCorrect + "\">%3$s</span>";

    /**
     * The arguments are element id, CSS class, click identifier (an integer because of %3$d),
     * element id again, and text. The inline script toggles the span between the selected and
     * non-selected classes on the client side after notifying Android.
     */
    public static final String HTML_HIGHLIGHT_X_IDENTIFIER_X_CSSCLASS_X_CLICKIDENTIFIER_X_IDENTIFIER_X_TEXT_FRONT =
            "<span id=\"%1$s\" class=\"%2$s\" onclick=\"Android.onClickHighlight('%3$d'); (function() { var el=getElementById('%4$s'); el.className = el.className === '" + HtmlHighlightCssClassNames.TextSelected + "' ? '" + HtmlHighlightCssClassNames.TextNonSelected + "' : '" + HtmlHighlightCssClassNames.TextSelected + "'; }());\">%5$s</span>";

    /**
     * The arguments are the icon CSS class, element id, text CSS class and text. The icon span
     * comes before the text.
     */
    public static final String HTML_HIGHLIGHT_X_ICONCSSCLASS_X_IDENTIFIER_X_CSSCLASS_X_TEXT_BACK =
            "<span class=\"%1$s\"></span>" + "<span id=\"%2$s\" class=\"%3$s\">%4$s</span>";

    /** Js method to create the highlight. */
    public static final String JS_CREATE_HIGHLIGHT = "Highlighter.createHighlight();";

    /** Js method to remove a highlight by id. */
    public static final String JS_REMOVE_HIGHLIGHT = "Highlighter.removeHighlight('%s');";


    /** Property for indicating media type. */
    public static final String PROPERTY_MEDIA_TYPE = "Media Type";

    /** Property for indicating the media time start in millis. */
    public static final String PROPERTY_TIME_START = "Time Start";

    /** Property for indicating the media time end in millis. */
    public static final String PROPERTY_TIME_END = "Time End";

    /** Media type "Audio" value. */
    public static final String PROPERTY_MEDIA_AUDIO = "Audio";

    /** Media type "Video" value. */
    public static final String PROPERTY_MEDIA_VIDEO = "Video";

    /**
     * This executor is never shut down. It lives for the whole process and is shared by all
     * instances.
     */
    private static final ExecutorService sExecutorService =
        Executors.newSingleThreadExecutor();

    /**
     * The qualified name is needed because DEFAULT_CSS is declared further down. A simple-name
     * forward reference is illegal in a static initializer. Both are compile-time constants, so
     * the full CSS is inlined.
     */
    private static final String DEFAULT_HTML_TEMPLATE =
        "<html><head><meta name='viewport' content='width=device-width, user-scalable=no'><style>"
            + ContentWebView.DEFAULT_CSS + "</style></head><body></body></html>";

    /**
     * %s receives the int font weight. For example, 600 produces font-weight: 600 and selects the
     * semi-bold face.
     */
    private static final String CSS_FONT_WEIGHT =
        "<style>body {font-weight: %s; vertical-align: -0.650ex}path {stroke-width: 40}</style>";

    private static final String DEFAULT_CSS = "@font-face {" +
        "    font-family: \"open_sans\";" +
        "    src: url(\"file:///android_res/font/open_sans_light.ttf\");" +
        "    font-weight: 300;" +
        "    font-style: normal;" +
        "}" +
        "@font-face {" +
        "    font-family: \"open_sans\";" +
        "    src: url(\"file:///android_res/font/open_sans_light_italic.ttf\");" +
        "    font-weight: 300;" +
        "    font-style: italic;" +
        "}" +
        "@font-face {" +
        "    font-family: \"open_sans\";" +
        "    src: url(\"file:///android_res/font/open_sans_regular.ttf\");" +
        "    font-weight: 400;" +
        "    font-style: normal;" +
        "}" +
        "@font-face {" +
        "    font-family: \"open_sans\";" +
        "    src: url(\"file:///android_res/font/open_sans_italic.ttf\");" +
        "    font-weight: 400;" +
        "    font-style: italic;" +
        "}" +
        "@font-face {" +
        "    font-family: \"open_sans\";" +
        "    src: url(\"file:///android_res/font/open_sans_medium.ttf\");" +
        "    font-weight: 500;" +
        "    font-style: normal;" +
        "}" +
        "@font-face {" +
        "    font-family: \"open_sans\";" +
        "    src: url(\"file:///android_res/font/open_sans_medium_italic.ttf\");" +
        "    font-weight: 500;" +
        "    font-style: italic;" +
        "}" +
        "@font-face {" +
        "    font-family: \"open_sans\";" +
        "    src: url(\"file:///android_res/font/open_sans_semi_bold.ttf\");" +
        "    font-weight: 600;" +
        "    font-style: normal;" +
        "}" +
        "@font-face {" +
        "    font-family: \"open_sans\";" +
        "    src: url(\"file:///android_res/font/open_sans_semi_bold_italic.ttf\");" +
        "    font-weight: 600;" +
        "    font-style: italic;" +
        "}" +
        "@font-face {" +
        "    font-family: \"open_sans\";" +
        "    src: url(\"file:///android_res/font/open_sans_bold.ttf\");" +
        "    font-weight: 700;" +
        "    font-style: normal;" +
        "}" +
        "@font-face {" +
        "    font-family: \"open_sans\";" +
        "    src: url(\"file:///android_res/font/open_sans_bold_italic.ttf\");" +
        "    font-weight: 700;" +
        "    font-style: italic;" +
        "}" +
        "@font-face {" +
        "    font-family: \"open_sans\";" +
        "    src: url(\"file:///android_res/font/open_sans_extra_bold.ttf\");" +
        "    font-weight: 800;" +
        "    font-style: normal;" +
        "}" +
        "@font-face {" +
        "    font-family: \"open_sans\";" +
        "    src: url(\"file:///android_res/font/open_sans_extra_bold_italic.ttf\");" +
        "    font-weight: 800;" +
        "    font-style: italic;" +
        "}" +
        "body {" +
        "    font-family: 'open_sans';" +
        "    background-color: transparent;" +
        "}";

    protected Context mContext;

    /** The content html once loaded. */
    protected String mContent;

    /** Created handler to ensure main thread. */
    protected Handler mHandler = new Handler();

    /** Click listener that is triggered from body clicks and the "Show More" button in web view. */
    private View.OnClickListener mOnClickListener;

    /** The syncable asset that can be highlighted. */
    private Syncable mSyncableAsset;

    /** Optional properties to include with analytics events. */
    private HashMap<String, String> mProperties;

    /**
     * The text color css string (e.g. #ffffff). This is used for the style override
     * and for coloring mathml images.
     */
    protected String mTextColorString;

    /**
     * %% is an escaped percent sign, giving line-height:142%. Both %s receive the same text
     * colour.
     */
    private static final String CSS_HTML_STYLE_OVERRIDE =
        "<style>body {color:%s; margin:0; padding:0; line-height:142%%;}" +
        "a {color:%s; opacity:0.6}</style>";

    private static final String JS_HIGHLIGHTER = "<script type='text/javascript'" +
        " src='highlighter/highlighter.js'></script>";

    /**
     * The handler stops bubbling through both stopPropagation and cancelBubble, then forwards
     * type, data and text to onClickElement.
     */
    private static final String JS_ONCLICK = "<script>function onClickStopPropagate("
        + "e,"
        + " type, data, textContent) { var evt = e ? e:window.event; if "
        + "(evt"
        + ".stopPropagation) evt.stopPropagation(); if (evt"
        + ".cancelBubble!=null) evt.cancelBubble = true;"
        + " Android"
        + ".onClickElement(type, data, textContent);}</script>";

    /**
     * The literal 'highlight' here must stay equal to DataType.HIGHLIGHT, or highlight taps will
     * not reach the HIGHLIGHT case.
     */
    private static final String JS_RESTORE_HIGHLIGHTS = "<script type='text/javascript'>" +
        " Highlighter.init({  onClick: function(hid) {" +
        "   Android.onClickElement('highlight', hid, '');" +
        "  } }); </script>";


    /**
     * MathJax calls onMathJaxRenderCompleted once its queue finishes, which shows the view hidden
     * for MathML rendering.
     */
    private static final String JS_MATHML_SUPPORT =
        "<script type='text/x-mathjax-config'>MathJax.Hub.Config({" +
            " showMathMenu:false,messageStyle:'none'," +
            "jax:['input/MathML','output/HTML-CSS']," +
            "extensions:['mml2jax.js']," +
            "'HTML-CSS':{linebreaks:{automatic:true}}});MathJax.Hub.Queue(function()" +
            " { Android.onMathJaxRenderCompleted();" +
            " });</script><script type='text/javascript' " +
            "src='MathJax/MathJax.js'></script>";

    /**
     * Pausing fires each element's onPause attribute, so pausing through this script also reports
     * the stop analytics for playing media.
     */
    private static final String JS_PAUSE_EMBEDDED_MEDIA =
        "(function() { " +
            "var medias = document.querySelectorAll('audio, video');" +
            " medias.forEach(function(media) {" +
            "  media.pause();" +
            " })" +
        "}())";

    /**
     * The literal 'show_more' must stay equal to DataType.SHOW_MORE. This script only works after
     * the page DOM exists, so it runs from onPageFinished.
     */
    private static final String JS_ON_SHOW_MORE_CLICK =
        "(function() { " +
            "var element = document.getElementById(\"showMore\");" +
            " if (element) {" +
            "  console.log(\"Found element id: showMore\");" +
            "  element.addEventListener(\"click\","+
            "    function() {" +
            "    Android.onClickElement('show_more', '', '');" +
            "   }" +
            "  );" +
            " }"  +
        "}())";

    /**
     * Both the cloze dropdown and highlight clicks report through this callback, on the main
     * thread.
     */
    private WebViewCallback mWebViewCallback;

    /** Whether image fullscreen viewing is enabled or not. */
    private boolean mImageClickEnabled = true;

    /** Whether style override is enabled or not. */
    private boolean mStyleOverrideEnabled = true;

    /**
     * The list of <event, <string, string>> held when a media start event
     * is logged. This is needed so we can get the media start time when
     * we track the media end event.
     */
    private final HashMap<String, SparseArray<HashMap<String, String>>> mMediaEvents =
        new HashMap<>();

    /** The ACTION_DOWN x coordinate to display action mode in the correct place. */
    private float mTouchX;

    /** The ACTION_DOWN y coordinate to display action mode in the correct place. */
    private float mTouchY;

    /** Whether to exclude the theme content css or not. */
    private boolean mExcludeCmsCss = false;

    public ContentWebView(final Context context) {
        super(context);
        setupView(context);
    }

    public ContentWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ContentWebView(final Context context, final AttributeSet attrs,
        final int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    /**
     * Injects the create highlight action menu item into the action mode.
     *
     * @param actionMode the action mode.
     * @param menu the menu to add the menu item into.
     */
    private void addCreateHighlightActionMode(@NonNull final ActionMode actionMode,
        final Menu menu) {
        Debug.v();

        if (menu != null) {
            MenuItem add = menu.add(R.string.highlight);
            add.setOnMenuItemClickListener(item -> {
                // Create highlight using javascript.
                evaluateJavascript(JS_CREATE_HIGHLIGHT, highlightJson -> {
                    // evaluateJavascript delivers its result on the main thread, so the toast and
                    // database update here run on the UI thread.
                    Debug.v("highlight: %s; highlightableAsset: %s", highlightJson,
                        mSyncableAsset);

                    // Get highlight state of now highlighted text.
                    HighlightState highlightState = HighlightState.fromHighlighterJson(
                        highlightJson);

                    Debug.v("highlightState: %s", highlightState);

                    // Error code 0 means the highlight was created successfully.
                    if (mSyncableAsset == null ||
                        highlightState == null ||
                        highlightState.getJsErrorCode() != 0 ||
                        TextUtils.isEmpty(highlightState.getHighlightText())) {

                        // Default to generic error if the state is null for
                        // some reason.
                        int stringResId = R.string.cannot_save_highlight;

                        // Error code 100 means multiple sections of text were selected.
                        if (highlightState != null && highlightState.getJsErrorCode() == HighlightState.JS_MULTI_SECTION_ERROR) {
                            stringResId = R.string.cannot_highlight_multiple_sections;
                        }

                        Toast.makeText(
                            mContext,
                            stringResId,
                            Toast.LENGTH_SHORT
                        ).show();
                    } else {
                        // Update the syncable asset highlights in database.
                        AssetHelper.updateHighlight(mContext, highlightState, mSyncableAsset,
                            false);
                        trackAnalyticsEvent(R.string.event_highlighted_text);
                    }

                    // Should hide toolbar.
                    actionMode.finish();
                });

                // Returning true consumes the click so the default handling does not also run.
                return true;
            });
        }
    }

    /** Injects remove highlight action menu items into the action mode. */
    private void addRemoveHighlightActionMode(@NonNull final ActionMode actionMode, @NonNull final String highlightId) {
        Debug.v(highlightId);

        // The menu is cleared so only the remove and close items appear in the floating toolbar.
        final Menu menu = actionMode.getMenu();
        if (menu != null) {
            // Make sure we remove all default items.
            menu.clear();

            final MenuItem removeHighlight = menu.add(R.string.remove_highlight);
            removeHighlight.setOnMenuItemClickListener(item -> {
                // Remove highlight using javascript.
                evaluateJavascript(String.format(JS_REMOVE_HIGHLIGHT, highlightId), highlightJson -> {
                    // The JSON returned by Highlighter.removeHighlight is what is deleted from the
                    // database. The toolbar closes whether or not the delete succeeded.
                    deleteHighlight(highlightJson, true);
                    actionMode.finish();
                });
                return true;
            });

            final MenuItem close = menu.add(R.string.close);
            close.setIcon(R.drawable.icon_close);
            close.setOnMenuItemClickListener(item -> {
                // should hide toolbar
                actionMode.finish();
                return true;
            });
        }
    }

    /** Creates properties hash map for embedded media analytics. */
    private HashMap<String, String> createEmbeddedMediaUrlProperties(
        @NonNull final String url, @Nullable final String attachmentId, @NonNull final String mediaType, @NonNull final String timeKey) {
        Debug.v("url: %s, attachmentId: %s", url, attachmentId);

        // Create new hash map for properties.
        final HashMap<String, String> properties = new HashMap<>();

        // Put url into properties.
        properties.put(mContext.getString(R.string.property_media_name), url);

        // Put time start/end into properties.
        properties.put(timeKey, String.valueOf(System.currentTimeMillis()));

        // Put media type into properties.
        properties.put(PROPERTY_MEDIA_TYPE, mediaType);

        // If an attachment id is present the attempt to lookup the asset for the name.
        if (!TextUtils.isEmpty(attachmentId)) {
            properties.put(mContext.getString(R.string.property_av_id), attachmentId);
            try {
                // The attachment id comes from the source's data-hlt-attachment-id attribute. If
                // it is not numeric, or the lookup throws, the av id is kept and the title is left
                // out.
                final AttachmentAsset attachmentAsset =
                    AssetHelper.loadAttachment(mContext, Integer.parseInt(attachmentId));
                Debug.v("attachmentAsset: %s", attachmentAsset);

                // If the lookup was successful then put attachment name into the properties.
                if (attachmentAsset != null) {
                    properties.put(mContext.getString(R.string.property_av_title), attachmentAsset.getName());
                }
            } catch (final Exception ignore) {
            }
        }

        return properties;
    }

    /**
     * Handles javascript deletion of highlight.
     *
     * @param highlightJson the highlight json string to delete.
     */
    private void deleteHighlight(final String highlightJson, final boolean showToastOnError) {
        Debug.v("Highlight to delete: %s", highlightJson);

        // Get a highlight state from the returned json.
        final HighlightState highlightState =
            HighlightState.fromHighlighterJson(highlightJson);

        // No database change happens without an asset, a parsed state and non-empty highlight
        // text. The toast is shown only for user-initiated removals.
        if (mSyncableAsset == null || highlightState == null ||
            TextUtils.isEmpty(highlightState.getHighlightText())) {
            if (showToastOnError) {
                Toast.makeText(
                    mContext,
                    mContext.getString(R.string.cannot_delete_highlight),
                    Toast.LENGTH_SHORT
                ).show();
            }
        } else {
            // Update the syncable asset highlights in database.
            AssetHelper.updateHighlight(mContext, highlightState,
                mSyncableAsset, true);
            trackAnalyticsEvent(R.string.event_remove_highlighted_text);
        }
    }

    /** Loads the rendered content into the web view. */
    private void loadContent(@NonNull final String content, final boolean hasMath) {
        Debug.v();

        useMathmlFallback(hasMath);
        loadDataWithBaseURL("file:///android_asset/", content, null,
            null, null);
    }

    /** Sets click listeners on the body, images, annotations and media elements. */
    private Document setClickListeners(@NonNull final Document document) {
        Debug.v("Document: %s", document);

        // Triggers events for touch events that bubble to body.
        final Element body = document.body();
        if (body != null) {
            body.attr("onClick", "Android.onClick()");
        }

        final Element head = document.head();
        if (head != null) {
            // Adds the function that stops click events from bubbling to body.
            head.appendChild(new DataNode(JS_ONCLICK));
        }

        // Set on click listener on all images triggers an activity to open in full screen with
        // smart zoom capabilities.
        final Elements imageElements = document.getElementsByTag("img");
        // A data-hlt-ignore value of "true", in any letter case, leaves the element without a
        // click handler. Any other value, or no attribute, attaches one.
        for (final Element image : imageElements) {
            // Check for the data-hlt-ignore attribute and set image click listener if it is not set.
            if (!Boolean.parseBoolean(image.attr("data-hlt-ignore"))) {
                // onClickStopPropagate stops the click from bubbling to the body's
                // Android.onClick, so an image tap does not also fire the view's click listener.
                // Whether the image opens is decided at click time by mImageClickEnabled.
                image.attr("onClick", "onClickStopPropagate(event, '" + ContentWebView.DataType.IMAGE
                    + "', this.src)");
            }
            Debug.v("element: %s", image);
        }

        // Set on click listener on all annotations.
        final Elements annotationElements = document.select("span[class=annotation]");
        // The selector matches only a class attribute equal to exactly "annotation". Elements with
        // extra classes are not wired. The data-id attribute must hold a numeric annotation id.
        for (final Element map : annotationElements) {
            // Check for the data-hlt-ignore attribute and set annotation click listener if it is not set.
            if (!Boolean.parseBoolean(map.attr("data-hlt-ignore"))) {
                map.attr("onClick", "onClickStopPropagate(event, '" + DataType.ANNOTATION
                    + "',"
                    + " getAttribute('data-id'), this.textContent)");
            }

            Debug.v("element: %s", map);
        }

        // Set play, pause and end listeners on all video elements.
        final Elements videoElements = document.getElementsByTag("video");
        for (final Element video : videoElements) {
            // Get first source from video and get url.
            final Node videoSourceNode = video.getElementsByTag("source").first();
            // Only the first source element is used. Without one, both url and attachment id
            // become empty strings.
            final String videoUrl = videoSourceNode != null ?
                videoSourceNode.attr("src") : "";
            String videoId = videoSourceNode != null ? videoSourceNode.attr("data-hlt-attachment-id")
                : "";

            // The attachment id is passed as the third argument, which onClickElement receives as
            // textContent and forwards as the attachment id.
            video.attr("onPlay", "Android.onClickElement('" + ContentWebView.DataType
                .VIDEO_PLAY + "', '" + videoUrl + "', '" + videoId + "')");

            video.attr("onPause", "Android.onClickElement('" + ContentWebView.DataType
                .VIDEO_STOP + "', '" + videoUrl + "', '" + videoId + "')");

            video.attr("onEnded", "Android.onClickElement('" + ContentWebView.DataType
                .VIDEO_STOP + "', '" + videoUrl + "', '" + videoId + "')");

            // Stops video click from bubbling into touch event for web views
            video.attr("onClick", "onClickStopPropagate(event, '" + ContentWebView.DataType
                .VIDEO + "', '')");
        }

        // Set play, pause and end listeners on all audio elements.
        final Elements audioElements = document.getElementsByTag("audio");
        for (final Element audio : audioElements) {
            // Get first source from audio and get url.
            final Node audioSourceNode = audio.getElementsByTag("source").first();
            final String audioUrl = audioSourceNode != null ?
                audioSourceNode.attr("src") : "";
            String audioId = audioSourceNode != null ?
                audioSourceNode.attr("data-hlt-attachment-id") : "";

            audio.attr("onPlay", "Android.onClickElement('" + ContentWebView
                .DataType.AUDIO_PLAY + "', '" + audioUrl + "', '" + audioId + "')");

            audio.attr("onPause", "Android.onClickElement('" + ContentWebView
                .DataType.AUDIO_STOP + "', '" + audioUrl + "', '" + audioId + "')");

            audio.attr("onEnded", "Android.onClickElement('" + ContentWebView
                .DataType.AUDIO_STOP + "', '" + audioUrl + "', '" + audioId + "')");

            // Stops audio click from bubbling into touch event for web views
            audio.attr("onClick", "onClickStopPropagate(event, '" + ContentWebView
                .DataType.AUDIO + "', '')");
        }

        return document;
    }

    /**
     * Initialize web view settings.
     *
     * @param context The view contexts.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupView(final Context context) {
        Debug.v();

        // Prevents from being able to tab out of this view.
        setFocusable(false);

        mContext = context;

        // Setup is skipped in the layout editor, where web view features are unavailable.
        if (!isInEditMode()) {

            // Sets custom web chrome client to support fullscreen video.
            setWebChromeClient(new ChromeClient());

            // Sets custom web view client to control javascript rendering and events.
            setWebViewClient(new WebClient());

            // Allow background to be transparent.
            setBackgroundColor(Color.TRANSPARENT);
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

            // Set interface to white listed methods for javascript to call.
            addJavascriptInterface(new WebInterface(this), "Android");

            // Settings for rendering the web view.
            final WebSettings settings = getSettings();
            // JavaScript must stay enabled for the "Android" bridge that every injected script
            // calls.
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(false);
            settings.setLoadsImagesAutomatically(true);
            // File access is needed for the android_asset base url and the android_res font urls.
            settings.setAllowFileAccess(true);
            // Enable HTML5 DOM storage.
            settings.setDomStorageEnabled(true);
            // No cache is used, so each load reads the assets and content again.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    /**
     * Checks if the syncable asset can be highlighted.
     *
     * @return true if the syncable asset is highlightable, false otherwise.
     */
    private boolean supportsActionMenu() {
        return mSyncableAsset != null && mSyncableAsset.isHighlightable();
    }

    private void trackAnalyticsEvent(@StringRes int eventResId) {
        trackAnalyticsEvent(eventResId, null);
    }

    /** Tracks end events for playing media before destroying the web view. */
    @Override
    public void destroy() {
        Debug.v();

        // Track end event for all audio and video before destroying the web view.
        final ArrayList<String> keys = new ArrayList<>(mMediaEvents.keySet());
        // The keys are copied first because entries are removed while looping. Removing through a
        // live keySet iteration would throw ConcurrentModificationException.
        for (final String url : keys) {
            final SparseArray<HashMap<String, String>> eventArray = mMediaEvents.remove(url);

            // Only check for viewed events, audio and video play to be cancelled with a stop
            // event. Complete and ended event should be tracked normally and removed.
            if (eventArray != null &&
                eventArray.keyAt(0) == R.string.event_viewed_av_track) {
                // Any media still registered as started at teardown gets an ended event, with the
                // current time as its end.
                trackMediaEndEvent(R.string.event_ended_av_track, eventArray,
                    System.currentTimeMillis());
            }
        }

        // Do parent class behaviour.
        super.destroy();
    }

    /**
     * Whether to exclude the theme content css from this web views head.
     *
     * @param disable true to disable, false otherwise.
     */
    public void disableCmsCss(final boolean disable) {
        mExcludeCmsCss = disable;
    }

    /**
     * Enables or disables image fullscreen viewing.
     *
     * @param disable true to disable, false to enabled.
     */
    public void disableImageClick(final boolean disable) {
        Debug.v("disable: %b", disable);
        mImageClickEnabled = !disable;
    }

    /**
     * Enables or disables style override.
     *
     * @param disable true to disable, false to enabled.
     */
    public void disableStyleOverride(final boolean disable) {
        Debug.v("disable: %b", disable);
        mStyleOverrideEnabled = !disable;
    }

    public String getContent() { return mContent; }

    /** Evaluates the motion event to record the touch event location. */
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // When the user presses down on a web view if an annotation or highlight is touched the
        // click event will be called after this method.  We want to store the x and y down position
        // during this thread so it is available upon receiving onClickElement from javascript on
        // the following runnable to the handler.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Save x and y.
            mTouchX = motionEvent.getRawX();
            mTouchY = motionEvent.getRawY();
        }

        return super.onTouchEvent(motionEvent);
    }

    /** Method to pause any embedded html audio or video players in the rendered html. */
    public void pauseEmbeddedMedia() {
        Debug.v();
        // This has no effect until the page has loaded. The null callback discards the script's
        // result.
        evaluateJavascript(JS_PAUSE_EMBEDDED_MEDIA, null);
    }

    /**
     * Sets the content using the syncable asset for highlights.
     *
     * @param syncable the syncable asset containing highlight info.
     * @param content the html to render into the web view. Appends head elements to this html when rendering.
     */
    public void setContent(final @SuppressWarnings("SameParameterValue") @Nullable Syncable syncable, @Nullable final String content) {
        setContent(syncable, content, (String) null);
    }

    /**
     * Sets the click listener triggered from body clicks and the "Show More" button.
     *
     * @param l the javascript click listener.
     */
    @Override
    public void setOnClickListener(@Nullable final View.OnClickListener l) {
        // super is not called, so the native click is not registered. The listener only fires from
        // JavaScript body clicks and Show More.
        Debug.v(); mOnClickListener = l;
    }

    /**
     * Sets the content text color.
     *
     * @param textColorString the new color to set the content to.
     */
    public void setTextColor(final String textColorString) {
        // This must be set before setContent, because both the style override and MathML image
        // colouring read it during rendering.
        Debug.v(textColorString);

        // Set text color here so it can be used for converting mathml images.
        mTextColorString = textColorString;
    }

    /**
     * Sets the text size of rendered content.
     *
     * @param textSize the text size in sp units to render the web view's content with.
     */
    @SuppressWarnings("SameParameterValue")
    public void setTextSize(int textSize) {
        Debug.v(textSize);
        // WebSettings pins values outside 1 to 72 into that range.
        getSettings().setDefaultFontSize(textSize);
    }

    /**
     * Sets the on value selected callback for the cloze webview.
     *
     * @param webViewCallback The callback to trigger when a value is selected.
     */
    public void setWebViewCallback(@Nullable final WebViewCallback webViewCallback) {
        Debug.v();
        this.mWebViewCallback = webViewCallback;
    }

    /** Injects highlighting into default context menu text selection menu items. */
    @Override
    public ActionMode startActionMode(final ActionMode.Callback callback, final int type) {
        Debug.v();

        // The framework's callback is replaced rather than wrapped. The selection toolbar shows
        // only what addCreateHighlightActionMode adds.
        return super.startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
                addCreateHighlightActionMode(mode, menu);
                // Returning true is required for the action mode to be shown at all.
                return true;
            }

            @Override
            public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
                // Returning false means the menu built in onCreateActionMode is left unchanged.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(final ActionMode mode) { }
        }, type);
    }

    /**
     * Changes the visibility of this view for mathml fallback situations.
     *
     * @param useMathmlFallback true to indicate no support for absolute positioning relative to line height.
     */
    public void useMathmlFallback(final boolean useMathmlFallback) {
        Debug.v(useMathmlFallback);

        // This only ever hides the view. Passing false leaves visibility unchanged, and the view
        // is shown again by the page-load callbacks or when MathJax reports completion.
        if (useMathmlFallback) {
            setVisibility(View.INVISIBLE);
        }
    }


    /** Helper method to include optional properties in analytic requests. */
    private void trackAnalyticsEvent(@StringRes int eventResId, @Nullable HashMap<String, String> properties) {
        Debug.v();

        // Check if there are any optional properties to pass with analytics events.
        final HashMap<String, String> props = new HashMap<>();
        if (properties != null) {
            props.putAll(properties);
        }
        if (mProperties != null) {
            props.putAll(mProperties);
        }

        // Media events are detected by their time start or time end property.
        boolean mediaEventStart = properties != null && properties.containsKey
            (PROPERTY_TIME_START);
        // Media events are recognised by a time start or time end key in the caller's properties,
        // not by the event id. The media url is the lookup key in mMediaEvents.
        boolean mediaEventEnd = properties != null && properties.containsKey
            (PROPERTY_TIME_END);
        final String mediaUrl = properties != null ? properties.get(mContext
            .getString(R.string.property_media_name)) : null;
        Debug.v("mediaEventStart: %b, mediaEventEnd: %b, mediaUrl: %s",
            mediaEventStart, mediaEventEnd, mediaUrl);
        // Media events carry the asset as av resource id/type. Other events carry it as asset
        // id/type. The view-wide mProperties are merged into both.
        if (mediaEventStart || mediaEventEnd) {

            // Add audio/video details to props.
            if (mSyncableAsset != null) {
                props.put(mContext.getString(R.string.property_av_resource_id),
                    String.valueOf(mSyncableAsset.getId()));
                props.put(mContext.getString(R.string.property_av_resource_type),
                    mSyncableAsset.getType());
            }

            // The full properties, including time start and media type, are stored under the media
            // url so the matching end event can compute duration. Only a copy without those two
            // keys is reported now. A second start for the same url replaces the earlier entry.
            if (mediaEventStart) {

                // Track the media analytics event with generated properties in a sparse array and
                // create a hash map with a copy of the properties to preserve time start properties.
                final SparseArray<HashMap<String, String>> eventArray = new SparseArray<>();
                eventArray.append(eventResId, props);
                mMediaEvents.put(mediaUrl, eventArray);

                // Do not include the time start in the event.
                final HashMap<String, String> copy = new HashMap<>(props);
                copy.remove(PROPERTY_MEDIA_TYPE);
                copy.remove(PROPERTY_TIME_START);
                Analytics.getInstance().trackEvent(eventResId, copy);

            }
            // The stored start entry is removed here. If there was no start for this url,
            // eventArray is null and nothing is reported. A missing time end parses as 0, which
            // skips the time-spent property.
            if (mediaEventEnd) {
                // Track media event end.
                final SparseArray<HashMap<String, String>> eventArray = mMediaEvents
                    .remove(mediaUrl);
                String timeEndStr = properties.remove(PROPERTY_TIME_END);
                long timeEnd = timeEndStr != null ? Long.parseLong(timeEndStr) : 0L;
                trackMediaEndEvent(eventResId, eventArray, timeEnd);
            }
        } else {
            // Add any asset details to properties if this view has one.
            if (mSyncableAsset != null) {
                props.put(mContext.getString(R.string.property_asset_id),
                    String.valueOf(mSyncableAsset.getId()));
                props.put(mContext.getString(R.string.property_asset_type),
                    mSyncableAsset.getType());
            }

            Analytics.getInstance().trackEvent(eventResId, props);
        }
    }

    /** Helper method analytics reporting for when audio or video finishes. */
    private void trackMediaEndEvent(@StringRes int eventResId, @Nullable
        SparseArray<HashMap<String, String>> eventArray, long timeEnd) {
        Debug.v("eventResId: %s, mediaEvent: %s",
            eventResId, eventArray);

        // The end event is reported with the stored start properties, so url, attachment id, title
        // and resource details come from the play event. Of the end event's own properties, only
        // the time end is used.
        if (eventArray != null) {
            final int eventKey = eventArray.keyAt(0);
            final HashMap<String, String> properties = eventArray.get(eventKey);

            // Get time start and end and calculate difference to report
            // to analytics as spent media time.
            String timeStartStr = properties.remove(PROPERTY_TIME_START);
            long timeStart = timeStartStr != null ? Long.parseLong
                (timeStartStr) : 0L;

            Debug.v("eventTimeStart: %s, eventTimeEnd: %s", timeStart,
                timeEnd);

            // Example: a start of 1000000 and an end of 1045500 give 45500 ms, which toSeconds
            // truncates to 45. If either time is 0, no time-spent value is added. The media type
            // is only stripped inside this branch.
            if (timeStart > 0 && timeEnd > 0) {
                long playback = (timeEnd - timeStart);
                long mediaPlaybackTime = TimeUnit.MILLISECONDS.toSeconds
                    (playback);
                Debug.v("mediaPlaybackTime: %d", mediaPlaybackTime);

                // Remove type from properties before reporting to analytics.
                String mediaType = properties.remove(PROPERTY_MEDIA_TYPE);
                // Only the Audio and Video values map to a time-spent property. Any other media
                // type adds nothing.
                Debug.v("mediaType: %s", mediaType);

                // Set property based on media type.
                if (mediaType != null) {
                    switch (mediaType) {
                        case PROPERTY_MEDIA_AUDIO: {
                            properties.put(mContext.getString(R.string
                                    .property_time_spent_listening),
                                String.valueOf(mediaPlaybackTime));
                            break;
                        }
                        case PROPERTY_MEDIA_VIDEO: {
                            properties.put(mContext.getString(R.string
                                    .property_time_spent_viewing),
                                String.valueOf(mediaPlaybackTime));
                            break;
                        }
                    }
                }
            }

            // Track the completed event now that the media has finished playing.
            Analytics.getInstance().trackEvent(eventResId, eventArray.get(eventKey));
        }
    }

    /**
     * Loads the media to render into the web view. Executes renderer as async task.
     *
     * @param syncable the syncable object that can be highlighted where the content html comes from.
     * @param properties optional properties to include with analytics events.
     * @param content the html to render into the web view. Appends head elements to this html before
     *                rendering.
     */
    public void setContent(final @Nullable Syncable syncable, final @Nullable HashMap<String, String> properties, final @Nullable String content) {
        setContent(syncable, properties, content, (String) null);
    }

    /**
     * Sets the content using the syncable asset for highlights.
     *
     * @param syncable the syncable asset containing highlight info.
     * @param content the html to render into the web view.
     * @param highlightableId optional highlightable id to set on the body.
     */
    public void setContent(final @Nullable Syncable syncable, final @Nullable String content,
        final @Nullable String highlightableId) {
        setContent(syncable, null, content, highlightableId);
    }

    /**
     * Sets the content using the syncable asset for highlights with a font weight.
     *
     * @param syncable the syncable asset containing highlight info.
     * @param content the html to render into the web view.
     * @param highlightableId optional highlightable id to set on the body.
     * @param fontWeight the font weight of the body, or 0 for the default.
     */
    public void setContent(final @Nullable Syncable syncable, final @Nullable String content,
        final @Nullable String highlightableId, final int fontWeight) {
        setContent(syncable, null, content, highlightableId, fontWeight);
    }

    /**
     * Sets the content with optional analytics properties.
     *
     * @param syncable the syncable asset containing highlight info.
     * @param properties optional properties to include with analytics events.
     * @param content the html to render into the web view.
     * @param highlightableId optional highlightable id to set on the body.
     */
    public void setContent(final @Nullable Syncable syncable, final @Nullable HashMap<String, String> properties,
        final @Nullable String content, final @Nullable String highlightableId) {
        setContent(syncable, properties, content, highlightableId, 0);
    }

    /**
     * Parses the html content and renders it into the web view.
     *
     * @param syncable the syncable asset containing highlight info.
     * @param properties optional properties to include with analytics events.
     * @param content the html to render into the web view.
     * @param highlightableId optional highlightable id to set on the body.
     * @param fontWeight the font weight of the body, or 0 for the default.
     */
    public void setContent(final @Nullable Syncable syncable, final @Nullable HashMap<String, String> properties,
        final @Nullable String content, final @Nullable String highlightableId, final int fontWeight) {
        Debug.v(content);
        setContent(syncable, properties, Utils.createJsoupDocument(content == null ? "" : content),
            highlightableId, fontWeight);
    }

    /**
     * Renders the document into the web view on a background thread.
     *
     * @param syncable the syncable asset containing highlight info.
     * @param properties optional properties to include with analytics events.
     * @param document the html document to render into the web view.
     * @param highlightableId optional highlightable id to set on the body.
     * @param fontWeight the font weight of the body, or 0 for the default.
     */
    public void setContent(final @Nullable Syncable syncable, final @Nullable HashMap<String, String> properties,
        final @NonNull Document document, final @Nullable String highlightableId, final int fontWeight) {
        Debug.v();

        // Hide until the content has been rendered.
        setVisibility(View.INVISIBLE);

        // Both fields are set on the calling thread before the task is submitted. The render task
        // and the JavaScript callbacks read whatever values are current when they run.
        mSyncableAsset = syncable;
        mProperties = properties;

        // Disable long clicks when the content can not be highlighted.
        if (!supportsActionMenu()) {
            // Long clicks are consumed and haptics turned off, so text selection and the highlight
            // action mode never start for non-highlightable content.
            setLongClickable(false);
            setOnLongClickListener(v -> true);
            setHapticFeedbackEnabled(false);
        }

        // Every instance shares one static single-thread executor, so renders from all web views
        // run one at a time in submission order. The document is built off the main thread, and
        // only the final load is posted back through mHandler.
        sExecutorService.submit(() -> {
            Debug.v();

            Document htmlDocument = document;
            if (document.html() == null && document.head() == null && document.body() == null) {
                // Wrap the content into the default html template.
                htmlDocument = Utils.createJsoupDocument(DEFAULT_HTML_TEMPLATE);
                htmlDocument.body().appendChild(document);
            } else {
                // Append the default css into the first style element.
                Element style = document.select("style").first();
                // The document already has structure, so the default CSS goes into its first style
                // element. If there is none, an empty style element is created in the head.
                if (style == null) {
                    document.head().appendElement("style");
                    style = document.select("style").first();
                }
                if (style != null) {
                    style.append(DEFAULT_CSS);
                }
            }

            final Document clickableDocument = setClickListeners(htmlDocument);

            // Replace mathml with stored images; fall back to MathJax if any can not be replaced.
            boolean hasMath = false;
            // The MD5 of the element's full markup is the key for the stored image. Lookup stops
            // at the first math element that cannot be replaced. That element and every later one
            // stay as MathML for MathJax, and hasMath turns on both the MathJax script and the
            // hidden-until-rendered behaviour.
            for (final Element math : clickableDocument.getElementsByTag("math")) {
                boolean replaced = false;
                final String md5Hash = MathmlUtils.getMD5Hash(math.toString());
                if (md5Hash != null) {
                    final Cursor cursor = mContext.getContentResolver().query(
                        DatabaseContract.MathmlImages.buildMathmlImageUri(md5Hash), null, null,
                        null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            final int columnIndex = cursor.getColumnIndex("content");
                            if (columnIndex != -1) {
                                // The stored image is coloured with mTextColorString, so
                                // setTextColor has to be called before setContent for formulas to
                                // match the text colour.
                                final String coloredImage = MathmlUtils.getColoredImage(
                                    cursor.getString(columnIndex), mTextColorString);
                                if (!TextUtils.isEmpty(coloredImage)) {
                                    math.replaceWith(new DataNode(coloredImage));
                                    replaced = true;
                                }
                            }
                        }
                        cursor.close();
                    }
                }
                if (!replaced) {
                    hasMath = true;
                    break;
                }
            }

            // Append order matters because later style blocks win in the CSS cascade. Theme CSS
            // overrides the default CSS, the font weight overrides the theme, and the style
            // override comes last so its colour, margin and line height take precedence.
            final Element head = clickableDocument.head();
            if (head != null) {
                if (hasMath) {
                    head.appendChild(new DataNode(JS_MATHML_SUPPORT));
                }
                // The highlighter script in the head and the restore script in the body are added
                // under the same non-null asset condition. Highlighter.init depends on the head
                // script.
                if (mSyncableAsset != null) {
                    head.appendChild(new DataNode(JS_HIGHLIGHTER));
                }
                if (!mExcludeCmsCss) {
                    final String themeContentCss = App.getInstance(mContext).getThemeContentCss();
                    head.appendChild(new Element("style").append(
                        themeContentCss == null ? "" : themeContentCss));
                }
                if (fontWeight != 0) {
                    head.appendChild(new DataNode(String.format(CSS_FONT_WEIGHT, fontWeight)));
                }
                if (mStyleOverrideEnabled) {
                    head.appendChild(new DataNode(String.format(Locale.getDefault(),
                        CSS_HTML_STYLE_OVERRIDE, mTextColorString, mTextColorString)));
                }
            }

            // Restore the stored highlights of the syncable asset.
            if (mSyncableAsset != null) {
                final HashMap<String, ArrayList<HighlightState>> highlightStates =
                    AssetHelper.loadHighlightStatesForHighlightableAsset(
                        mContext.getContentResolver(), null, mSyncableAsset);
                final Element body = clickableDocument.body();
                // jsoup's getElementsByAttribute also matches the element it is called on. Tagging
                // the body therefore makes the whole body one highlightable region keyed by
                // highlightableId.
                if (highlightableId != null) {
                    body.attr("data-highlightable-id", highlightableId);
                }
                for (final Element highlightable : body.getElementsByAttribute("data-highlightable-id")) {
                    final ArrayList<HighlightState> states =
                        highlightStates.get(highlightable.attr("data-highlightable-id"));
                    if (states != null) {
                        highlightable.attr("data-highlights", HighlightState.toHighlighterJson(states));
                    }
                }
                final Elements scripts = body.getElementsByTag("script");
                // JS_RESTORE_HIGHLIGHTS goes before the first script in the body, or at the end
                // when there is none. highlighter.js is already in the head, so Highlighter exists
                // when init runs.
                if (scripts.size() != 0) {
                    scripts.first().before(JS_RESTORE_HIGHLIGHTS);
                } else {
                    body.append(JS_RESTORE_HIGHLIGHTS);
                }
            }

            mContent = clickableDocument.toString();

            // The lambda needs an effectively final copy of hasMath. mContent is written on the
            // executor thread and then read in the posted runnable on the main thread.
            final boolean contentHasMath = hasMath;
            mHandler.post(() -> {
                Debug.v();
                loadContent(mContent, contentHasMath);
            });
        });
    }

    /**
     * Defines behaviour of the custom chrome client.
     */
    private class ChromeClient extends WebChromeClient {

        /**
         * Passes console log messages to the default processing.
         *
         * @param consoleMessage the console message log event.
         * @return the default processing of the base class.
         */
        @Override
        public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
            // The base result lets console messages continue through default logging.
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onHideCustomView() {
            Debug.v();

            // Fullscreen video is supported only inside a BaseActivity. In other hosts, show and
            // hide requests are ignored.
            final Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideHTML5FullscreenVideo();
            }
        }

        @Override
        public void onShowCustomView(final View view,
            final WebChromeClient.CustomViewCallback callback) {
            Debug.v();

            final Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showHTML5FullscreenVideo(view, callback);
            }
        }
    }

    /**
     * Custom class to define event handling from javascript to allow native behaviour to be invoked
     * from rendered html.
     */
    public class WebInterface {
        /**
         * This is the view to pass to the click listener and to show after MathJax completes.
         */
        private final WebView webView;

        public WebInterface(final WebView webView) { this.webView = webView; }

        /**
         * If the click listener is set, this will execute it from the javascript action. Triggered
         * from clicks that bubble to the body.
         */
        @JavascriptInterface public void onClick() {
            // Taps stopped by onClickStopPropagate never reach this method.
            Debug.v();

            if (mOnClickListener != null) {
                mHandler.post(() -> mOnClickListener.onClick(webView));
            }
        }

        /**
         * This is called from the front-side cloze template with its click identifier, delivered
         * on the main thread.
         */
        @JavascriptInterface public void onClickClozeDropdown(@Nullable String value) {
            Debug.v("value: %s", value);
            if (mWebViewCallback != null) {
                mHandler.post(() -> mWebViewCallback.onValueSelected(value));
            }
        }

        /**
         * This is called from the front-side highlight template with its click identifier as a
         * string.
         */
        @JavascriptInterface public void onClickHighlight(@Nullable String value) {
            Debug.v("value: %s", value);
            if (mWebViewCallback != null) {
                mHandler.post(() -> mWebViewCallback.onValueSelected(value));
            }
        }

        /**
         * Bridge methods are called on a background thread, so every UI action here is posted to
         * mHandler. Unknown types fall through the switch and are ignored.
         */
        @JavascriptInterface public void onClickElement(String type, final String data,
            final String textContent) {
            Debug.v("type: %s, data: %s, textContent: %s", type, data, textContent);

            switch(type) {
                case DataType.ANNOTATION: {
                    // data is the annotation's data-id, so it must be a numeric string. The
                    // overlay opens only when the context itself is a BaseActivity.
                    final AnnotationAsset annotationAsset = AssetHelper.loadAnnotation(
                        mContext.getContentResolver(), Integer.parseInt(data));
                    Debug.v("annotation: %s", annotationAsset);
                    if (annotationAsset != null) {
                        if (mContext instanceof BaseActivity) {
                            mHandler.post(() -> ((BaseActivity) mContext).showAnnotationOverlay(annotationAsset, textContent, mSyncableAsset));
                        }
                    }
                    break;
                }

                case DataType.HIGHLIGHT: {
                    // data is the highlight id passed from Highlighter's onClick. Empty ids and
                    // views without an asset are ignored.
                    if (mSyncableAsset != null && !TextUtils.isEmpty(data)) {
                        mHandler.post(() -> ((BaseActivity) mContext)
                            .startActionMode(new ActionMode.Callback2() {

                                @Override
                                public boolean onCreateActionMode(final ActionMode mode,
                                    final Menu menu) {
                                    addRemoveHighlightActionMode(mode, data);
                                    return true;
                                }

                                @Override
                                public boolean onPrepareActionMode(final ActionMode mode,
                                    final Menu menu) {
                                    return false;
                                }

                                @Override
                                public boolean onActionItemClicked(final ActionMode mode,
                                    final MenuItem item) {
                                    return false;
                                }

                                @Override
                                public void onDestroyActionMode(final ActionMode mode) {
                                // This method is intentionally left blank because it is not used.
                                }

                                @Override
                                public void onGetContentRect(final ActionMode mode, final View view,
                                        final Rect outRect) {
                                    // The bounds collapse to a single point at the last
                                    // ACTION_DOWN position recorded in onTouchEvent, so the
                                    // floating toolbar appears near the tapped highlight.
                                    super.onGetContentRect(mode, view, outRect);

                                    // change drawing bounds to show near the highlighted text
                                    outRect.set(
                                        (int) mTouchX, (int) mTouchY,
                                        (int) mTouchX, (int) mTouchY);
                                }
                            }, ActionMode.TYPE_FLOATING));
                    }
                    break;
                }

                case DataType.IMAGE: {
                    Debug.v("imageClickEnabled: %b, url: %s",
                        mImageClickEnabled, data);

                    // The enabled flag is read at click time, so toggling disableImageClick takes
                    // effect without reloading content.
                    if (mImageClickEnabled) {
                        mHandler.post(() -> {
                            // Open image in fullscreen view with smart zoom.
                            Utils.openImageUrlInFullscreen(mContext, data);
                        });
                    }
                    break;
                }

                case DataType.SHOW_MORE: {
                    Debug.v("Clicked Show More button");
                    if (mOnClickListener != null) {
                        // Create a view and set id to search for more view id to mimic behaviour.
                        final View view = new View(mContext);
                        // The dummy view carries the R.id.more id so the listener can tell Show
                        // More apart from body clicks, which pass this web view.
                        view.setId(R.id.more);

                        // Show more web layout on top of this one.
                        mHandler.post(() -> mOnClickListener.onClick(view));
                    }
                    break;
                }

                // The play and stop cases pair by media url, so start and end analytics only match
                // when the url is identical.
                case DataType.AUDIO_PLAY: {
                    Debug.v("onAudioPlay url: %s", data);
                    trackAnalyticsEvent(R.string.event_viewed_av_track,
                        createEmbeddedMediaUrlProperties(data, textContent,
                            PROPERTY_MEDIA_AUDIO, PROPERTY_TIME_START));
                    break;
                }

                case DataType.AUDIO_STOP: {
                    Debug.v("onAudioStop url: %s", data);
                    trackAnalyticsEvent(R.string.event_ended_av_track,
                        createEmbeddedMediaUrlProperties(data, textContent,
                            PROPERTY_MEDIA_AUDIO, PROPERTY_TIME_END));
                    break;
                }

                case DataType.VIDEO_PLAY: {
                    Debug.v("onVideoPlay url: %s", data);
                    trackAnalyticsEvent(R.string.event_viewed_av_track,
                        createEmbeddedMediaUrlProperties(data, textContent,
                            PROPERTY_MEDIA_VIDEO, PROPERTY_TIME_START));
                    break;
                }

                case DataType.VIDEO_STOP: {
                    Debug.v("onVideoStop url: %s", data);
                    trackAnalyticsEvent(R.string.event_ended_av_track,
                        createEmbeddedMediaUrlProperties(data, textContent,
                            PROPERTY_MEDIA_VIDEO, PROPERTY_TIME_END));
                    break;
                }

                // Audio and video clicks are only logged.
                case DataType.AUDIO: {
                    Debug.v("onAudioClick");
                    break;
                }
                case DataType.VIDEO: {
                    Debug.v("onVideoClick");
                    break;
                }
            }
        }

        /** Shows the web view once MathJax has finished rendering. */
        @JavascriptInterface public void onMathJaxRenderCompleted() {
            Debug.v();
            // The view is posted to, so the visibility change happens on the main thread.
            if (webView != null) {
                webView.post(() -> webView.setVisibility(View.VISIBLE));
            }
        }

        @JavascriptInterface public void removeHighlight(String highlightId) {
            // Removals triggered from JavaScript fail silently, without a toast.
            mHandler.post(() -> deleteHighlight(highlightId, false));
        }
    }

    /** Custom client to handle loading any resources from urls referenced in html. */
    private class WebClient extends WebViewClient {

        /**
         * The view is shown as soon as the first frame is ready, which can be before MathJax has
         * finished.
         */
        @Override
        public void onPageCommitVisible(final WebView view, final String url) {
            super.onPageCommitVisible(view, url);
            Debug.v();
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // The Show More listener can only attach once the DOM exists, so it runs after the
            // page finishes.
            evaluateJavascript(ContentWebView.JS_ON_SHOW_MORE_CLICK, null);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
            final WebResourceRequest request) {

            // Get Uri from request.
            final Uri uri = request.getUrl();
            Debug.v("url: %s", uri.toString());

            // Get context from the view.
            final Context context = view.getContext();

            // Get activity from the context as null or triggered from BaseActivity.
            final Activity activity = Utils.getActivity(context);

            // Check if this is a deep link navigation item.
            final NavigationItemAsset navigationItemAsset =
                Utils.getNavigationItemAssetFromUri(context, uri);
            Debug.v("navigationItemAsset: %s", navigationItemAsset);

            // If this is a deeplink open the navigation item.
            if (activity != null && navigationItemAsset != null) {
                // Deep links take priority. Mailto links come next, and only when an activity is
                // available. Without one, mailto urls also go to custom tabs.
                FragmentFactory.startDeeplinkNavigationItem(activity, navigationItemAsset);
            } else if (activity != null && "mailto".equalsIgnoreCase(uri.getScheme())) {
                // Open mail links with the support email intent.
                new Utils.SupportEmailIntentBuilder(activity)
                    .setUri(uri)
                    .startIntent();
            } else {
                // Open any other url in custom tabs.
                Utils.openUrlInCustomTabs(context, uri.toString(), mContext.getString(R.string.value_web_view));
            }

            // Always returning true keeps the web view from navigating away from the rendered
            // content itself.
            return true;
        }

    }

    /**
     * The callback to trigger when a value is selected.
     */
    public interface WebViewCallback {
        /**
         * value is the click identifier string embedded in the clicked template.
         */
        void onValueSelected(String value);
    }
}
