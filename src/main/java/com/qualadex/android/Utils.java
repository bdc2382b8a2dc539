/*
 * Static helpers shared by screens across the app. Remote images are cached under the app's
 * external "images" directory, with the SHA-1 hex of each URL as the file name. Deeplink URIs are
 * built and parsed to and from NavigationItemAsset using the same path layout: destination in the
 * third segment, resource id in the fourth. Question templates for cloze and highlight flashcards
 * are rendered with Mustache, answers are graded by question type, and assets are opened through
 * FragmentFactory or MediaHelper. The answer-selection flags set by
 * restoreAnswerSelectionFromState are the ones read by grading, rendering and
 * createSelectedAnswersIds. The nested builder assembles a support email from device info and a
 * screenshot of the current window.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MatrixGridEntry;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.samskivert.mustache.Mustache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.WordUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Holds only static methods and constants plus one nested builder class, and declares no mutable
 * static fields.
 */
public class Utils {
    public static final int sqliteArgsLimit = 70;

    public static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";
    
    /**
     * Returns the 40-character lowercase hex SHA-1 digest of the string's ISO-8859-1 bytes.
     * getImagePathIfExists uses the result as a cache file name, so the same URL always maps to
     * the same file.
     */
    public static String SHA1(String hashType) {
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA-1");
            localMessageDigest.update(hashType.getBytes(StandardCharsets.ISO_8859_1), 0, hashType.length());
            // The parameter is reused to hold the digest, so if getInstance or hashing throws, the
            // caller gets the original input string back instead of a hash.
            hashType = BaseEncoding.base16().lowerCase().encode(localMessageDigest.digest());
        } catch (Exception e) {
            Debug.e(e);
        }

