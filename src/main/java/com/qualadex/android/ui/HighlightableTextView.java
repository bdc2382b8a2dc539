/*
 * Lets the user highlight selected text and remove highlights, storing each through AssetHelper
 * against the current Syncable asset and section id. The selection action mode gets a highlight
 * item, which merges the selection with overlapping highlights, draws a background span plus a
 * clickable span and saves the range. Tapping a highlight opens a floating action mode with remove
 * and close items at the last touch-down point. Ranges are stored as their text plus the count of
 * earlier matches, and setText with an asset re-finds each one that way to redraw it.
 */
package com.qualadex.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.Syncable;

import java.util.HashMap;

public class HighlightableTextView extends AppCompatTextView {

  /**
   * Section id stored with each highlight; while it is null nothing is loaded or saved.
   */
  private String mHighlightableAttributeId;
  private Syncable mSyncableAsset;
  /**
   * Raw coordinates of the last ACTION_DOWN, used to place the remove toolbar.
   */
  private float mTouchX;
  private float mTouchY;

  public HighlightableTextView(Context context) {
    super(context);
    init();
  }

  public HighlightableTextView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public HighlightableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void addCreateHighlightActionItem(final @NonNull ActionMode mode,
                                            @Nullable Menu menu) {
    Debug.v();
    // Only assets that report themselves highlightable get the item; otherwise the mode opens
    // without it.
    if (syncableSupportsHighlights()) {
      if (menu != null) {
        menu.add(R.string.highlight).setOnMenuItemClickListener(item -> {
          // The returned bounds can be wider than the selection when it overlaps existing
          // highlights, and those merged bounds are what gets saved.
          final int[] startAndEnd = highlightSelection(getTextAsSpannable(), getSelectionStart(), getSelectionEnd());
          final int startIndex = startAndEnd[0];
          final int endIndex = startAndEnd[1];
          updateHighlight(startIndex, endIndex, false);
          mode.finish();
          return true;
        });
      }
    }
  }

  private void addRemoveHighlightActionItem(final @NonNull ActionMode mode,
                                            final @NonNull ClickableSpan clickableSpan) {
    Debug.v();
    final Menu menu = mode.getMenu();
    if (menu != null) {
      // Emptied first so only the remove and close items show.
      menu.clear();
      menu.add(R.string.remove_highlight).setOnMenuItemClickListener(item -> {
        final Spannable spannable = getTextAsSpannable();
        // Bounds come from the tapped span, so removal covers a whole merged highlight.
        final int start = spannable.getSpanStart(clickableSpan);
        final int end = spannable.getSpanEnd(clickableSpan);
        for (final Object span : spannable.getSpans(start, end, Object.class)) {
          if (span instanceof BackgroundColorSpan ||
              span instanceof ClickableSpan) {
            spannable.removeSpan(span);
          }
        }
        // The Spannable may be a fresh copy of the text, so the removed spans only disappear once
        // it is set back on the view.
        setText(spannable);
        // Start and end were read before the spans were removed, so the stored record for this
        // range is the one deleted.
        updateHighlight(start, end, true);
        mode.finish();
        return true;
      });
      menu.add(R.string.close).setIcon(R.drawable.icon_close).setOnMenuItemClickListener(item -> {
        mode.finish();
        return true;
      });
    }
  }

