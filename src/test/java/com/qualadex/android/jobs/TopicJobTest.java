package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.rows;
import static com.qualadex.android.jobs.StudyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.qualadex.android.ui.HighlightableTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J17: a topic opened from the Topics tile; a bookmark, a highlight and a note made on it are kept and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class TopicJobTest {

    private static final String CONTENT = "The heart has four chambers. The left ventricle pumps blood to the body.";

    private static HighlightableTextView content(Host host) {
        return (HighlightableTextView) find(StudyScreens.shown(host.top()), CONTENT);
    }

    private static View find(View view, String containing) {
        if (view instanceof HighlightableTextView && ((TextView) view).getText().toString().contains(containing)) {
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
        int start = text.getText().toString().indexOf(words);
        Selection.setSelection((Spannable) text.getText(), start, start + words.length());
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
        MenuItem item = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("Highlight".contentEquals(menu.getItem(i).getTitle())) {
                item = menu.getItem(i);
            }
        }
        menu.performItemAction(item, 0);
        host.settle();
    }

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
        assertTrue(texts(host).toString(), texts(host).contains("Bookmarked"));
        highlight(host, content(host), "left ventricle");
        host.clickText(host.top(), "Add note");
        Dialog note = ShadowDialog.getLatestDialog();
        ((TextView) note.findViewById(R.id.text_input)).setText("Left ventricle: to the body.");
        note.findViewById(R.id.button_submit).performClick();
        host.settle();
        assertTrue(texts(host).toString(), texts(host).contains("Edit note"));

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
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("left ventricle", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }
}
