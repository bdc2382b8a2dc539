/*
 * Tests a premium topic screen in two ways. content and find search the page on show, depth first,
 * for the view that holds a topic's text. highlight stands in for the selection toolbar so that it
 * can run the view's own Highlight action. The first test bookmarks, highlights and annotates a
 * text topic, checks the stored rows, then reopens the topic to see all three again. The second
 * seeds a highlight on the server before sign-in, checks the HTML page the web topic loads, plays
 * the part of the page's script for a new highlight, and checks local rows and server records
 * after a sync.
 */
package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.rows;
import static com.qualadex.android.jobs.StudyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.qualadex.android.R;
import com.qualadex.android.host.Host;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.ui.ContentWebView;
import com.qualadex.android.ui.HighlightableTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** A topic opened from the Topics tile; a bookmark, a highlight and a note made on it are kept and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class TopicJobTest {

    /**
     * The body text of the Cardiac anatomy topic. content matches on containing it, so if that
     * text changes, content returns null.
     */
    private static final String CONTENT = "The heart has four chambers. The left ventricle pumps blood to the body.";

    /**
     * Searches only the page on show, so a page kept by a pager but not shown can't match. The
     * result is null when no view holds CONTENT.
     */
    private static HighlightableTextView content(Host host) {
        return (HighlightableTextView) find(StudyScreens.shown(host.top()), CONTENT);
    }

    /**
     * Pre-order search that visits children in index order. It returns the first
     * HighlightableTextView whose text, or ContentWebView whose content in string form, contains
     * the given string. It returns null if nothing matches.
     */
    private static View find(View view, String containing) {
        if (view instanceof HighlightableTextView && ((TextView) view).getText().toString().contains(containing)
                || view instanceof ContentWebView && String.valueOf(((ContentWebView) view).getContent()).contains(containing)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), containing);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Selects the words in the text and taps Highlight in the selection's action menu, as a person does. */
    private static void highlight(Host host, HighlightableTextView text, String words) {
        // indexOf is case-sensitive, so "left ventricle" finds the lowercase words in the second
        // sentence: start 33, end 47. The words must occur in the text for the selection to be
        // valid.
        int start = text.getText().toString().indexOf(words);
        Selection.setSelection((Spannable) text.getText(), start, start + words.length());
        // No real selection toolbar appears in the test, so the menu and an ActionMode that only
        // hands out that menu and an inflater are built here. The view's callback can then put its
        // items into this menu.
        MenuBuilder menu = new MenuBuilder(text.getContext());
        ActionMode mode = new ActionMode() {
            @Override public void setTitle(CharSequence title) { }
            @Override public void setTitle(int resId) { }
            @Override public void setSubtitle(CharSequence subtitle) { }
            @Override public void setSubtitle(int resId) { }
            @Override public void setCustomView(View view) { }
            @Override public void invalidate() { }
            @Override public void finish() { }
            @Override public Menu getMenu() { return menu; }
            @Override public CharSequence getTitle() { return null; }
            @Override public CharSequence getSubtitle() { return null; }
            @Override public View getCustomView() { return null; }
            @Override public MenuInflater getMenuInflater() { return new MenuInflater(text.getContext()); }
        };
        text.getCustomSelectionActionModeCallback().onCreateActionMode(mode, menu);
        // Keeps the last item titled Highlight. The view's menu must offer one, otherwise item
        // stays null.
        MenuItem item = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("Highlight".contentEquals(menu.getItem(i).getTitle())) {
                item = menu.getItem(i);
            }
        }
        // Runs the item as a tap would, while the selection set above is still in place. settle
        // lets the result land before callers assert.
        menu.performItemAction(item, 0);
        host.settle();
    }

    /**
     * Three taps go from home to the Cardiac anatomy topic. The assertion checks both the title
     * and the body view, so callers can rely on content(host) being non-null.
     */
    private static void openTopic(Host host) {
        host.clickText(host.top(), "Topics");
        host.clickText(host.top(), "Cardiology topics");
        host.clickText(host.top(), "Cardiac anatomy");
        assertTrue(texts(host).toString(), texts(host).contains("Cardiac anatomy") && content(host) != null);
    }

    @Test
    public void keepsABookmarkAHighlightAndANote() {
        Host host = new Host();
        // Topics belong to the premium plan.
        StudyScreens.premiumHome(host, "Toby");
        openTopic(host);

        host.clickText(host.top(), "Bookmark");
        // After a successful tap, the bookmark button's label reads Bookmarked.
        assertTrue(texts(host).toString(), texts(host).contains("Bookmarked"));
        highlight(host, content(host), "left ventricle");
        host.clickText(host.top(), "Add note");
        // The latest dialog is the note editor that the Add note tap just opened.
        Dialog note = ShadowDialog.getLatestDialog();
        ((TextView) note.findViewById(R.id.text_input)).setText("Left ventricle: to the body.");
        note.findViewById(R.id.button_submit).performClick();
        host.settle();
        // Once a note exists, the button offers Edit note instead of Add note.
        assertTrue(texts(host).toString(), texts(host).contains("Edit note"));

        // All three rows point to topic 201. Each query must list exactly one row, so a duplicate
        // save fails the comparison. section_id=content ties the highlight to the body section.
        assertEquals("[bookmarkable_id=201 bookmarkable_type=Topic deleted=0]",
                rows(host.top(), DatabaseContract.Bookmarks.CONTENT_URI, "bookmarkable_id", "bookmarkable_type", "deleted").toString());
        assertEquals("[resource_id=201 highlight_text=left ventricle section_id=content deleted=0]",
                rows(host.top(), DatabaseContract.Highlights.CONTENT_URI, "resource_id", "highlight_text", "section_id", "deleted").toString());
        assertEquals("[notable_id=201 content=Left ventricle: to the body.]",
                rows(host.top(), DatabaseContract.Notes.CONTENT_URI, "notable_id", "content").toString());

        // Opened again, the topic shows all three.
        host.back();
        host.back();
        host.back();
        openTopic(host);
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("Bookmarked", "Edit note")));
        Spannable text = (Spannable) content(host).getText();
        // Exactly one background span must be drawn, and it must cover characters 33 to 47, the
        // restored "left ventricle".
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("left ventricle", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void aTopicPageShowsAHighlightFromTheServerAndKeepsOneMadeOnIt() throws Exception {
        Host host = new Host();
        // A premium account (topics belong to it) that highlighted a word of the "Normal lab values" topic on another device.
        String[] account = Host.newAccount("Tess");
        Host.onboard(account[0], account[1]);
        String[] auth = Host.auth(account[0], account[1]);
        Host.receipt(auth, 2);
        // The highlight is posted to the server before the app signs in, so the device can only
        // get it by downloading it. Occurrence 0 means the first place the text appears.
        Host.request("POST", "https://sync-service.example/api/v3/highlights", auth, new JSONObject().put("highlight", new JSONObject()
                .put("resource_id", 204).put("resource_type", "Topic").put("section_id", "content").put("highlight_text", "Potassium")
                .put("occurrence", 0).put("mobile_created_at", System.currentTimeMillis())));
        host.signIn(account[0], account[1]);
        host.restart();

        // Its content, a table, shows as a page: it loads the app's highlighter script, and its section holds the highlight.
        host.clickText(host.top(), "Topics");
        host.clickText(host.top(), "Cardiology topics");
        host.clickText(host.top(), "Normal lab values");
        // This topic's body is a ContentWebView, so find matches it by its content string rather
        // than by a text view.
        ContentWebView page = (ContentWebView) find(StudyScreens.shown(host.top()), "Potassium");
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        Document html = Jsoup.parse(loaded.data);
        // The asset base URL lets the relative script src resolve inside the app's assets. Opening
        // the asset then proves the file exists, because AssetManager.open throws when it doesn't.
        assertEquals("file:///android_asset/", loaded.baseUrl);
        assertNotNull(html.selectFirst("head script[src=highlighter/highlighter.js]"));
        host.top().getAssets().open("highlighter/highlighter.js").close();
        // The body carries the downloaded highlight as JSON with sectionId, text and occurrence,
        // in the form the page's script reads.
        assertEquals("[{\"sectionId\":\"content\",\"text\":\"Potassium\",\"occurrence\":0}]",
                html.selectFirst("body[data-highlightable-id=content]").attr("data-highlights"));

        // Text selected on the page starts its action mode; "Highlight" runs the script, which answers the highlight made.
        Menu menu = page.startActionMode(null, ActionMode.TYPE_FLOATING).getMenu();
        assertEquals("Highlight", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(ContentWebView.JS_CREATE_HIGHLIGHT, shadowOf(page).getLastEvaluatedJavascript());
        // The test plays the script's part: it hands back the JSON for a new selection, which the
        // page must store as a second highlight on topic 204.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"sectionId\":\"content\",\"text\":\"3.5-5.0 mEq/L\",\"occurrence\":0}");
        host.settle();
        // TreeSet sorts the rows so that query order doesn't matter. "3.5-5.0" sorts before
        // "Potassium" because '3' comes before 'P'.
        assertEquals("[resource_id=204 highlight_text=3.5-5.0 mEq/L section_id=content deleted=0, resource_id=204 highlight_text=Potassium section_id=content deleted=0]",
                new TreeSet<>(rows(host.top(), DatabaseContract.Highlights.CONTENT_URI, "resource_id", "highlight_text", "section_id", "deleted")).toString());

        // The next sync keeps it on the account.
        host.leaveApp();
        host.launchApp();
        JSONArray records = Host.request("GET", "https://sync-service.example/api/v3/highlights", auth, null).getJSONArray("records");
        List<String> kept = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            kept.add(records.getJSONObject(i).getString("highlight_text"));
        }
        assertEquals("[3.5-5.0 mEq/L, Potassium]", new TreeSet<>(kept).toString());
    }
}