  @NonNull
  @Size(value = 2)
  private int[] highlightSelection(final Spannable spannable, int startIndex, int endIndex) {
    Debug.v("start: %s, end: %s",
        startIndex,
        endIndex);
    // Each overlapping highlight widens the range to its own bounds and is removed from the text
    // and from storage, so one merged highlight replaces them. Example: an existing 5..10 and a
    // selection 8..15 give 5..15.
    for (final Object span : spannable.getSpans(startIndex, endIndex, Object.class)) {
      if (span instanceof BackgroundColorSpan ||
          span instanceof ClickableSpan) {
        final int spanStart = spannable.getSpanStart(span);
        final int spanEnd = spannable.getSpanEnd(span);
        if (spanStart < startIndex) {
          startIndex = spanStart;
        }
        if (spanEnd > endIndex) {
          endIndex = spanEnd;
        }
        spannable.removeSpan(span);
        updateHighlight(spanStart, spanEnd, true);
      }
    }
    Debug.v("finalStart: %s, finalEnd: %s",
        startIndex,
        endIndex);
    final BackgroundColorSpan highlightSpan = new BackgroundColorSpan(
        Color.parseColor("#fdf978"));
    // Taps reach this span only because LinkMovementMethod is set below.
    final ClickableSpan removeSpan = new ClickableSpan() {
      @Override
      public void onClick(@NonNull final View widget) {
        startRemoveHighlightActionMode(this);
      }

      // Left empty so the text keeps its look instead of being restyled as a link; only the
      // background colour shows.
      @Override
      public void updateDrawState(@NonNull final TextPaint textPaint) {
      }
    };
    // INCLUSIVE_EXCLUSIVE lets text inserted at the start join the span while text inserted at the
    // end does not.
    spannable.setSpan(highlightSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    spannable.setSpan(removeSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    setMovementMethod(LinkMovementMethod.getInstance());
    setText(spannable);
    return new int[]{startIndex, endIndex};
  }

  private void init() {
    // Text must be selectable for the custom selection callback below to be used.
    setTextIsSelectable(true);
    addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
      }

      @Override
      public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
      }

      @Override
      public void afterTextChanged(final Editable s) {
      }
    });
    setCustomSelectionActionModeCallback(new ActionMode.Callback2() {
      @Override
      public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        // Returning true keeps the selection action mode open with the added item.
        addCreateHighlightActionItem(mode, menu);
        return true;
      }

      @Override
      public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        return false;
      }

      @Override
      public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        return false;
      }

      @Override
      public void onDestroyActionMode(final ActionMode mode) {
      }
    });
  }

  private void startRemoveHighlightActionMode(final @NonNull ClickableSpan clickableSpan) {
    Debug.v();
    // The view must sit in an Activity context; any other context makes this cast throw.
    final Activity activity = (Activity) getContext();
    activity.startActionMode(new ActionMode.Callback2() {
      @Override
      public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        addRemoveHighlightActionItem(mode, clickableSpan);
        return true;
      }

      @Override
      public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        return false;
      }

      @Override
      public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        return false;
      }

      @Override
      public void onDestroyActionMode(final ActionMode mode) {
      }

      @Override
      public void onGetContentRect(@NonNull final ActionMode mode, @NonNull final View view, @NonNull final Rect outRect) {
        super.onGetContentRect(mode, view, outRect);
        // A zero-size rectangle at the recorded touch point anchors the floating toolbar where the
        // user tapped.
        outRect.set((int) mTouchX, (int) mTouchY, (int) mTouchX, (int) mTouchY);
      }
    }, ActionMode.TYPE_FLOATING);
  }

  private boolean syncableSupportsHighlights() {
    return (mSyncableAsset != null && mSyncableAsset.isHighlightable());
  }

  /**
   * The event is still sent, without properties, when no asset is set.
   */
  private void trackAnalyticsEvent(@StringRes int eventId) {
    HashMap<String, String> eventProperties = new HashMap<>();
    if (mSyncableAsset != null) {
      eventProperties.put(getContext().getString(R.string.property_asset_id), String.valueOf(mSyncableAsset.getId()));
      eventProperties.put(getContext().getString(R.string.property_asset_type), mSyncableAsset.getType());
    }
    Analytics.getInstance().trackEvent(eventId, eventProperties);
  }

  private void updateHighlight(final int startIndex, final int endIndex, final boolean remove) {
    final String fullText = getText().toString();
    // Indices outside the current text are logged and dropped, so nothing is saved or removed.
    if (startIndex < 0 ||
        endIndex > fullText.length()) {
      Debug.e("Invalid indices: %s; %s",
          startIndex,
          endIndex);
      return;
    }
    final String highlightText = fullText.substring(startIndex, endIndex);
    // Counts matches of the text that start before startIndex, searching one character past each
    // match so overlapping matches count too. Example: in "ab ab ab" the range 3..5 is "ab";
    // matches are found at 0 and then 3, so occurrence is 1.
    int currentOccurrence = -1;
    int currentIndex = -1;
    int occurrenceIndex;
    do {
      currentOccurrence++;
      occurrenceIndex = fullText.indexOf(highlightText, currentIndex + 1);
      if (occurrenceIndex == -1) {
        Debug.e("Error finding highlight occurrence: %s; %s",
            currentOccurrence,
            highlightText);
        return;
      }
      currentIndex = occurrenceIndex;
    }
    while (currentIndex < startIndex);
    HighlightState highlightState = new HighlightState();
    highlightState.setHighlightText(highlightText);
    highlightState.setOccurrence(currentOccurrence);
    highlightState.setSectionId(mHighlightableAttributeId);
    // Storing needs an asset, a section id and non-empty text; otherwise a toast says the
    // highlight could not be saved or deleted.
    if (mSyncableAsset != null &&
        mHighlightableAttributeId != null &&
        !TextUtils.isEmpty(highlightText)) {
      AssetHelper.updateHighlight(getContext(), highlightState, mSyncableAsset, remove);
      trackAnalyticsEvent(remove ? R.string.event_remove_highlighted_text : R.string.event_highlighted_text);
    } else {
      Toast.makeText(getContext(), remove ? R.string.cannot_delete_highlight : R.string.cannot_save_highlight, Toast.LENGTH_SHORT).show();
    }
  }

  public Spannable getTextAsSpannable() {
    final CharSequence text = getText();
    // A non-Spannable text is wrapped in a new SpannableString, so callers must pass the result to
    // setText for span changes to show.
    return ((text instanceof Spannable) ?
        (Spannable) text :
        new SpannableString(text));
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    // Only the down event is kept, as the anchor for the floating remove toolbar.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      mTouchX = event.getRawX();
      mTouchY = event.getRawY();
    }
    return super.onTouchEvent(event);
  }

  public void setText(@Nullable CharSequence text, @Nullable Syncable asset, @Nullable String highlightableAttributeId) {
    setText(text);
    mSyncableAsset = asset;
    mHighlightableAttributeId = highlightableAttributeId;
    // Restoring is posted to the view's message queue, so it runs after this call returns, on the
    // text set here.
    post(() -> {
      final CharSequence text1 = getText();
      if (text1 != null &&
          syncableSupportsHighlights() &&
          mHighlightableAttributeId != null) {
        for (final HighlightState highlightState : AssetHelper.loadHighlightStatesForHighlightableId(getContext().getContentResolver(), null, mSyncableAsset, mHighlightableAttributeId)) {
          final Spannable spannable = getTextAsSpannable();
          final String highlightText = highlightState.getHighlightText();
          int occurrenceIndex = -1;
          // Runs occurrence + 1 searches, each starting one past the previous match, mirroring the
          // count in updateHighlight; occurrence 1 in "ab ab ab" lands on index 3.
          for (int i = 0; i <= highlightState.getOccurrence(); i++) {
            final String fullText = spannable.toString();
            occurrenceIndex = fullText.indexOf(highlightText, occurrenceIndex + 1);
          }
          // A stored highlight whose text is no longer found is skipped.
          if (occurrenceIndex != -1) {
            final int start = occurrenceIndex;
            final int end = (occurrenceIndex + highlightText.length());
            // This goes through the same merge path as a new selection, so a restored highlight
            // overlapping one already redrawn absorbs it and its stored record is removed.
            highlightSelection(spannable, start, end);
          }
        }
      }
    });
  }
}