        Debug.v(hashType);
        return hashType;
    }

    /**
     * Copies every non-null extra of the item's bundle into the properties map as its toString
     * form, replacing any property that already has the same key. A null bundle leaves the map
     * untouched, and null values are skipped rather than stored as "null".
     */
    public static void addBundleExtras(@NonNull NavigationItemAsset navigationItem, @NonNull HashMap<String, String> properties) {
        Debug.v();
        Bundle bundle = navigationItem.getExtraBundle();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                if (value != null) {
                    properties.put(key, value.toString());
                }
            }
        }
    }

    public static boolean canReadFromExternalStorage() {
        String state = Environment.getExternalStorageState();

        // Reading is possible in both mounted states, read-only and read-write, while writing
        // below accepts only the read-write state.
        boolean canRead = (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) || Environment.MEDIA_MOUNTED.equals(state));

        Debug.v("Media mounted: %b", canRead);

        return canRead;
    }

    public static boolean canWriteToExternalStorage() {
        String state = Environment.getExternalStorageState();
        boolean canWrite = Environment.MEDIA_MOUNTED.equals(state);

        Debug.v("Media mounted: %b", canWrite);

        return canWrite;
    }

    /**
     * Blends a single color component over the matching background component using the given alpha.
     *
     * @param component Color component to convert to an RGB component
     * @param background Matching component of the background color the component is rendered on.
     * @param alpha Alpha of the argb color, as a fraction between 0 and 1.
     * @return The component as a RGB value
     */
    private static int convertARGBComponentToRGB (int component, int background, float alpha) {
        // Linear blend of foreground and background weighted by alpha, then rounded. Example:
        // component 255 over background 0 at alpha 0.5 gives 127.5, which rounds to 128.
        int result = Math.round((alpha * component + (1.0f - alpha) * background));
        return result;
    }

    /**
     * Converts an argb color to an opaque rgb color, as it would look when rendered on the given background.
     *
     * @param argb The color in argb format
     * @param background The background color to render the argb color on
     * @return the rgb color
     */
    @ColorInt
    public static int convertARGBToRGB(@ColorInt int argb, @ColorInt int background) {
        // Calculate the alpha as a percentage
        float alpha = (Color.alpha(argb) / 255f);

        // Each channel is blended separately and the result's alpha is forced to 255, so the
        // colour returned is fully opaque. Example: 0x80FF0000 on white has alpha 128/255 ≈ 0.502.
        // Red becomes 255, and green and blue each become about 0.498 × 255 ≈ 127, giving roughly
        // 0xFFFF7F7F.
        return Color.argb(255, convertARGBComponentToRGB(Color.red(argb), Color.red(background), alpha), convertARGBComponentToRGB(Color.green(argb), Color.green(background), alpha), convertARGBComponentToRGB(Color.blue(argb), Color.blue(background), alpha));
    }

    /**
     * Convert an incoming string to Camelcase, which removes the delimiter and uses Title Case for the first letter of each word, except lowercase
     * for the first word.
     *
     * @param string The string to convert
     *
     * @return string The lowercased and camelcased string.
     */
    public static String convertToCamelcase (@Nullable String string, char delimiter) {
        // Example with delimiter '_': "question_of_the_day" becomes "Question_Of_The_Day" after
        // capitalizeFully, "QuestionOfTheDay" after the delimiters are removed, and
        // "questionOfTheDay" after the first letter is lowered. Null and empty input are returned
        // unchanged.
        Debug.v("string: '%s', delimiter: '%s'", string, delimiter);

        if (!TextUtils.isEmpty(string)) {
            string = WordUtils.capitalizeFully(string, delimiter);
            // replaceAll takes its first argument as a regular expression, so the delimiter
            // character is used as a one-character pattern.
            string = string.replaceAll(Character.toString(delimiter), "");
            // The second emptiness check covers input made only of delimiters. For example, "__"
            // is empty after removal, and charAt(0) would otherwise throw.
            if (!TextUtils.isEmpty(string)) {
                string = Character.toString(string.charAt(0)).toLowerCase() + string.substring(1);
            }
        }

        Debug.v("result: %s", string);
        return string;
    }

    /**
     * Copies only the dashboard-name extra. If the source has no such key, null is stored under
     * that key in the destination.
     */
    public static void copyDashboardNameBundleExtra(@NonNull NavigationItemAsset sourceNavigationItemAsset, @NonNull NavigationItemAsset destinationNavigationItemAsset) {
        Bundle destinationBundle = destinationNavigationItemAsset.getExtraBundle();
        Bundle sourceBundle = sourceNavigationItemAsset.getExtraBundle();
        destinationBundle.putString("key_dashboard_name", sourceBundle.getString("key_dashboard_name"));
    }

    @Nullable
    public static String createClozeDropdownAnswers(@NonNull Context context, @NonNull FlashcardAsset flashcard, boolean showingAnwsers, boolean showingCorrectness) {
        Debug.v();

        String cloze = null;

        Map<String, String> dropdowns = new HashMap<>();

        // One map entry per dropdown, each holding that dropdown's options already sorted by sort
        // order.
        HashMap<String, ArrayList<AnswerAsset>> answerMap = getAnswerMapForCloseDropdown(flashcard.getAnswers());
        for (Map.Entry<String, ArrayList<AnswerAsset>> entry : answerMap.entrySet()) {
            String identifier = entry.getKey();
            Debug.v("identifier: %s", identifier);

            AnswerAsset selectedAnswer = null;
            ArrayList<AnswerAsset> answers = entry.getValue();
            // Takes the first selected option in sort order as the dropdown's chosen value.
            // Further selected options in the same group are ignored.
            for (AnswerAsset answer : answers) {
                if (answer.isSelected()) {
                    selectedAnswer = answer;
                    break;
                }
            }

            // Placeholder text stays in disabled mode even when an option is selected. The chosen
            // text replaces it only while answers or correctness are shown.
            String answerText = context.getString(R.string.cloze_dropdown_select);
            if (selectedAnswer != null && (showingAnwsers || showingCorrectness)) {
                answerText = selectedAnswer.getText();
            }

            String span = null;
            // Interactive mode: clicking calls onClickClozeDropdown on the page's JavaScript
            // "Android" bridge, passing the prefixed identifier so the handler can find the group
            // again.
            if (showingAnwsers) {
                // Selected classnames
                String style = "";
                if (selectedAnswer != null) {
                    style = "cloze-selected";
                }

                // Html.fromHtml turns the answer HTML into a Spanned, and %s inserts its toString,
                // so the button shows the answer's plain text with entities decoded and tags
                // dropped.
                span = String.format("<span onclick=\"Android.onClickClozeDropdown('%1$s')\" class=\"button-cloze\"><button class=\"%2$s\">%3$s<span class=\"button__arrow button__arrow--down\"></span></button></span>",
                    identifier, style, Html.fromHtml(answerText, Html.FROM_HTML_MODE_LEGACY));
            } else if (showingCorrectness) {
                // Correct
                String style = "cloze-incorrect";
                if (selectedAnswer != null && selectedAnswer.getCorrect()) {
                    style = "cloze-correct";
                }

                span = String.format("<span class=\"button-cloze\"><button class=\"%1$s\">%2$s</button></span>",
                    style, Html.fromHtml(answerText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                // Disabled
                String style = "cloze-disabled";

                span = String.format("<span class=\"button-cloze\"><button class=\"%1$s\">%2$s<span class=\"button__arrow button__arrow--down\"></span></button></span>",
                    style, Html.fromHtml(answerText, Html.FROM_HTML_MODE_LEGACY));
            }

            // HashMap.put keeps one span per identifier; every identifier is unique here because
            // the keys come from the grouping map.
            dropdowns.put(identifier, span);
        }


        try {
            // escapeHTML(false) inserts the spans as raw markup. defaultValue("") renders any tag
            // with no matching key as empty instead of failing. Example: "Pick {{dropdown-1}}."
            // becomes "Pick <span …>…</span>." Exceptions from malformed templates are logged and
            // leave the result null.
            cloze = Mustache.compiler().escapeHTML(false).defaultValue("").compile(flashcard.getQuestion()).execute(dropdowns);
        } catch (Exception e) {
            Debug.v(e);
        }

        return cloze;
    }

    @NonNull
    public static Uri createDeeplinkUri(@NonNull NavigationItemAsset navigationItem) {
        Debug.v("navigationItem: %s", navigationItem);

        StringBuilder deeplinkBuilder = new StringBuilder();
        deeplinkBuilder.append("https");
        deeplinkBuilder.append("://");
        deeplinkBuilder.append("links.studyhub.example");
        deeplinkBuilder.append("/deeplinks/");
        deeplinkBuilder.append(965029986);
        deeplinkBuilder.append("/");
        deeplinkBuilder.append(navigationItem.getNavigationDestination());
        // A resource id of 0 means none, so its segment is left out. The parser then leaves the id
        // at its default 0, which keeps the round trip consistent.
        if (navigationItem.getResourceId() != 0) {
            deeplinkBuilder.append("/");
            deeplinkBuilder.append(navigationItem.getResourceId());
        }

        // Only a CategoryAsset bundle asset is encoded, as bundle_asset_type=Category plus its id.
        // Other bundle assets are not carried in the link. The extra bundle must be non-null here.
        Parcelable bundleAsset = navigationItem.getExtraBundle().getParcelable("key_extra_bundle_asset");
        if (bundleAsset instanceof CategoryAsset) {
            deeplinkBuilder.append("?");
            deeplinkBuilder.append("bundle_asset_type=Category");

            deeplinkBuilder.append("&");
            deeplinkBuilder.append("bundle_asset_id=");
            deeplinkBuilder.append(((CategoryAsset) bundleAsset).getId());
        }

        Uri uri = Uri.parse(deeplinkBuilder.toString());
        Debug.v("uri: %s", uri);
        return uri;
    }

    // Create an HTML String representing the highlighted question for a flashcard asset.
    @Nullable
    public static String createHighlightQuestion(@NonNull FlashcardAsset flashcard, boolean showingSelections, boolean showingCorrectness) {
        Debug.v();

        // Create mustache string for highlight question.
        String questionString = null;

        // Create HTML for highlighted portions of text for the specified flashcard asset.
        Map<String, String> replaceMap = new HashMap<>();
        // Get answers for the flashcard.
        ArrayList<AnswerAsset> answers = flashcard.getAnswers();
        // Go through each answer for the highlight question and create HTML for each answer.
        for (AnswerAsset answer : answers) {
            // Keys are 1-based: sort order 0 fills {{highlight-1}}, sort order 1 fills
            // {{highlight-2}}, and so on. The question template must use these names.
            String id = "highlight-" + (answer.getSortOrder() + 1);

            String spannableString = null;

            // Interactive mode: the click passes the 0-based sort order to the bridge. Then an
            // inline function flips the element's class between selected and non-selected, so the
            // highlight updates without re-rendering the page.
            if (showingSelections) {
                String style = "highlight-non-selected";
                if (answer.isSelected()) {
                    style = "highlight-selected";
                }

                spannableString = String.format(Locale.getDefault(), "<span id=\"%1$s\" class=\"%2$s\" onclick=\"Android.onClickHighlight('%3$d'); (function() { var el=getElementById('%4$s'); el.className = el.className === 'highlight-selected' ? 'highlight-non-selected' : 'highlight-selected'; }());\">%5$s</span>",
                    id, style, answer.getSortOrder(), id, answer.getText());
            } else if (showingCorrectness) {
                // Correct Answer, correct selection
                String style = "highlight-non-selected";
                String icon = "";
                if (answer.getCorrect() && answer.isSelected()) {
                    style = "highlight-selected-correct";
                    icon = "highlight-checkmark-correct";
                } else if (answer.getCorrect() && !answer.isSelected()) {
                    // Correct answer, missed correct selection
                    style = "highlight-non-selected-correct";
                    icon = "highlight-checkmark-correct";
                } else if (!answer.getCorrect() && answer.isSelected()) {
                    // Incorrect answer, incorrect selection
                    style = "highlight-selected-incorrect";
                    icon = "highlight-checkmark-incorrect";
                }

                spannableString = String.format(Locale.getDefault(), "<span class=\"%1$s\"></span><span id=\"%2$s\" class=\"%3$s\">%4$s</span>",
                    icon, id, style, answer.getText());
            } else {
                String style = "highlight-non-selected";
                // Neutral read-only mode emits the same two-span markup as correctness mode with
                // no icon, so the page structure is the same in both modes.
                spannableString = String.format(Locale.getDefault(), "<span class=\"%1$s\"></span><span id=\"%2$s\" class=\"%3$s\">%4$s</span>",
                    "", id, style, answer.getText());
            }

            // Set the HTML for the answer
            replaceMap.put(id, spannableString);
        }


        try {
            // Same Mustache settings as the cloze renderer: raw HTML insertion, and empty output
            // for tags with no matching key. Failures are logged and give null.
            questionString = Mustache.compiler().escapeHTML(false).defaultValue("").compile(flashcard.getQuestion()).execute(replaceMap);
        } catch (Exception e) {
            Debug.v(e);
        }

        return questionString;
    }

    @NonNull
    public static Document createJsoupDocument(@Nullable String html) {
        if (html == null) {
            html = "";
        }
        Document doc = Jsoup.parse(html);
        doc.outputSettings(new Document.OutputSettings().prettyPrint(false));
        return doc;
    }

    /**
     * Returns the ids of selected answers in list order, unboxed into an int array. The array is
     * empty when nothing is selected.
     */
    public static int[] createSelectedAnswersIds(@NonNull ArrayList<AnswerAsset> answers) {
        Debug.v();
        // Used for storing the answer IDs that were selected.
        ArrayList<Integer> selectedIds = new ArrayList<Integer>();
        for (AnswerAsset answer : answers) {
            if (answer.isSelected()) {
                selectedIds.add(answer.getId());
            }
        }

        // Used for turning the selected IDs array into an int[].
        int count = selectedIds.size();
        int[] selections = new int[count];
        for (int i = 0; i < count; i++) {
            selections[i] = selectedIds.get(i);
        }

        return selections;
    }

    /**
     * On API 28 and above, the numeric weight is applied, and italic is chosen only when style
     * equals Typeface.ITALIC exactly; for any other style value, BOLD_ITALIC included, the face is
     * upright. On older versions the weight is ignored and the style constant is passed through
     * unchanged.
     */
    public static Typeface createTypeface(@Nullable Typeface originalTypeface, int weight, int style) {
        Typeface typeface = null;

        // Using new method introduced in API 28 for creating typefaces
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            boolean isItalic = (style == Typeface.ITALIC);

            typeface = Typeface.create(originalTypeface, weight, isItalic);

        } else {

            // Using deprecated method for creating typefaces
            typeface = Typeface.create(originalTypeface, style);

        }

        return typeface;
    }

    @VisibleForTesting
    @WorkerThread
    public static boolean downloadImage(@NonNull Context context, @NonNull String imageUrl) {
        Response response = new NetworkClient.Builder(context)
            .setUrl(imageUrl)
            .setType(NetworkClient.Type.Bitmap)
            .buildAndRunSynchronously();
        return response.successful;
    }

    public static String formatCalendarAsISO8601(Calendar cal, boolean isUTC, boolean isDateOnly) {
        // Output has no zone offset: either date and time to whole seconds, or date only when
        // isDateOnly is set. parseISO8601StringAsCalendar accepts both patterns.
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        if (isDateOnly) {
            dateFormat = "yyyy-MM-dd";
        }

        // isUTC renders the fields in UTC. Otherwise a null zone is passed and DateFormatUtils
        // chooses the zone itself.
        String formattedDate = DateFormatUtils.format(cal, dateFormat, (isUTC ? TimeZone.getTimeZone("UTC") : null));

        Debug.v("Formatted date: %s", formattedDate);

        return formattedDate;
    }

    // Returns the number rounded and abbreviated with a suffix (5k, 12m etc)
    public static String formatLongWithSuffix(long number) {
        // Values under 1000, negatives included, are returned unabbreviated.
        if (number < 1000) {
            return String.valueOf(number);
        }
        // exp is the whole number of thousands powers, log base 1000. Example: 12,345 gives exp 1,
        // 12.345 rounds to 12, so the result is "12k". 1,500,000 gives exp 2, 1.5 rounds to 2, so
        // the result is "2m".
        int exp = (int) (Math.log(number) / Math.log(1000));
        // Capping at 4 keeps the index inside the four-letter suffix string. Example: 5×10^15
        // would give exp 5, is capped to 4, and prints "5000t".
        if (exp > 4) {
            exp = 4;
        }
        String numbers = String.valueOf(Math.round(number / Math.pow(1000, exp)));
        return numbers + "kmbt".charAt(exp - 1);
    }

    @NonNull
    public static String generateCategoryPathString(@NonNull Context context, CategoryAsset categoryAsset) {
        if (categoryAsset == null
            || !AssetHelper.loadProductVar(context, context.getString(R.string.include_category_names), false)) {
            return "";
        }

        StringBuilder builder = new StringBuilder(categoryAsset.getName());
        int parentCategoryId = categoryAsset.getParentCategoryId();
        // Walks parent ids upward until one is 0 or cannot be loaded, prepending each name.
        // Example: "Cardiac" under "Medical" (whose parent is 0) gives "Category
        // Path:<br><br>Medical -> Cardiac".
        while (parentCategoryId != 0) {
            categoryAsset = AssetHelper.loadCategory(context.getContentResolver(), parentCategoryId, false, false);
            if (categoryAsset != null) {
                builder.insert(0, categoryAsset.getName() + " -> ");
                parentCategoryId = categoryAsset.getParentCategoryId();
            } else {
                parentCategoryId = 0;
            }
        }

        return "Category Path:<br><br>" + builder.toString();
    }

    @Nullable
    public static Activity getActivity(@NonNull Context context) {
        Debug.v();
        Activity activity = null;

        while (context instanceof ContextWrapper) {
            // Activity is itself a ContextWrapper, so the check must happen inside the loop before
            // unwrapping, or the Activity would be skipped.
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return activity;
    }

    public static HashMap<String, ArrayList<AnswerAsset>> getAnswerMapForBowtie(@NonNull ArrayList<AnswerAsset> answers) {
        // Bowtie groups use the bare dropdown identifier as the key, with no prefix.
        return getAnswerMapForDropDownIdentifier(answers, "");
    }

    public static HashMap<String, ArrayList<AnswerAsset>> getAnswerMapForCloseDropdown(@NonNull ArrayList<AnswerAsset> answers) {
        // Cloze groups get a "dropdown-" prefix so the keys match the template tags filled by
        // createClozeDropdownAnswers.
        return getAnswerMapForDropDownIdentifier(answers, "dropdown-");
    }

    /**
     * Buckets answers by prefixed dropdown identifier, then sorts each bucket ascending by sort
     * order. The HashMap itself gives no order between groups.
     */
    private static HashMap<String, ArrayList<AnswerAsset>> getAnswerMapForDropDownIdentifier(@NonNull ArrayList<AnswerAsset> answers, String prefix) {

        HashMap<String, ArrayList<AnswerAsset>> answerMap = new HashMap<>();

        for (AnswerAsset answer : answers) {
            // computeIfAbsent creates the bucket on the first answer for an identifier and returns
            // the same list for later ones.
            ArrayList<AnswerAsset> groupedAnswers = answerMap.computeIfAbsent(prefix + answer.getDropDownIdentifier(), k -> new ArrayList<>());
            groupedAnswers.add(answer);
        }

        for (Map.Entry<String, ArrayList<AnswerAsset>> entry : answerMap.entrySet()) {
            ArrayList<AnswerAsset> answerList = entry.getValue();
            answerList.sort(Comparator.comparingInt(AnswerAsset::getSortOrder));
        }
        
        return answerMap;
        
    }

    /**
     * Builds an HTML paragraph of label–value lines for the support email body. If no user loads,
     * the upgrades and account lines are empty, but the active user id is still printed. Each %%
     * prints a literal percent sign after the battery and memory numbers.
     */
    public static String getAppAndDeviceInfo(@NonNull Context context) {
        int activeUserId = UserHelper.getActiveUser(context);
        UserAsset userAsset = AssetHelper.loadUser(context, activeUserId);
        String ownedPackages = (userAsset == null ? "" : UserHelper.getOwnedPackagesString(context, userAsset));
        return String.format(Locale.getDefault(),
            "<p>%s %s %s<br>%s %s<br>%s %s<br>%s %d<br>%s %d%%<br>%s %d%%<br>%s %s<br>%s %s<br></p>",
            context.getString(R.string.app), App.getInstance(context).getProductName(), "7.35.6163",
            context.getString(R.string.upgrades), ownedPackages,
            context.getString(R.string.device), getDeviceName(),
            context.getString(R.string.api), Build.VERSION.SDK_INT,
            context.getString(R.string.battery_level), getBatteryLevel(context),
            context.getString(R.string.memory_usage), getMemoryUsage(context),
            context.getString(R.string.contact_us_account), userAsset != null ? userAsset.getEmail() : "",
            context.getString(R.string.user_id), activeUserId);
    }

    public static long getAppInstallTime(@NonNull Context context) {
        long appInstallTime = 0;
        try {
            // firstInstallTime is in milliseconds and is divided down to whole seconds since the
            // epoch. Any lookup failure leaves 0.
            appInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appInstallTime;
    }

    /**
     * Copies each asset's id in list order. A null list gives an empty array rather than null.
     */
    public static int[] getAssetIdsArray(ArrayList<? extends BaseAsset> assets) {
        Debug.v();
        int[] ids;
        if (assets != null) {
            ids = new int[assets.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = assets.get(i).getId();
            }
        } else {
            ids = new int[0];
        }

        return ids;
    }


    /**
     * Expects an object whose "duration" member holds seconds as a number or string. The
     * fractional part is dropped before conversion, so "12.9" becomes 12 and then 12000 ms. Any
     * missing piece throws inside the try (null element, non-object, absent key, unparsable text),
     * and the result is 0.
     */
    public static long getAttachmentDurationMillis(@Nullable JsonElement durationJson) {
        long durationMillis = 0;

        // Set the duration of the Media
        try {
            JsonObject obj = durationJson.getAsJsonObject();
            JsonElement elem = obj.get("duration");
            String elemString = elem.getAsString();
            durationMillis = (long) Double.parseDouble(elemString);
        } catch (Exception e) {
            Debug.v(e);
        }


        return TimeUnit.SECONDS.toMillis(durationMillis);    
    }

    public static String getAttachmentDurationProgressString(@NonNull AttachmentAsset attachmentAsset) {
        Integer progress = getAttachmentStateProgress(attachmentAsset);
        long attachmentDuration;
        // A non-null progress implies a non-null timestamp, so this check also guards the unboxing
        // in the subtraction. Example: duration 300000 with timestamp 120000 is 40%, so the
        // remaining 180000 ms shows as "03:00". At 100% or more, or with no progress, the full
        // duration is shown.
        if (progress != null && progress < 100) {
            attachmentDuration = attachmentAsset.getDuration() - attachmentAsset.getAttachmentState().getCurrentTimestampAsMillis();
        } else {
            attachmentDuration = attachmentAsset.getDuration();
        }

        return getAttachmentDurationString(attachmentDuration);
    }

    public static String getAttachmentDurationString(@Nullable JsonElement durationJson) {
        long durationMillis = getAttachmentDurationMillis(durationJson);    
        return getAttachmentDurationString(durationMillis);
    }

    public static String getAttachmentDurationString(long millis) {
        // With no hour token, DurationFormatUtils folds hours into minutes, so 65 minutes prints
        // as "65:00" rather than wrapping.
        return DurationFormatUtils.formatDuration(millis, "mm:ss");
    }

    @Nullable
    public static Integer getAttachmentStateProgress(@NonNull AttachmentAsset attachmentAsset) {
        Integer progress = null;

        Long timestamp = attachmentAsset.getAttachmentState().getCurrentTimestampAsMillis();
        long duration = attachmentAsset.getDuration();
        if (timestamp != null && duration > 0) {
            double percentCompleted = (double) timestamp * 100 / duration;
            progress = (int) Math.round(percentCompleted);
        }

        return progress;
    }

    public static int getBatteryLevel(Context context) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
        // last intent without subscribing to future updates.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50 when the level or scale is missing.
        if (level != -1 && scale != -1) {
            // The fraction is scaled and then truncated, not rounded. Example: level 37 with scale
            // 50 gives 74.
            int percent = (int) (((float) level / (float) scale) * 100.0f);
            return percent;
        } else {
            return 50;
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        }
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }

        // The prefix check is case-sensitive. Example: maker "acme" with model "acme X1" gives
        // "Acme X1", while model "X1" gives "Acme X1" with the maker added in front.
        if (model.startsWith(manufacturer)) {
            return StringUtils.capitalize(model);
        } else {
            return StringUtils.capitalize(manufacturer) + " " + model;
        }
    }

    @Nullable
    public static File getExternalStorageImageDirectory(@NonNull Context context) {
        File dir = context.getExternalFilesDir("images");
        if (dir == null) {
            return null;
        }

        // mkdirs runs as an argument of this log call, so removing the line would also stop the
        // directory from being created.
        Debug.v("Dir created: %b, can write: %b", dir.mkdirs(), dir.canWrite());

        return dir;
    }

    @NonNull
    public static HashMap<String, String> getFlashcardEventProperties(@NonNull Context context, @Nullable FlashcardAsset flashcardAsset) {
        HashMap<String, String> properties = new HashMap<>();

        if (flashcardAsset != null) {
            properties.put(context.getString(R.string.property_source_type), flashcardAsset.getType());
            properties.put(context.getString(R.string.property_source_id), String.valueOf(flashcardAsset.getId()));
            properties.put(context.getString(R.string.property_source_category_id), String.valueOf(flashcardAsset.getCategoryId()));

            CategoryAsset categoryAsset = AssetHelper.loadCategory(context.getContentResolver(), flashcardAsset.getCategoryId(), false, false);
            if (categoryAsset != null) {
                properties.put(context.getString(R.string.property_source_category), categoryAsset.getName());
            }
        }

        return properties;
    }

    @NonNull
    public static List<Integer> getHiddenNavItemIdsTieredUsers(@NonNull Context context) {
        List<Integer> hiddenNavItemIds = new ArrayList<>();

        // The product var holds a JSON integer array. Subscribers always get an empty list, and so
        // does anyone when the var is absent or the JSON fails to parse.
        String hiddenNavItemIdsJson = AssetHelper.loadProductVar(context, context.getString(R.string.hiddenNavItemIdsTieredUsers), null);
        if (hiddenNavItemIdsJson != null && !UserHelper.isSubscriptionUser(context)) {
            try {
                // Parse product var json for the group to hide
                Type listIntegerType = new TypeToken<List<Integer>>(){}.getType();
                hiddenNavItemIds = new Gson().fromJson(hiddenNavItemIdsJson, listIntegerType);
            } catch (Exception ignored) { }
        }

        return hiddenNavItemIds;
    }

    @Nullable
    public static String getImagePathIfExists(@NonNull Context context, @Nullable String imageUrl, boolean withFileSystemScheme) {
        String imagePath = null;

        if (!TextUtils.isEmpty(imageUrl) && canReadFromExternalStorage()) {
            String filename = SHA1(imageUrl);

            Debug.v("Checking for image %s in external storage", filename);

            File dir = Utils.getExternalStorageImageDirectory(context);
            if (dir != null) {
                File file = new File(dir.getPath(), filename);
                if (file.exists()) {
                    imagePath = (withFileSystemScheme ? "file://" : "") + file.getPath();
                }
            }
        }

        Debug.v(imagePath);

        return imagePath;
    }

    @NonNull
    public static String getImagePathWithUrlAsDefault(@NonNull Context context, @NonNull String imageUrl) {
        String imagePath = Utils.getImagePathIfExists(context, imageUrl, true);
        if (imagePath == null) {
            imagePath = imageUrl;
        }

        return imagePath;
    }

    @Nullable
    public static String getImagePreviewUrl(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset, int type) {
        String previewUrl = null;

        // Type 0 picks the small image, preferring the preserved-ratio URL. Type 1 picks the large
        // image, preferring the custom preview URL. Any other type leaves the URL null.
        switch (type) {
            case 0:
                if (!TextUtils.isEmpty(attachmentAsset.getSmallPreservedRatioUrl())) {
                    previewUrl = attachmentAsset.getSmallPreservedRatioUrl();
                } else {
                    previewUrl = attachmentAsset.getSmallContentUrl();
                }
                break;

            case 1:
                if (!TextUtils.isEmpty(attachmentAsset.getLargeCustomPreviewUrl())) {
                    previewUrl = attachmentAsset.getLargeCustomPreviewUrl();
                } else {
                    previewUrl = attachmentAsset.getLargeContentUrl();
                }
                break;
        }

        // Empty URLs skip the cache lookup, so the method can return an empty string as well as
        // null.
        if (!TextUtils.isEmpty(previewUrl)) {
            // Use locally-stored image instead if exists
            previewUrl = Utils.getImagePathWithUrlAsDefault(context, previewUrl);
        }

        Debug.v("url: %s", previewUrl);
        return previewUrl;
    }

    public static int getMemoryUsage(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // The percentage of total memory the system reports as available, truncated. Example: 1.5
        // GB available of 4 GB gives 37.
        int percent = (int) (mi.availMem * 100.0f / mi.totalMem);
        return percent;
    }

    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromIntent(@NonNull Context context, @NonNull Intent intent) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = getNavigationItemAssetFromUri(context, intent.getData());
        if (navigationItemAsset == null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("deeplink")) {
                navigationItemAsset = getNavigationItemAssetFromUri(context, Uri.parse(bundle.getString("deeplink")));
            }
        }

        return navigationItemAsset;
    }

    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromUri(@NonNull Context context, @Nullable Uri uri) {
        Debug.v("data: %s", uri);

        NavigationItemAsset navigationItemAsset = null;
        if (isDeeplinkUri(uri)) {
            navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(uri.getQueryParameter("name"));

            // Parse deeplinks properly for opening the app
            List<String> paths = uri.getPathSegments();
            if (paths != null) {
                int pathsCount = paths.size();
                if (pathsCount > 2) {
                    navigationItemAsset.setNavigationDestination(paths.get(2));
                }
                if (pathsCount > 3) {
                    try {
                        navigationItemAsset.setResourceId(Integer.parseInt(paths.get(3)));
                    } catch (NumberFormatException ignored) {
                        // if the last path is not an int it will stay 0
                    }
                }


                String type = uri.getQueryParameter("bundle_asset_type");
                String id = uri.getQueryParameter("bundle_asset_id");
                BaseAsset bundleAsset = null;
                // Only the "Category" type produces a bundle asset, and only when both type and id
                // are present. bundle_asset_id is expected to be an integer.
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
                    switch (type) {
                        case "Category":
                            bundleAsset = new CategoryAsset();
                            break;
                    }
                }
                if (bundleAsset != null) {
                    bundleAsset.setId(Integer.parseInt(id));

                    Bundle bundle = navigationItemAsset.getExtraBundle();
                    bundle.putParcelable("key_extra_bundle_asset", bundleAsset);
                }
            }
            Debug.v("Deeplink destination: %s, resource: %s", navigationItemAsset.getNavigationDestination(), navigationItemAsset.getResourceId());

            // Do not allow deeplink to go to destinations not supported.
            if (!NavigationDestination.isSupported(context, navigationItemAsset.getNavigationDestination())) {
                navigationItemAsset = null;
            }
        }

        Debug.v("navItem: %s", navigationItemAsset);
        return navigationItemAsset;
    }

    @ColorInt
    public static int getNavigationItemColor(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        // Falls back to the app's primary colour when the item's theme key does not name a colour
        // resource.
        return getNavigationItemColor(context, navigationItemAsset, R.color.primary);
    }

    public static int getNumRequiredAnswersForBowtieColumn(@IntRange(from = 1, to = 3) int column) {
        // Columns 1 and 3 need two answers, column 2 needs one
        return column % 2 + 1;
    }

    public static Calendar getQuestionOfTheDayCalendar(boolean onlyDay) {
        // Uses UTC so every device agrees on which question-of-the-day period it is.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);

        // skip to yesterday if the current time is before 3AM
        if (cal.get(Calendar.HOUR_OF_DAY) < QuestionOfTheDayAsset.DAY_START_OFFSET_HOURS) {
            // Hours before the start offset belong to the previous day's question. Example with
            // the 3 AM offset: 01:30 UTC maps to the previous date.
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Question of the day in UTC starts at 3AM UTC
        if (onlyDay) {
            cal.set(Calendar.HOUR_OF_DAY, QuestionOfTheDayAsset.DAY_START_OFFSET_HOURS);
            cal.set(Calendar.MINUTE, 00);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }

        return cal;
    }

    public static int getResourceColorFromString(@NonNull Context context, @NonNull String colorString) {
        // getIdentifier returns 0 when no colour resource has that name, and callers test for 0.
        return context.getResources().getIdentifier(colorString, "color", context.getPackageName());
    }

    public static int getResourceDrawableFromString(@NonNull Context context, @NonNull String resourceString) {
        return context.getResources().getIdentifier(resourceString, "drawable", context.getPackageName());
    }

    @ColorInt
    public static int getSearchWidgetColor(@NonNull Context context) {
        // Default orange used when the product var is missing or invalid. parseColor throws on
        // null or malformed input, the exception is swallowed, and the default is returned.
        int defaultColor = Color.parseColor("#FF8A1A");

        try {
            // Parse product var color to use as background for the widget
            String color = AssetHelper.loadProductVar(context, context.getString(R.string.search_widget_color), null);
            return Color.parseColor(color);
        } catch (Exception e) {
        }
        return defaultColor;
    }

    // Used for displaying the highlighted numbers within the status text for categories and search results.
    public static Spanned getStatusText(@NonNull Context context, @NonNull String singularFlashcardType, @NonNull String pluralFlashcardType, int availableCount, int totalCount) {
        Debug.v("available: %d, total: %d", availableCount, totalCount);

        Spanned statusText;

        // Three cases. With available 0 and total 1, the bold template uses the total and the
        // singular type. With available 5 and total 5, the same template uses the available count.
        // With available 3 and total 10, the partial template shows both counts with the plural
        // type.
        if (availableCount == 0) {
            // No attempts exist, let users know how many questions/terms/notes exist.
            String status = context.getString(
                R.string.category_status_bold,
                totalCount,
                ((totalCount == 1) ? singularFlashcardType : pluralFlashcardType)
            );
            statusText = Html.fromHtml(status, Html.FROM_HTML_MODE_COMPACT);

        } else if (totalCount == availableCount) {
            // 100% of free content is available, don't show free content status.
            String status = context.getString(
                R.string.category_status_bold,
                availableCount,
                ((availableCount == 1) ? singularFlashcardType : pluralFlashcardType)
            );
            statusText = Html.fromHtml(status, Html.FROM_HTML_MODE_COMPACT);

        } else {
            // Not all free content is available or some may have been attempted.
            String status = context.getString(
                R.string.category_status_partial_free_bold,
                availableCount,
                totalCount,
                pluralFlashcardType
            );
            statusText = Html.fromHtml(status, Html.FROM_HTML_MODE_COMPACT);

        }

        Debug.v(statusText);

        return statusText;
    }

    /**
     * Intervals under one minute, including times in the future (negative intervals), show "just
     * now". Older times use the platform's abbreviated relative form.
     */
    public static String getTimeRelativeToNow(Context context, long time) {
        long now = System.currentTimeMillis();
        String text;
        long timeInterval = now - time;
        if (timeInterval < DateUtils.MINUTE_IN_MILLIS) {
            text = context.getResources().getString(R.string.just_now);
        } else {
            int timeFlag = DateUtils.FORMAT_ABBREV_RELATIVE;
            text = (String) DateUtils.getRelativeTimeSpanString(time, now, timeFlag);
        }
        return text;
    }

    /**
     * Stops counting as soon as a second correct answer is found. Zero or one correct answer
     * returns false.
     */
    public static boolean hasMultipleCorrectAnswers(@NonNull FlashcardAsset flashcardAsset) {
        Debug.v();

        int count = 0;

        ArrayList<AnswerAsset> answers = flashcardAsset.getAnswers();
        for (AnswerAsset answer : answers) {
            if (answer.getCorrect()) {
                count++;

                if (count > 1) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void hideKeyboard(@NonNull Context context, @Nullable View focusedView) {
        Debug.v();
        // Without an explicit view, it falls back to the Activity's current focus. If nothing is
        // focused, it does nothing.
        if (focusedView == null && context instanceof Activity) {
            focusedView = ((Activity) context).getCurrentFocus();
        }

        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }

    public static boolean isAdminLoginDeeplinkUri(@Nullable Uri data) {
        boolean isAdminLogin = false;
        // Recognised only when the URI already passes isDeeplinkUri and its last path segment is
        // exactly "login".
        if (isDeeplinkUri(data) && "login".equals(data.getLastPathSegment())) {
            isAdminLogin = true;
            Debug.v("Admin login deeplink");
        }
        return isAdminLogin;
    }

    /**
     * Grades the flashcard from its answers' selection flags or its saved state, depending on
     * question type. A card with no answers is incorrect. Unlisted types, including "Highlight",
     * fall through to the default exact-selection rule.
     */
    public static boolean isAnsweredCorrectly(@NonNull Context context, @NonNull FlashcardAsset flashcard) {
        Debug.v();

        // Default to incorrect.
        boolean isAnsweredCorrectly = false;

        ArrayList<AnswerAsset> answers = flashcard.getAnswers();
        if (answers.isEmpty()) {
            return isAnsweredCorrectly;
        }

        switch(flashcard.getQuestionType()) {
            case "Fractional Numeric Entry":
            case "Numeric Entry":
                isAnsweredCorrectly = false;
                AnswerAsset answer = answers.get(0);
                if (answer != null) {
                    // Only the first answer carries the expected numeric value. The user's entry
                    // comes from the saved state, or a blank entry when there is none.
                    AnswerNumericEntry answerNumericEntry = answer.getAnswerAsNumericEntry();
                    AnswerNumericEntry userAnswer = new AnswerNumericEntry();
                    if (flashcard.getFlashcardState() != null) {
                        userAnswer = flashcard.getFlashcardState().getRawAnswerDataAsNumericEntry();
                    }

                    if ("Numeric Entry".equals(flashcard.getQuestionType())) {
                        // Equality within 1e-6 absorbs floating-point error, so "0.1" and
                        // "0.10000001" both count as matching 0.1.
                        if (answerNumericEntry.hasValidNumericEntryData() && userAnswer.hasValidNumericEntryData() && Math.abs(Double.parseDouble(answerNumericEntry.getNumeric()) - Double.parseDouble(userAnswer.getNumeric())) < 0.000001) {
                            isAnsweredCorrectly = true;
                        }
                    } else {
                        // Fractions are compared by their decimal value, so an expected 1/2
                        // accepts 2/4, since both are 0.5.
                        if (answerNumericEntry.hasValidFractionalEntryData() && userAnswer.hasValidFractionalEntryData() && Math.abs(Double.parseDouble(answerNumericEntry.getNumerator()) / Double.parseDouble(answerNumericEntry.getDenominator()) - Double.parseDouble(userAnswer.getNumerator()) / Double.parseDouble(userAnswer.getDenominator())) < 0.000001) {
                            isAnsweredCorrectly = true;
                        }
                    }
                }

                break;

            case "Hotspot":
                FlashcardState state = flashcard.getFlashcardState();
                if (state != null) {
                    // Hotspot grading is delegated to the saved hotspot entry, checked against the
                    // hotspot loaded for this card's id.
                    isAnsweredCorrectly = state.getRawAnswerDataAsHotspotEntry().isAnsweredCorrectly(AssetHelper.loadHotspot(context.getContentResolver(), flashcard.getId()));
                } else {
                    isAnsweredCorrectly = false;
                }

                break;

            case "Ordered Response":
                // Checks the answers list in its current order. Each answer's correct order must
                // be strictly greater than the one before: 1, 2, 3 passes, while 1, 3, 2 fails at
                // 2. Equal values also fail.
                int lastOrder = -1;
                for (AnswerAsset currentAnswer : answers) {
                    int currentOrder = currentAnswer.getCorrectOrder();
                    if (lastOrder < currentOrder) {
                        lastOrder = currentOrder;
                    } else {
                        return false;
                    }
                }

                isAnsweredCorrectly = true;
                break;

            case "Matrix Grid":
                isAnsweredCorrectly = isMatrixGridAnsweredCorrectly(answers);
                break;

            case "Blank Text Completion":
            case "Cloze / Dropdown":
            case "Drag and Drop":
            case "Multiple Choice":
            case "SATA":
            case "Single Correct SATA":
            case "Bowtie":
            // Exact set match. Example: correct {A, C} with selection {A} fails at C, and
            // selection {A, B, C} fails at B.
            default:
                boolean answeredTogether = true;
                for (AnswerAsset currentAnswer : answers) {
                    // Every correct answer must be selected and no incorrect answer may be selected.
                    if (currentAnswer.getCorrect() && !currentAnswer.isSelected() || !currentAnswer.getCorrect() && currentAnswer.isSelected()) {
                        answeredTogether = false;
                        break;
                    }
                }
                isAnsweredCorrectly = answeredTogether;
                break;
        }

        return isAnsweredCorrectly;
    }

    /**
     * True as soon as any network reports NET_CAPABILITY_INTERNET and, when wifiOnly is set, the
     * Wi-Fi transport too. NET_CAPABILITY_VALIDATED is not checked, so a network that has not
     * passed validation still counts.
     */
    private static boolean isConnected(@NonNull Context context, boolean wifiOnly) {
        Debug.v();
        boolean isConnected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null) {
                    if (!isConnected) {
                        isConnected = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && (!wifiOnly || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
                    }

                    // Stops at the first qualifying network; networks without capabilities are
                    // skipped.
                    if (isConnected) {
                        break;
                    }
                }
            }
        }

        Debug.v("mustUseWifi: %b, isConnected: %b", wifiOnly, isConnected);
        return isConnected;
    }

    public static boolean isDeeplinkUri(@Nullable Uri uri) {
        Debug.v("uri: %s", uri);

        boolean isDeeplink = false;

        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            String query = uri.getQuery();

            Debug.v("scheme: %s", scheme);
            Debug.v("host: %s", host);
            Debug.v("path: %s", path);
            Debug.v("query: %s", query);

            // Requires https, the exact link host, and one of two path prefixes: the app
            // identifier or the numeric app id. Both prefixes end in "/", so a bare
            // ".../deeplinks/<id>" with nothing after it is rejected.
            if (scheme != null && host != null && path != null) {
                isDeeplink = (scheme.equals("https") &&
                    host.equals("links.studyhub.example") &&
                    // Path using the app identifier
                    (path.startsWith("/deeplinks/com.qualadex.dearbornstatespecific/") ||
                        // Path using the numeric app id
                        path.startsWith("/deeplinks/965029986/"))
                );
            }
        }

        Debug.v("isDeeplink: %b", isDeeplink);

        return isDeeplink;
    }

    /**
     * The active user must load and must not be banned. Then either the discussion_enabled product
     * var or the ApptimizeHelper check is enough to turn discussions on.
     */
    public static boolean isDiscussionEnabled(@NonNull Context context) {
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        boolean notBanned = (userAsset != null && !userAsset.isBannedFromDiscussions());
        boolean isDiscussionEnabled = AssetHelper.loadProductVar(context, context.getString(R.string.discussion_enabled), false);
        // Apptimize can also enable the discussions
        boolean showDiscussionApptimize = ApptimizeHelper.showDiscussions(context);
        return (notBanned && (isDiscussionEnabled || showDiscussionApptimize));
    }

    /**
     * Every answer's grid row must match exactly. An empty list gives 0 == 0 and counts as
     * correct.
     */
    public static boolean isMatrixGridAnsweredCorrectly(@NonNull ArrayList<AnswerAsset> answers) {
        int numberCorrectSelections = 0;
        for (AnswerAsset answer : answers) {
            if (isSingleMatrixGridAnswerCorrect(answer)) {
                numberCorrectSelections++;
            }
        }

        boolean isAnsweredCorrectly = (numberCorrectSelections == answers.size());
        return isAnsweredCorrectly;
    }

    public static boolean isNetworkAvailable(@NonNull Context context) {
        Debug.v();

        return isConnected(context, false);
    }

    /**
     * Matches a plain dashboard by resource id, and a dashboard group when any inner dashboard
     * matches, found by recursion. Ids of 0 or below never match, and other destinations return
     * false.
     */
    public static boolean isPreferredDashboard(@NonNull NavigationItemAsset navigationItem, int dashboardId) {
        Debug.v("preferredDashboardId: %d, navigationItemAsset: %s", dashboardId, navigationItem);

        boolean isPreferredDashboard = false;

        if (dashboardId > 0) {
            switch (navigationItem.getNavigationDestination()) {
                case "dashboard":
                    int navItemId = navigationItem.getResourceId();
                    if (dashboardId == navItemId) {
                        isPreferredDashboard = true;
                    }
                    break;

                case "dashboard_group":
                    Bundle extraBundle = navigationItem.getExtraBundle();
                    ArrayList<NavigationItemAsset> innerDashboards = extraBundle.getParcelableArrayList("bundle_extra_inner_dashboards");

                    for (NavigationItemAsset innerDashboard : innerDashboards) {
                        if (isPreferredDashboard(innerDashboard, dashboardId)) {
                            isPreferredDashboard = true;
                            break;
                        }
                    }
                    break;
            }
        }

        return isPreferredDashboard;
    }

    /**
     * List equality compares element by element. A null correct list gives false, and so does a
     * null selection when the correct list is non-null.
     */
    public static boolean isSingleMatrixGridAnswerCorrect(@NonNull AnswerAsset answer) {
        ArrayList<Boolean> correct = answer.getMatrixGridCorrect();
        ArrayList<Boolean> selected = answer.getMatrixGridSelected();
        boolean isCorrect = (correct != null && correct.equals(selected));
        return isCorrect;
    }

    public static boolean isWifiConnected(@NonNull Context context) {
        return isConnected(context, true);
    }

    /**
     * Concatenates the arrays in argument order and keeps duplicates. No arguments give an empty
     * array.
     */
    public static String[] mergeStringArrays(String[]... args) {
        List<String> list = new ArrayList<>();

        for (String[] array : args) {
            list.addAll(Arrays.asList(array));
        }

        return list.toArray(new String[0]);
    }

    /**
     * Dispatches on the runtime type. Types other than flashcard, topic and attachment are ignored
     * without any error.
     */
    public static void openAssetAssociation(@NonNull Context context, @NonNull AssetAssociable assetAssociable) {
        Debug.v();

        // Open Flashcard Asset
        if (assetAssociable instanceof FlashcardAsset) {
            openFlashcardAsset(context, (FlashcardAsset) assetAssociable);

            // Open Topic
        } else if (assetAssociable instanceof TopicAsset) {
            openTopicAsset(context, (TopicAsset) assetAssociable);

        } else if (assetAssociable instanceof AttachmentAsset) {
            openAttachment(context, (AttachmentAsset)assetAssociable);
        }
    }

    public static void openAttachment(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset) {
        Debug.v();

        String mediaType = attachmentAsset.getContentContentType();
        // Images open in a dialog only when an enclosing FragmentActivity exists, and are
        // otherwise dropped. Other media types go to MediaHelper.
        if (MediaHelper.isMediaTypeImage(mediaType)) {
            Activity activity = Utils.getActivity(context);
            if (activity instanceof FragmentActivity) {
                ImagesDialogFragment imagesDialogFragment = ImagesDialogFragment.newInstance(attachmentAsset);
                imagesDialogFragment.show((FragmentActivity)activity);
            }
        } else {
            MediaHelper.startMediaAttachments(context, attachmentAsset, null);
        }
    }

    /**
     * Opens a dashboard card's asset according to its type string. The asset's runtime class must
     * match that type, or the card is ignored. The LearningModule and Grouping paths cast the
     * context to Activity directly, so the context passed in must be the Activity itself, not a
     * wrapper.
     */
    public static void openCardAsset(@NonNull Context context, @Nullable CardAsset cardAsset) {
        Debug.v("cardAsset: %s", cardAsset);

        if (cardAsset != null && cardAsset.getAssetType() != null && cardAsset.getAsset() != null) {
            switch (cardAsset.getAssetType()) {
                case "Deck":
                    if (cardAsset.getAsset() instanceof DeckAsset) {
                        openDeckAsset(context, (DeckAsset) cardAsset.getAsset());
                    }
                    break;

                case "LearningModule":
                    if (cardAsset.getAsset() instanceof LearningModuleAsset) {
                        LearningModuleAsset learningModuleAsset = (LearningModuleAsset) cardAsset.getAsset();
                        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setResourceId(learningModuleAsset.getId());
                        navigationItemAsset.setNavigationDestination("learning_module");
                        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
                    }
                    break;

                case "Topic":
                    if (cardAsset.getAsset() instanceof AssetAssociable) {
                        AssetAssociable assetAssociable = (AssetAssociable) cardAsset.getAsset();
                        Utils.openAssetAssociation(context, assetAssociable);
                    }
                    break;

                case "Grouping":
                    if (cardAsset.getAsset() instanceof GroupingAsset) {
                        GroupingAsset groupingAsset = (GroupingAsset) cardAsset.getAsset();
                        // Use the card title as the grouping name.
                        groupingAsset.setName(cardAsset.getTitle());
                        Utils.openGrouping(context, groupingAsset);
                    }
                    break;

                case "Attachment":
                    if (cardAsset.getAsset() instanceof AttachmentAsset) {
                        AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();
                        MediaHelper.startMediaAttachments(context, attachmentAsset, null);
                    }
                    break;

            }
        }
    }

    public static void openDeckAsset(@NonNull Context context, @NonNull DeckAsset deckAsset) {
        Debug.v();

        // Wraps the single deck in a one-element list; index 0 tells the description activity to
        // show that deck.
        ArrayList<AssetDescription> assets = new ArrayList<AssetDescription>() {{
                add(deckAsset);
            }};

        FragmentFactory.startAssetDescriptionActivity(context, assets, 0);
    }

    public static void openFlashcardAsset(@NonNull Context context, @NonNull FlashcardAsset flashcard) {
        Debug.v();

        String navigationDestination;

        // Check to see if the flashcard is a term or not
        if ("Flipcard".equals(flashcard.getQuestionType())) {
            // Term.
            navigationDestination = "term";
        } else {
            // Question Flashcard.
            navigationDestination = "flashcard";
        }

        // Set up a NavigationItemAsset with the destination and ID.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(navigationDestination);
        navigationItemAsset.setResourceId(flashcard.getId());

        Activity activity = Utils.getActivity(context);
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    public static void openGrouping(@NonNull Context context, @Nullable GroupingAsset groupingAsset) {
        Debug.v("groupingAsset: %s", groupingAsset);

        if (groupingAsset != null && groupingAsset.getGroupingType() != null) {
            // "Case Study" and any unknown type open the interactive case study. A null grouping
            // type opens nothing.
            switch (groupingAsset.getGroupingType()) {
                case "Case Study":
                default:

                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("interactive_case_study");
                    navigationItemAsset.setResourceId(groupingAsset.getId());
                    FragmentFactory.setFragment((Activity) context, navigationItemAsset);

                    break;

                // Quiz groupings go through QuizUtils, which gets a hidden navigation item. The
                // asset must be a QuizGroupingAsset, or the cast throws.
                case "Quiz":
                    // Hidden grouping navigation item
                    NavigationItemAsset internalQuizGroupingNavigationItem = new NavigationItemAsset();
                    internalQuizGroupingNavigationItem.setName(groupingAsset.getName());
                    internalQuizGroupingNavigationItem.setNavigationDestination("internal_quiz_grouping");
                    internalQuizGroupingNavigationItem.setResourceId(groupingAsset.getId());
                    QuizUtils.checkForGroupingQuizStart(context, internalQuizGroupingNavigationItem, (QuizGroupingAsset) groupingAsset);
                    break;
            }
        }
    }

    public static void openImageUrlInFullscreen(Context context, String url) {
        Debug.v("url: %s", url);

        if (context != null) {
            // Every URL field is set to the same URL so the image dialog finds it whichever field
            // it reads.
            AttachmentAsset attachmentAsset = new AttachmentAsset();
            attachmentAsset.setUrl(url);
            attachmentAsset.setSmallContentUrl(url);
            attachmentAsset.setLargeContentUrl(url);
            attachmentAsset.setSmallPreservedRatioUrl(url);
            attachmentAsset.setDisplayAttachmentUrl(url);

            Activity activity = Utils.getActivity(context);
            if (activity instanceof FragmentActivity) {
                ImagesDialogFragment imagesDialogFragment = ImagesDialogFragment.newInstance(attachmentAsset);
                imagesDialogFragment.show((FragmentActivity)activity);
            }
        }
    }

    /**
     * The context must be an Activity. Navigation happens first, then the selection is tracked
     * with widget type "search".
     */
    public static void openSearchViaWidget(@NonNull Context context) {
        // Navigate to the search
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("search");
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);

        // Analytics
        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_widget_type), "search");
        Analytics analytics = Analytics.getInstance();
        analytics.trackEvent(R.string.event_selected_nav_item, properties);
    }

    public static void openTopicAsset(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        Debug.v();

        // Set up a NavigationItemAsset with the destination and ID.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setResourceId(topicAsset.getId());

        // Topic Type is Case Study - add it to Bundle Extras.
        if ("Case Study".equals(topicAsset.getTopicType())) {
            navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", topicAsset);
        }
        
        Activity activity = Utils.getActivity(context);
        if (activity != null) {
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    public static void openUrlInCustomTabs(Context context, String url, String from) {
        Debug.v("url: %s", url);

        // The hyperlink event is tracked before launch, so it is recorded even when launching
        // fails. A missing browser, for example, throws and is logged.
        if (context != null && !TextUtils.isEmpty(url)) {
            // Send event with custom dimensions for Analytics
            HashMap<String, String> properties = new HashMap<>();
            properties.put(context.getString(R.string.property_source), from);
            properties.put(context.getString(R.string.property_link_destination), url);
            Analytics analytics = Analytics.getInstance();
            analytics.trackEvent(R.string.event_clicked_hyperlink, properties);

            try {
                // Open the url in custom tabs
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.primary));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(context, Uri.parse(url));
            } catch (Exception e) {
                Debug.e(e);
            }
        }
    }

    @Nullable
    public static Calendar parseISO8601StringAsCalendar(@NonNull String date) {
        Calendar cal = null;

        try {
            // Tries the date-time pattern first and then the date-only one. DateUtils.parseDate is
            // lenient, so out-of-range fields roll over instead of failing. Text matching neither
            // pattern gives null.
            Date d = org.apache.commons.lang3.time.DateUtils.parseDate(date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
            cal = org.apache.commons.lang3.time.DateUtils.toCalendar(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cal;
    }

    // Substitutes {key} placeholders in the text with the given values.
    public static String processTextSubstitutions(@Nullable String text, @NonNull Map<String, String> substitutions) {
        Debug.v();

        if (text == null) {
            return text;
        }

        // Placeholders are "{key}". An optional default follows "|": "{name|friend}" gives
        // "friend" when name has no value. A '$' just before "{" escapes it, so "${name}" prints
        // "{name}". Unknown keys without a default are left as they are.
        StringSubstitutor substitutor = new StringSubstitutor(substitutions, "{", "}", '$', "|");
        return substitutor.replace(text);
    }

    // Randomize flashcards, keeping groups together.
    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Context context, @NonNull ArrayList<FlashcardAsset> flashcards) {
        return randomizeFlashcards(context, flashcards, 0);
    }

    /**
     * Shuffles the flashcards while keeping cards of one grouping adjacent and in association
     * order. The input list is copied, but the cards are shared, so the grouping id and order set
     * below change the caller's objects. A count of 0 or less means no limit.
     */
    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Context context, @NonNull ArrayList<FlashcardAsset> flashcards, final int count) {
        Debug.v("limit: %d", count);

        // List that will be returned
        ArrayList<FlashcardAsset> result = new ArrayList<>();

        // Grouping asset associations to use for ordering and group assignment
        HashMap<Integer, AssetAssociation> assetAssociationMap = AssetHelper.loadAssetAssociationsForFlashcardGroupings(context);

        // Duplicate set of flashcards to be randomized
        ArrayList<FlashcardAsset> workingFlashcards = new ArrayList<>(flashcards);

        // Sparse map of arraylists to:
        // 1) Group flashcards (Positive groupingId)
        // 2) Group flashcards without a group together (Negative loop index)
        SparseArray<ArrayList<FlashcardAsset>> groupedFlashcards = new SparseArray<>();

        Random random = new Random();

        // First, group the flashcards randomly and set order (groupingId, randomly)
        int totalCount = workingFlashcards.size();
        // Draws cards from the working copy without replacement: each step removes a random one of
        // the i cards left, giving a uniform shuffle.
        for (int i = totalCount; i > 0; i--) {
            // Get a random index
            int randomIndex = random.nextInt(i);
            // Get the corresponding flashcard at that index and remove it from the list.
            FlashcardAsset flashcard = workingFlashcards.remove(randomIndex);

            int groupingId;
            // Cards with an association get their grouping id and position from it. Cards without
            // one keep whatever grouping id they already had.
            if (assetAssociationMap.size() > 0) {
                AssetAssociation assetAssociation = assetAssociationMap.get(flashcard.getId());
                if (assetAssociation != null) {
                    // Set the asset association for ordering later
                    flashcard.setGroupingId(assetAssociation.getAssetAId());
                    flashcard.setAssetAssociationOrder(assetAssociation.getOrder());
                }
            }

            // Find the ArrayList that the flashcard will be in.
            groupingId = flashcard.getGroupingId();
            // Ungrouped cards get key -i, where i runs from the total count down to 1. The key is
            // unique per card, never 0, and cannot collide with a positive grouping id, so each
            // such card forms a group of one.
            if (groupingId == 0) {
                // If there is no groupingId, use negative index to guarantee uniqueness against
                // all positive groupingIds.
                groupingId = -i;
            }

            // Add the flashcard to the group
            ArrayList<FlashcardAsset> group = groupedFlashcards.get(groupingId);
            if (group == null) {
                group = new ArrayList<>();
            }
            group.add(flashcard);
            groupedFlashcards.put(groupingId, group);
        }

        // Now, take the groups and pull them into a randomized order into the specified or existing ArrayList.
        int groupCount = groupedFlashcards.size();
        // SparseArray keeps keys sorted, so a random index picks a random group. Removing it
        // afterwards shrinks the range for the next draw.
        for (int i = groupCount; i > 0; i--) {
            // Get a random index
            int randomIndex = random.nextInt(i);

            // Get the groupingId
            int groupingId = groupedFlashcards.keyAt(randomIndex);

            // Get the corresponding group at that index and remove it from the group.
            ArrayList<FlashcardAsset> group = groupedFlashcards.get(groupingId);

            // Order grouped flashcards by grouping and association order
            if (groupingId > 0) {
                // Within one group every card shares the key's grouping id, so the association
                // order, ascending, decides the sequence.
                group.sort((o1, o2) -> {
                    int orderComparison = Integer.compare(o2.getGroupingId(), o1.getGroupingId());
                    if (orderComparison == 0) {
                        orderComparison = Integer.compare(o1.getAssetAssociationOrder(), o2.getAssetAssociationOrder());
                    }
                    return orderComparison;
                });
            }

            // Add the flashcard to the new array
            result.addAll(group);

            // Remove the group from the group list
            groupedFlashcards.remove(groupingId);
        }

        // Limit the number of flashcards if a count is specified.
        int count2 = result.size();
        // The limit applies after grouping, so it can cut a group in the middle. Example: 50 cards
        // with count 20 keeps the first 20.
        if (count > 0 && count2 > count) {
            result = new ArrayList<>(result.subList(0, count));
        }

        return result;
    }

    /**
     * Starts the in-app review asynchronously, and the flow is launched only if the request
     * succeeds. The rate-this-app event is tracked right away, whatever the outcome.
     */
    public static void requestAppRating(@NonNull Activity activity) {
        Debug.v();

        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            boolean success = task.isSuccessful();
            Debug.v("successful: %b", success);
            if (success) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished, continue regardless of the result.
                    Debug.v("completed");
                });
            } else {
                // There was some problem, continue regardless of the result.
                Debug.v("review error: %s", task.getException());
            }
        });

        // Analytics for app review
        Analytics analytics = Analytics.getInstance();
        analytics.trackEvent(R.string.event_tapped_on_rate_this_app);
    }

    public static void restoreAnswerSelectionFromState(@NonNull FlashcardAsset flashcard) {
        Debug.v();
        // Get the Flashcard's state.
        FlashcardState state = flashcard.getFlashcardState();
        if (state != null && flashcard.getQuestionType() != null) {
            // Only sets flags to selected and never clears them. Answers already marked selected
            // before the call stay selected even if their id is not in the saved state.
            switch(flashcard.getQuestionType()) {
                case "Drag and Drop":
                case "Multiple Choice":
                case "SATA":
                case "Blank Text Completion":
                case "Single Correct SATA":
                case "Highlight":
                case "Bowtie":
                case "Cloze / Dropdown":
                    // For DragAndDrop, MultipleChoice, SATA, BlankTextCompletion, SingleCorrectSATA, Highlight, Bowtie, and Cloze dropdown,
                    // the flashcard's state has an array of selected answer IDs
                    ArrayList<AnswerAsset> answers = flashcard.getAnswers();
                    for (AnswerAsset answer : answers) {
                        // Loop through the selected IDs and see if the ID matches that of this
                        // answer.
                        for (int id : state.getAnswerIds()) {
                            if (answer.getId() == id) {
                                // Set the answer to be selected and stop looking
                                answer.setSelected(true);
                                break;
                            }
                        }
                    }

                    break;
                case "Matrix Grid":
                    // For Matrix Grid, the flashcard's state has an array of AnswerMatrixGridSelections
                    MatrixGridEntry entry = state.getRawAnswerDataAsMatrixGridEntry();
                    ArrayList<AnswerAsset> gridAnswers = flashcard.getAnswers();
                    // Restores grid rows only when the saved entry has as many selections as there
                    // are answers. Then each row is matched to its answer by id and replaced only
                    // when the two lists have the same length.
                    if (gridAnswers.size() == entry.matrix_grid_selections.size()) {
                        for (AnswerAsset answer : gridAnswers) {
                            // Loop through the selected IDs and see if the ID matches that of this
                            // answer.
                            for (MatrixGridEntry.Selection selection : entry.matrix_grid_selections) {
                                if (answer.getId() == selection.answer_id) {
                                    // Only replace when both values exist and are the same size.
                                    ArrayList<Boolean> answerGridSelected = answer.getMatrixGridSelected();
                                    if (answerGridSelected != null &&
                                        selection.selections != null &&
                                        answerGridSelected.size() == selection.selections.size()) {
                                        answer.setMatrixGridSelected(selection.selections);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // Resume with the first answer expanded again
                    gridAnswers.get(0).setExpanded(true);
                    break;
            }
        }
    }

    /**
     * Uses lossless PNG when the bitmap has alpha, so transparency is kept, and JPEG at quality 90
     * otherwise. Returns false only when the file cannot be opened; the stream is closed in every
     * case.
     */
    public static boolean saveImage(@NonNull Bitmap bitmap, @NonNull String imagePath) {
        FileOutputStream outStream = null;
        boolean result = true;
        try {
            outStream = new FileOutputStream(imagePath);
            boolean hasAlpha = bitmap.hasAlpha();
            Debug.v("Bitmap has alpha: %b", hasAlpha);
            if (hasAlpha) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            }
            Debug.v("Image Saved to %s", imagePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Debug.e("Image Could not save Image "+imagePath);
            result = false;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static boolean saveScreenshot(@NonNull Activity activity, @NonNull String imagePath) {
        Debug.v();
        boolean result = false;

        // The root view's drawing cache provides a bitmap of the whole window. Because the view
        // owns that bitmap, it is written out before the cache is turned off again.
        View v = activity.getWindow().getDecorView().getRootView();
        if (v != null) {
            v.setDrawingCacheEnabled(true);
            Bitmap b = v.getDrawingCache();
            if (b != null) {
                result = saveImage(b, imagePath);
            }
            v.setDrawingCacheEnabled(false);
        }

        return result;
    }

    /**
     * Shows HTML in a TextView and, when the last allowed line is cut off, replaces the tail with
     * a styled "more" suffix. The TextView must have a maxLines limit and an ellipsize mode for
     * the check to apply.
     */
    public static void setEllipsizedText(@NonNull final TextView textView, @NonNull String html, @ColorRes final int ellipsisTextColor, @DimenRes final int ellipsisTextSize) {
        // Strip out <p> tags - these won't be visible in a single line anyways.
        html = html.replaceAll("</?p>", "");

        // Parse the HTML description
        final Spanned fullText = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);

        // Set the full text.
        textView.setText(fullText);

        // Use a OnPreDrawListener to determine if the text has an ellipsis and append an
        // "ellipsis +" string to the end that takes the user to the full text.
        textView.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes it run only once, on the first draw after
                    // layout, when getLayout is ready.
                    textView.getViewTreeObserver()
                        .removeOnPreDrawListener(this);

                    Context context = textView.getContext();
                    Layout layout = textView.getLayout();

                    // Check if ellipsized.
                    int maxLineIndex = textView.getMaxLines() - 1;
                    if (layout != null && layout.getEllipsisCount(maxLineIndex) > 0) {
                        int lineStart = layout.getLineStart(maxLineIndex);
                        int lineEllipsisOffset = layout.getEllipsisStart(maxLineIndex);
                        // Character offset in the full text where the ellipsis begins on the last
                        // allowed line.
                        int ellipsisIndex = lineStart + lineEllipsisOffset;

                        String more = context.getString(R.string.more);
                        String ellipsize = context.getString(R.string.ellipsis_x, more);
                        // Makes room for the suffix. Example: an ellipsis at character 120 with an
                        // 8-character suffix keeps the first 112 characters, and Math.max keeps
                        // the end at or above 0.
                        CharSequence front = fullText.subSequence(0, Math.max(0, ellipsisIndex - ellipsize.length()));

                        // Create the string with the styled "More" text
                        CharSequence strWithEllipsize = front + ellipsize;
                        SpannableString ss = new SpannableString(strWithEllipsize);

                        // Update span positions
                        int len = ss.length();
                        // The spans cover the last more.length() characters, which assumes the
                        // ellipsis_x string ends with its argument.
                        int start = len - more.length();
                        // Color Span
                        if (ellipsisTextColor != 0) {
                            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, ellipsisTextColor));
                            ss.setSpan(span, start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Size Span
                        if (ellipsisTextSize != 0) {
                            int dimensionPixelSize = context.getResources().getDimensionPixelSize(ellipsisTextSize);
                            AbsoluteSizeSpan span = new AbsoluteSizeSpan(dimensionPixelSize);
                            ss.setSpan(span, start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // Set the text with an ellipsis plus "More" at the end.
                        textView.setText(ss);
                    }
                    // Returning false skips this frame, and the next traversal draws the text as
                    // it stands, including any replacement set above.
                    return false;
                }
            });
    }

    // Set resource drawable on an ImageView from a resource name string.
    public static boolean setResourceDrawableFromString(@NonNull Context context, @NonNull ImageView imageView, @NonNull String resourceString) {
        // Returns false when no drawable has that name, leaving the ImageView unchanged.
        int resourceId = Utils.getResourceDrawableFromString(context, resourceString);
        Debug.v("ResourceId: %s", resourceId);

        if (resourceId != 0) {
            imageView.setImageResource(resourceId);
            return true;
        }

        return false;
    }

    public static void showKeyboard(@NonNull Context context, @NonNull View focusedView) {
        Debug.v();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard as an implicit request, not a forced one. The
            // view passed in is expected to hold focus.
            imm.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Splits the list into consecutive chunks of at most maxValuesPerChunk, which must be greater
     * than zero. Example: 150 items with 70 per chunk gives sizes 70, 70 and 10. The chunks are
     * subList views of the original, so changing its size invalidates them.
     */
    public static <T> ArrayList<List<T>> split(List<T> list, int maxValuesPerChunk) {
        ArrayList<List<T>> listChunks = new ArrayList<>();

        for (int i = 0; i < list.size(); i += maxValuesPerChunk) {
            int next = Math.min(list.size(), i + maxValuesPerChunk);
            listChunks.add(list.subList(i, next));
        }

        return listChunks;
    }

    /**
     * Strips leading and trailing characters for which Character.isWhitespace holds. subSequence
     * keeps spans on Spanned input. Example: "  hi \n" gives "hi".
     */
    public static CharSequence trim(CharSequence text) {
        if (text == null || text.length() == 0) {
            return "";
        }

        int length = text.length();
        int start = 0;
        int end = length - 1;
        while (start < length && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > 0 && Character.isWhitespace(text.charAt(end))) {
            end--;
        }

        // Text that is all whitespace leaves end below start and gives "". Example: " " ends with
        // start 1 and end 0.
        if (end >= start) {
            text = text.subSequence(start, end + 1);
        } else {
            text = "";
        }

        return text;
    }

    /**
     * Convenience overload that downloads the image when no cached copy is found.
     */
    public static void verifyImageDownloaded(@NonNull Context context, @Nullable String imageUrl) {
        Debug.v(imageUrl);
        verifyImageDownloaded(context, imageUrl, true);
    }

    @ColorInt
    public static int getNavigationItemColor(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @ColorRes int defaultColorResId) {
        // Use the navigationItem's color, if it exists, else use the default color.
        String color = navigationItemAsset.getThemeColorKey();
        if (!TextUtils.isEmpty(color)) {
            int colorResId = Utils.getResourceColorFromString(context, color);
            if (colorResId != 0) {
                defaultColorResId = colorResId;
            }
        }

        return ContextCompat.getColor(context, defaultColorResId);
    }

    public static void verifyImageDownloaded(@NonNull Context context, @Nullable String imageUrl, boolean shouldDownload) {
        Debug.v(imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            // Looks for the cache path without the file scheme. When the image is missing and
            // downloading is allowed, it downloads synchronously on the calling thread, so callers
            // must be off the main thread in that case.
            boolean exists = (getImagePathIfExists(context, imageUrl, false) != null);
            Debug.v("Image verification (exists: %b, url:%s)", exists, imageUrl);

            // not exist, download it
            if (!exists && shouldDownload) {
                downloadImage(context, imageUrl);
            }
        }
    }

    @StringRes
    public static int getBowtieColumnHeaderStringRes(@IntRange(from = 1, to = 3) int column) {
        // Get header for Column: 1 = Action to take, 2 = Potential Conditions, 3 = Parameters to Monitor
        if (column == 1) {
            return R.string.action_to_take;
        } else if (column == 2) {
            return R.string.potential_conditions;
        } else {
            return R.string.parameters_to_monitor;
        }
    }

    @StringRes
    public static int getBowtieColumnPlaceHolderStringRes(@IntRange(from = 1, to = 3) int column) {
        // Get placeholder for Column: 1 = Action to take, 2 = Conditions most likely experiencing, 3 = Parameters to Monitor
        if (column == 1) {
            return R.string.action_to_take;
        } else if (column == 2) {
            return R.string.conditions_most_likely_experiencing;
        } else {
            return R.string.parameters_to_monitor;
        }
    }

    /**
     * Prepares a support email. The constructor fills in recipient, subject, body with app and
     * device info, and a screenshot. The setters can override those parts, and startIntent shows
     * the chooser. The screenshot is taken when the builder is created, so create it while the
     * screen to capture is showing.
     */
    public static class SupportEmailIntentBuilder {

        Activity mActivity;
        Intent mSupportEmailIntent;

        public SupportEmailIntentBuilder(@NonNull Activity activity) {
            mActivity = activity;
            // ACTION_SENDTO with a "mailto:" URI limits the handlers to email apps, while the
            // recipient goes in EXTRA_EMAIL.
            mSupportEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

            mSupportEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{App.getInstance(activity).getProductEmail()});
            setSubject(activity.getString(R.string.app_feedback, App.getInstance(mActivity).getProductName()));
            setBody(activity.getString(R.string.email_intro, getAppAndDeviceInfo(activity)));
            attachScreenshot();
        }

        /**
         * Saves the window to "screenshot" in the cache directory and refers to it through the
         * cache content URI. When saving fails, EXTRA_STREAM is set to null and no attachment is
         * sent.
         */
        private void attachScreenshot() {
            // Saved to cacheDir.
            File cacheDir = mActivity.getCacheDir();
            boolean screenshotSaved = false;
            if (cacheDir != null) {
                screenshotSaved = Utils.saveScreenshot(mActivity, cacheDir.getPath() + "/screenshot");
            }

            Uri uri = null;
            if (screenshotSaved) {
                // Create URI for screenshot, used to attach to the email.
                uri = Uri.parse("content://com.qualadex.dearbornstatespecific.cache" + File.separator + "/screenshot");
            }

            // Attach the Screenshot image Uri to the email intent.
            mSupportEmailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        /**
         * The body HTML is converted to a Spanned so email apps receive styled text instead of raw
         * tags.
         */
        public SupportEmailIntentBuilder setBody(@NonNull String body) {
            mSupportEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
            return this;
        }

        public SupportEmailIntentBuilder setSubject(@NonNull String subject) {
            mSupportEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        /**
         * Replaces the "mailto:" data set in the constructor.
         */
        public SupportEmailIntentBuilder setUri(@NonNull Uri uri) {
            mSupportEmailIntent.setData(uri);
            return this;
        }

        public void startIntent() {
            // A chooser with a null title lets the user pick the email app each time.
            mActivity.startActivity(Intent.createChooser(mSupportEmailIntent, null));
        }

    }
}
