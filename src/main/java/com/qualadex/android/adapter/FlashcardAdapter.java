/*
 * Builds the scrolling list for one flashcard: a question row at position 0, a footer at the last
 * position, and between them answer rows whose number, holder class and layout depend on the
 * card's question type string. updateFlashcard stores the card, works out mIsSata and rebinds
 * everything; getItemCount and getItemViewType map positions to rows, onCreateViewHolder picks a
 * holder class by type, and onBindViewHolder sends each row to a type-specific setup method.
 * Subclasses supply hasSelectableAnswers and may override the empty render and update hooks to
 * draw answer state. Matrix grid, bowtie and drag-and-drop rows hold their own nested adapters,
 * whose data comes from the shared mFlashcardAsset answers and whose clicks flip
 * AnswerAsset.isSelected before calling updateSubmitButtonState.
 */
package com.qualadex.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.AnswerButtonType;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ScenarioBoxView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/*
    This class controls how the Flashcard question, answers and footer are built.
    We use the ViewHolder pattern to reuse View items in the RecyclerView.
 */
@SuppressWarnings({"unused", "RedundantSuppression", "rawtypes"})
public abstract class FlashcardAdapter extends BaseRecyclerViewAdapter {

    // Static, so at most one highlight legend dialog is open across every adapter instance; the
    // dismiss listener set in showHighlightAnswerLegend sets it back to null, and while it is
    // non-null further show requests do nothing.
    private static CustomDialogFragment mCustomDialogHighlightLegend;
    // Preference key pattern for the per-user count of automatic legend displays;
    // showHighlightAnswerLegend fills %1$s with the active user id, so each user has a separate
    // counter.
    public static final String SHARED_PREFS_HIGHLIGHT_LEGEND_DISPLAY_COUNT_USER_X = "shared_prefs_highlight_legend_display_count_user_%1$s";

    // Read once in the constructor from a product variable (default false);
    // setupMultipleChoiceStates uses it to choose lettered radio and checkbox icon sets over the
    // plain ones.
    private final boolean mUsesMultipleChoiceLetters;

    // getItemViewType in this class only returns TYPE_QUESTION, TYPE_MATRIX_GRID_ANSWER_TABLE,
    // TYPE_ANSWER and TYPE_FOOTER; onCreateViewHolder gives any other value an empty placeholder
    // view.
    public static final int TYPE_QUESTION_STATUS = 0;
    public static final int TYPE_TOGGLE_QUESTION = 1;
    public static final int TYPE_QUESTION = 2;
    public static final int TYPE_MATRIX_GRID_ANSWER_TABLE = 3;
    public static final int TYPE_ANSWER = 4;
    public static final int TYPE_EXPLANATION = 5;
    public static final int TYPE_DISCUSSION_HEADER = 6;
    public static final int TYPE_DISCUSSION_ITEM = 7;
    public static final int TYPE_FOOTER = 8;

    // Static and replaced by every constructor call, so every adapter and every static nested
    // listener reads the map passed to the most recently built adapter. Click handlers copy it
    // into a new HashMap before adding the answer id, which needs it to be non-null.
    static HashMap<String, String> mAnalyticsProperties;

    Context mContext;
    // Starts as an empty asset so methods reading it before updateFlashcard do not meet null;
    // updateFlashcard replaces it with the real card.
    FlashcardAsset mFlashcardAsset = new FlashcardAsset();
    CategoryAsset mCategoryAsset = new CategoryAsset();
    LayoutInflater mLayoutInflater;
    // Derived from the question type in updateFlashcard; it chooses checkbox over radio icons and
    // controls the "select all that apply" label.
    boolean mIsSata;

    // The context is also cast to FragmentActivity when embedding content and opening exhibits, so
    // those paths need an activity context.
    FlashcardAdapter(@NonNull Context context, HashMap<String, String> analyticsProperties) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mUsesMultipleChoiceLetters = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.uses_answer_choice_letters), false);
        mAnalyticsProperties = analyticsProperties;
    }

    // When true, answer rows get click listeners and text watchers and blank text cells stay
    // enabled; when false, rows are disabled, correct and incorrect backgrounds are shown and
    // bowtie rows inflate a status view stub.
    abstract boolean hasSelectableAnswers();

    // Called when a bowtie column loads and after each bowtie click. ColumnAdapter counts its rows
    // from columnData, so a column shows no rows unless an override fills that list here.
    void updateBowtieColumnData(@NonNull ArrayList<AnswerAsset> columnData, @NonNull ArrayList<AnswerAsset> columnAnswers, int requiredSelectedAnswers) {
    }

    void renderDragAndDropAnswerRow(@NonNull DragAndDropAnswerHolder.GridAdapter.AnswerRowHolder holder, @NonNull AnswerAsset answer, @NonNull View.OnClickListener clickListener) {
    }

    void renderBowtieAnswerRow(@NonNull BowtieAnswerHolder.BowtieAdapter.ColumnHolder.ColumnAdapter.AnswerRowHolder holder, @Nullable AnswerAsset answer, @NonNull View.OnClickListener clickListener, boolean lastColumn) {
    }

    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder, AnswerNumericEntry answerNumericEntry) {
    }

    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        // Do nothing
    }

    // Called by setupMultipleChoiceAnswers with altAnswer null, after the selection state and
    // drawable are set, so an override can tag the status view for the final state.
    void setAnswerStatusTag(@NonNull ImageView answerStatusView, int adapterPosition, int answerOffset, Boolean altAnswer, boolean isSelected) {
    }

    // Called only after the hotspot image has loaded, with the same width the image was resized
    // to, so an override can place the target views against the scaled picture.
    void setupHotspotImageView(@NonNull HotSpotHolder holder, @NonNull HotspotAsset hotspotAsset, int imageWidth) {
    }

    void renderOrderedResponseAnswers(@NonNull ImageView answerStatusView, int adapterPosition, int answerOffset) {
        // Do nothing
    }

    void renderMatrixGridAnswer(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answer) {
        // Do nothing
    }

    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answer, int bindingAdapterPosition, int answersOffset) {
        // Do nothing
    }

    void renderMatrixGridTableOption(@NonNull MatrixGridAnswerTableHolder.MatrixGridAnswerTableAdapter.CheckboxHolder holder, AnswerAsset answer, int selectedIndex) {
        // Do nothing
    }

    // Position 0 is the question row, so answer rows start at 1 and every answer index is position
    // minus this value; for example position 3 maps to answer 2. The matrix grid adds one more row
    // for its table.
    public int getAnswersItemOffset() {
        return 1;
    }

    // Called after every change to a chosen answer: blank text clicks, numeric and fraction text
    // changes, bowtie and drag-and-drop clicks.
    void updateSubmitButtonState() {
    }

    @NonNull
    private RecyclerView.ViewHolder createAnswerViewHolder(ViewGroup parent) {
        // The holder class chosen here must agree with setupAnswerViewHolder, which casts the
        // holder by the same type string. "Matrix Grid" has no case of its own, so it gets the
        // default MultipleChoiceAnswerHolder that setupMatrixGridAnswer expects.
        switch (mFlashcardAsset.getQuestionType()) {
            case "Hotspot" -> {
                return new HotSpotHolder(mLayoutInflater.inflate(R.layout.flashcard_hotspot_answer, parent, false));
            }
            case "Blank Text Completion" -> {
                // The holder inflates one cell per column when it is created, and
                // setupBlankTextCompletionAnswers reads cells by index up to getBlankTextColumns,
                // so the column count must be the same at bind time as at creation.
                return new BlankTextCompletionAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_row, parent, false), mFlashcardAsset.getBlankTextColumns());
            }
            case "Numeric Entry" -> {
                return new NumericEntryAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_numeric_entry, parent, false));
            }
            case "Fractional Numeric Entry" -> {
                return new FractionNumericEntryAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_fraction_entry, parent, false));
            }
            case "Ordered Response" -> {
                return new OrderedResponseAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_ordered_response_answer_row, parent, false));
            }
            case "Cloze / Dropdown" -> {
                return new ClozeDropdownAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_cloze_dropdown_answer, parent, false));
            }
            case "Highlight" -> {
                return new HighlightAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_highlight_answer, parent, false));
            }
            case "Drag and Drop" -> {
                return new DragAndDropAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_drag_and_drop_answer, parent, false));
            }
            case "Bowtie" -> {
                return new BowtieAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_bowtie_answer, parent, false));
            }
            default -> {
                // Multiple choice, SATA and matrix grid
                return new MultipleChoiceAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_multiple_choice_answer_row, parent, false));
            }
        }
    }

    // StateListDrawable uses the first state set that matches, so the order matters: correct and
    // incorrect first, then selected with focus or press, then unselected with focus or press,
    // then plain selected, and last the empty set that matches anything. With baseName "radio" and
    // no index the names looked up are icon_radio_correct, icon_radio_selected and so on; a name
    // with no drawable just leaves that state out.
    private void createButtonStates(@NonNull StateListDrawable answerStatusView, @NonNull String baseName, @Nullable String answerIndex) {
        Debug.v(baseName);
        setupState(answerStatusView, baseName, answerIndex, "_correct", false, new int[]{R.attr.state_correct});
        setupState(answerStatusView, baseName, answerIndex, "_incorrect", false, new int[]{R.attr.state_incorrect});
        setupState(answerStatusView, baseName, answerIndex, "_selected", true, new int[]{android.R.attr.state_selected, android.R.attr.state_focused});
        setupState(answerStatusView, baseName, answerIndex, "_selected", true, new int[]{android.R.attr.state_selected, android.R.attr.state_pressed});
        setupState(answerStatusView, baseName, answerIndex, "_unselected", true, new int[]{android.R.attr.state_focused});
        setupState(answerStatusView, baseName, answerIndex, "_unselected", true, new int[]{android.R.attr.state_pressed});
        setupState(answerStatusView, baseName, answerIndex, "_selected", false, new int[]{android.R.attr.state_selected});
        setupState(answerStatusView, baseName, answerIndex, "_unselected", false, new int[]{});
    }

    // Selected rows get the 10% transparent primary color turned into an opaque RGB color by
    // Utils.convertARGBToRGB with white passed as the base; every other state is plain white. The
    // selected set is added first so it wins over the empty catch-all.
    private StateListDrawable getAnswerHolderBackground() {

        int backgroundColorId = ContextCompat.getColor(mContext, R.color.white);
        int tintRGB = Utils.convertARGBToRGB(ContextCompat.getColor(mContext, R.color.primary_10_transparent), backgroundColorId);

        StateListDrawable tintStates = new StateListDrawable();
        tintStates.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(tintRGB));
        tintStates.addState(new int[]{}, new ColorDrawable(backgroundColorId));

        return tintStates;
    }

    // Hides and empties the holder first so a rebound question row never keeps the views of an
    // earlier card. Only attachments whose MIME type MediaHelper reports as audio or video get a
    // row; any other type leaves icon at 0 and is skipped.
    private void renderAttachments(@NonNull ViewGroup attachmentHolder) {
        Debug.v();

        attachmentHolder.setVisibility(View.GONE);
        attachmentHolder.removeAllViews();

        final boolean disableAttachments = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.flashcards_disable_attachment_ids), false);

        Debug.v("disableAttachments: %s", disableAttachments);

        if (!disableAttachments) {
            for (final AttachmentAsset attachment : mFlashcardAsset.getAttachments()) {
                final String mimeType = attachment.getContentContentType();
                int icon = 0;
                int textRes = 0;
                if (MediaHelper.isMediaTypeAudio(mimeType)) {
                    icon = R.drawable.icon_play;
                    textRes = R.string.listen_to_audio_clip;
                } else if (MediaHelper.isMediaTypeVideo(mimeType)) {
                    icon = R.drawable.icon_play_video;
                    textRes = R.string.watch_video_clip;
                }
                if (icon != 0) {
                    View attachmentConstraintLayout = mLayoutInflater.inflate(R.layout.attachment, attachmentHolder, false);
                    attachmentHolder.addView(attachmentConstraintLayout);
                    // The tap only starts playback when the attachment has a URL; a null URL makes
                    // the row do nothing.
                    final View.OnClickListener attachmentClickListener = view -> {
                        if (attachment.getUrl() != null) {
                            MediaHelper.startMediaAttachments(mContext, attachment, null);
                        }
                    };

                    // Clickable
                    View attachmentClickable = attachmentConstraintLayout.findViewById(R.id.attachment_clickable);
                    attachmentClickable.setOnClickListener(attachmentClickListener);

                    // Thumb
                    ImageView attachmentThumb = attachmentConstraintLayout.findViewById(R.id.attachment_thumb);
                    // Any pending Picasso request for the thumbnail is cancelled and the image
                    // cleared first, so an empty preview URL leaves a blank thumbnail rather than
                    // an old image.
                    Picasso.get().cancelRequest(attachmentThumb);
                    attachmentThumb.setImageDrawable(null);
                    String thumbUrl = Utils.getImagePreviewUrl(mContext, attachment, 1);
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        Picasso.get().load(thumbUrl).into(attachmentThumb);
                    }

                    // Play
                    ImageView attachmentPlay = attachmentConstraintLayout.findViewById(R.id.attachment_play);

                    // Description
                    TextView attachmentDescription = attachmentConstraintLayout.findViewById(R.id.attachment_description);

                    // Display
                    attachmentPlay.setImageResource(icon);
                    attachmentDescription.setText(mContext.getString(textRes));
                }
            }
        }

        // Display the attachment holder when attachments are available
        if (attachmentHolder.getChildCount() > 0) {
            attachmentHolder.setVisibility(View.VISIBLE);
        }
    }

    // Runs from onViewAttachedToWindow, when the question row is in the window. Any fragment
    // already in the embed container is removed with commitNow, which runs at once, before the
    // views are cleared, so attaching again never stacks a second embedded fragment.
    private void renderEmbedBeforeQuestionContent(@NonNull final ViewGroup embedBeforeHolder) {
        Debug.v();

        FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();

        final Fragment fragment = fragmentManager.findFragmentById(R.id.embed_before_holder);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitNow();
        }

        embedBeforeHolder.setVisibility(View.GONE);
        embedBeforeHolder.removeAllViews();

        // Only the first association whose context is "question", whose display type is
        // "embed_before" and which is a TopicAsset gets embedded; the break stops the loop after
        // it. Matching associations of other classes are passed over. Both string checks ignore
        // case.
        for (AssetAssociable assetAssociable : mFlashcardAsset.getAssetAssociables()) {
            if ("question".equalsIgnoreCase(assetAssociable.getAssetAssociationAssetAContext())
                    && "embed_before".equalsIgnoreCase(assetAssociable.getAssetAssociationDisplayType())) {
                if (assetAssociable instanceof TopicAsset) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("topic");
                    navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", (TopicAsset) assetAssociable);
                    Bundle extras = navigationItemAsset.getExtraBundle();
                    // These extras tell the created topic fragment that it is embedded and which
                    // flashcard and category it sits under.
                    extras.putBoolean("key_embedded", true);
                    extras.putParcelable("key_source_asset", mFlashcardAsset);
                    extras.putParcelable("key_source_category", mCategoryAsset);

                    // FragmentFactory may return null, and then the container stays GONE; it is
                    // only made visible after the add has committed.
                    final Fragment embeddedFragment = FragmentFactory.getFragment(mContext, navigationItemAsset);
                    if (embeddedFragment != null) {
                        fragmentManager.beginTransaction().add(R.id.embed_before_holder, embeddedFragment).commitNow();
                        embedBeforeHolder.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    // The button text is always set from the card, but visibility and the click listener are only
    // set when there is at least one exhibit topic; otherwise the layout's own visibility applies.
    private void renderExhibitButton(@NonNull final Button exhibitButton) {
        Debug.v();

        final ArrayList<TopicAsset> assets = mFlashcardAsset.getExhibitTopics();
        exhibitButton.setText(mFlashcardAsset.getExhibitButtonText());

        Debug.v("exhibits: %s", assets);

        if (assets != null && assets.size() > 0) {
            exhibitButton.setVisibility(View.VISIBLE);
            exhibitButton.setOnClickListener(view -> showExhibit(assets));
        }
    }

    // The raw HTML is trimmed, parsed in legacy mode, and the resulting Spanned trimmed again with
    // Utils.trim. Drag-and-drop measuring and rows, matrix grid text cells and bowtie rows all set
    // their text through here, so measured and drawn text match.
    private void setAnswerViewText(@NonNull final TextView answerView, @NonNull AnswerAsset answerAsset) {
        answerView.setText(Utils.trim(Html.fromHtml(answerAsset.getRawContent().trim(), Html.FROM_HTML_MODE_LEGACY)));
    }

    // The casts rely on createAnswerViewHolder having built the matching holder for the same
    // question type; "Matrix Grid" and the default case both expect a MultipleChoiceAnswerHolder.
    private void setupAnswerViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mFlashcardAsset.getQuestionType()) {
            case "Hotspot" -> setupHotSpotAnswer((HotSpotHolder) holder);
            case "Blank Text Completion" -> setupBlankTextCompletionAnswers((BlankTextCompletionAnswerHolder) holder, position);
            case "Numeric Entry" -> setupNumericEntryAnswer((NumericEntryAnswerHolder) holder);
            case "Fractional Numeric Entry" -> setupFractionNumericEntryAnswer((FractionNumericEntryAnswerHolder) holder);
            case "Ordered Response" -> setupOrderedResponseAnswers((OrderedResponseAnswerHolder) holder, position);
            case "Matrix Grid" -> setupMatrixGridAnswer((MultipleChoiceAnswerHolder) holder, position);
            case "Cloze / Dropdown" -> setupClozeDropdownAnswer((ClozeDropdownAnswerHolder) holder);
            case "Highlight" -> setupHighlightAnswer((HighlightAnswerHolder) holder);
            case "Drag and Drop" -> setupDragAndDropAnswers((DragAndDropAnswerHolder) holder);
            case "Bowtie" -> setupBowtieAnswers((BowtieAnswerHolder) holder, position);
            default -> setupMultipleChoiceAnswers((MultipleChoiceAnswerHolder) holder, position);
        }
    }

    // Maps the list position to an answer index by subtracting the offset: with offset 1, position
    // 2 is answer 1. getAnswersItemCount returns the answer count for these types, so every answer
    // row position has an answer.
    private void setupMultipleChoiceAnswers(@NonNull final MultipleChoiceAnswerHolder holder, final int position) {
        final int optionOffset = getAnswersItemOffset();
        final int adapterPosition = position - optionOffset;
        final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(adapterPosition);
        Debug.v("Multiple choice answer: %s", answerAsset);

        holder.itemView.setContentDescription("Answer row: " + adapterPosition);

        // ImageView
        holder.answerStatusView.setImageState(null, false);
        // indexOf gives the answer's index in the list, which picks the letter icon when lettered
        // buttons are used; it matches adapterPosition unless an equal answer appears earlier in
        // the list.
        setupMultipleChoiceStates(holder.answerStatusView, mFlashcardAsset.getAnswers().indexOf(answerAsset));
        final boolean selected = answerAsset.isSelected();
        // Selection is set on the row and on the status image: the row's answer_item background
        // from getAnswerHolderBackground and the status drawable both switch to their selected
        // states.
        holder.itemView.setSelected(selected);
        holder.answerStatusView.setSelected(selected);
        holder.answerStatusHolder.setContentDescription(selected ? "Selected" : "Unselected");

        // Change font weight
        holder.answerView.setTextFontWeight(mContext.getResources().getInteger(selected ? R.integer.font_weight_bold : R.integer.font_weight_normal), selected);
        holder.answerView.setClickable(false);

        // Answer status tag
        setAnswerStatusTag(holder.answerStatusView, position, optionOffset, null, selected);

        // Let subclasses render the answer state
        renderMultipleChoiceAnswers(holder, answerAsset, position, optionOffset);

        // Content
        holder.answerView.setContent(answerAsset, answerAsset.getRawContent());
    }

    // Ordered response rows show answers in list order at position minus offset; the status image
    // is left to the renderOrderedResponseAnswers hook, which does nothing here.
    private void setupOrderedResponseAnswers(@NonNull final OrderedResponseAnswerHolder holder, final int position) {
        final int optionOffset = getAnswersItemOffset();
        final int adapterPosition = position - optionOffset;
        final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(adapterPosition);
        Debug.v("Ordered response answer: %s", answerAsset);

        holder.answerView.setContent(answerAsset, answerAsset.getRawContent());
        holder.answerView.setContentDescription(answerAsset.getRawContent());

        // ImageView
        renderOrderedResponseAnswers(holder.answerStatusView, position, optionOffset);
    }

    private void setupMatrixGridAnswer(@NonNull final MultipleChoiceAnswerHolder holder, final int position) {
        // The table takes one row ahead of the answers
        final int answersItemOffset = getAnswersItemOffset() + 1;
        final int adapterPosition = position - answersItemOffset;
        final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(adapterPosition);

        // ImageView
        holder.answerStatusView.setImageState(null, false);
        // Index 0 is passed for every row, so with lettered buttons each row uses the first
        // letter's icons; mIsSata is true for Matrix Grid, so these are checkbox icons.
        setupMultipleChoiceStates(holder.answerStatusView, 0);

        // Change font weight
        holder.answerView.setTextFontWeight(mContext.getResources().getInteger(R.integer.font_weight_bold), true);

        // Content
        holder.answerView.setContent(answerAsset, answerAsset.getRawContent());

        renderMatrixGridAnswer(holder, answerAsset);
    }

    // For cloze questions the stem and answers form a single row. getAnswersItemCount only creates
    // that row when hasSelectableAnswers is false, so that is the value normally passed to the
    // stem builder.
    private void setupClozeDropdownAnswer(@NonNull final ClozeDropdownAnswerHolder holder) {
        Debug.v();

        // Build the question stem with the answers filled in
        final String answer = Utils.createClozeDropdownAnswers(mContext, mFlashcardAsset, hasSelectableAnswers(), true);

        // ContentSmartView
        holder.question_answer.setContent(mFlashcardAsset, answer);
    }

    // Built like the cloze row, and each bind also asks for the legend with checkCount true, so it
    // appears on its own only for a user's first three automatic displays.
    private void setupHighlightAnswer(@NonNull final HighlightAnswerHolder holder) {
        Debug.v();

        final String answer = Utils.createHighlightQuestion(mFlashcardAsset, hasSelectableAnswers(), true);
        holder.question_answer.setContent(mFlashcardAsset, answer);
        showHighlightAnswerLegend(holder.itemView.getContext(), true);
    }

    // Each row shows getBlankTextColumns consecutive answers. Row offset r uses answers r*columns
    // through r*columns+columns-1; with 3 columns, position 2 gives offset 1 and answers 3, 4 and
    // 5.
    private void setupBlankTextCompletionAnswers(@NonNull final BlankTextCompletionAnswerHolder holder, final int position) {
        Debug.v("Position %s; Selectable: %s", position, hasSelectableAnswers());

        final int offset = position - getAnswersItemOffset();
        final int columns = mFlashcardAsset.getBlankTextColumns();

        StringBuilder sb = new StringBuilder();

        // The row label gets offset + 1 letters "i": row 0 gets "i", row 1 "ii", row 2 "iii".
        for (int i = 0; i <= offset; i++) {
            sb.append("i");
        }
        // TextView
        holder.rowDescription.setText(mContext.getString(R.string.blank_text_completion_header, sb.toString()));
        // LinearLayout
        holder.answerChoiceHolder.setContentDescription("Answer Row: " + offset);
        // The weight sum equals the column count, so cells with equal weights share the row width
        // equally.
        holder.answerChoiceHolder.setWeightSum(columns);

        // j walks the absolute answer indices of this row while i walks the cells in the holder,
        // which were inflated one per column.
        int j = offset * columns;
        final int jEnd = j + columns;
        int i = 0;
        while (j < jEnd) {
            AnswerAsset answer = mFlashcardAsset.getAnswers().get(j);
            boolean selected = answer.isSelected();

            ViewGroup column = (ViewGroup) holder.answerChoiceHolder.getChildAt(i++);
            ContentSmartView answerView = (ContentSmartView) column.getChildAt(0);

            column.setBackgroundResource(R.drawable.btn_blank_text_completion);
            column.setSelected(selected);
            // Selected cells get bold text in the primary color; the others get normal weight in
            // the tertiary color.
            answerView.setTextFontWeight(mContext.getResources().getInteger(selected ? R.integer.font_weight_bold : R.integer.font_weight_normal), selected);
            answerView.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.text_primary : R.color.text_tertiary));

            answerView.setClickable(false);
            if (hasSelectableAnswers()) {
                // The absolute answer index is kept on the cell because onBlankTextAnswerClick
                // reads it from the tag to know which answer in the row was chosen.
                column.setTag(j);  // Id through tag so that it can be accessed in the callback
                column.setOnClickListener(new FlashcardClickListener(this, column, offset, columns, position, holder));
            } else {
                // In review mode the cell is disabled. A correct answer gets the correct
                // background and primary text whether or not it was chosen; a chosen wrong answer
                // gets the incorrect background; an unchosen wrong answer keeps the default look.
                column.setEnabled(false);
                if (answer.getCorrect()) {
                    column.setBackgroundResource(R.drawable.btn_blank_text_completion_correct);
                    answerView.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                } else if (selected) {
                    column.setBackgroundResource(R.drawable.btn_blank_text_completion_incorrect);
                }
            }
            answerView.setContent(answer, answer.getRawContent());
            j++;
        }
    }

    // Acts like a radio group within one row: only the tapped answer stays selected and the other
    // answers in that row are cleared, while other rows are untouched. With 3 columns, offset 1
    // and tag 4, answers 3 and 5 are cleared and 4 is selected. The row's current height is passed
    // as the change payload; the two-argument onBindViewHolder shown here does not read payloads.
    static void onBlankTextAnswerClick(FlashcardAdapter adapter, ViewGroup column, int offset, int columns, int position, BlankTextCompletionAnswerHolder holder, View view) {
        // Select only the clicked answer in this row
        final int selectedIndex = (Integer) column.getTag();
        final int rowStart = offset * columns;
        for (int k = rowStart; k < rowStart + columns; k++) {
            adapter.mFlashcardAsset.getAnswers().get(k).setSelected(selectedIndex == k);
        }
        adapter.notifyItemChanged(position, holder.itemView.getHeight());
        adapter.updateSubmitButtonState();
    }

    // Bowtie content is built by the holder's own BowtieAdapter when the holder is created, so
    // binding the row does nothing more.
    private void setupBowtieAnswers(@NonNull BowtieAnswerHolder holder, int position) {
    }

    // The user's saved entry is shown only when the card has a flashcard state. When the watcher
    // is attached, setText fires afterTextChanged, which writes the raw answer back and calls
    // updateSubmitButtonState.
    private void setupNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder) {
        Debug.v();

        // Display the users numeric entry answer
        if (mFlashcardAsset.getFlashcardState() != null) {
            final AnswerNumericEntry numericEntry = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            holder.userAnswer.setText(numericEntry.getNumeric());
        }

        // Retrieve data from the answer choice, once the answers are loaded
        if (mFlashcardAsset.getAnswers().isEmpty()) {
            return;
        }
        final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(0);
        final AnswerNumericEntry answerNumericEntry = answerAsset.getAnswerAsNumericEntry();
        holder.userAnswerUnit.setText(answerNumericEntry.getUnit());
        renderNumericEntryAnswer(holder, answerNumericEntry);
    }

    // Setting the numerator fires the watcher while the denominator still holds its old text, and
    // setting the denominator fires it again with both new values, so the last write to the raw
    // answer uses both saved parts.
    private void setupFractionNumericEntryAnswer(@NonNull final FractionNumericEntryAnswerHolder holder) {
        Debug.v();

        // Display the user raw answer
        if (mFlashcardAsset.getFlashcardState() != null) {
            final AnswerNumericEntry numericEntry = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            holder.userAnswerNumerator.setText(numericEntry.getNumerator());
            holder.userAnswerDenominator.setText(numericEntry.getDenominator());
        }
        renderFractionNumericEntryAnswer(holder);
    }

    // Measures throwaway copies of the header and answer row layouts to size the grid before
    // GridAdapter shows anything: the width is the row layout's fixed width, the height
    // unspecified. The sizes go into rowHolderHeights, which GridAdapter.updateData, the header
    // holder and empty slots read, so holder.updateData must run after them.
    private void setupDragAndDropAnswers(@NonNull final DragAndDropAnswerHolder holder) {
        int totalClosedLists = 0;

        final View headerView = mLayoutInflater.inflate(R.layout.flashcard_drag_and_drop_column_header, holder.gridRecyclerView, false);
        final View answerColumnView = mLayoutInflater.inflate(R.layout.flashcard_drag_and_drop_answer_row, holder.gridRecyclerView, false);

        // Measure the header and every answer row to work out the height of the grid
        TextView columnHeader = headerView.findViewById(R.id.column_header);
        TextView answerView = answerColumnView.findViewById(R.id.answer_view);
        final int width = View.MeasureSpec.makeMeasureSpec(answerColumnView.getLayoutParams().width, View.MeasureSpec.EXACTLY);
        final int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        answerView.setTypeface(Utils.createTypeface(null, mContext.getResources().getInteger(R.integer.font_weight_normal), Typeface.NORMAL));

        // Status icons are shown only in review mode, so the row is measured with or without them
        // to match what will be drawn.
        answerColumnView.findViewById(R.id.answer_status_holder).setVisibility(hasSelectableAnswers() ? View.GONE : View.VISIBLE);

        int heightOfClosedColumn = holder.gridRecyclerView.getPaddingTop() + holder.gridRecyclerView.getPaddingBottom();

        // Figure out the height of the header column
        int headerTopMargin = ((ViewGroup.MarginLayoutParams) headerView.getLayoutParams()).topMargin;
        int headerBottomMargin = ((ViewGroup.MarginLayoutParams) headerView.getLayoutParams()).bottomMargin;
        // The longest header by character count is measured as the header height and stored under
        // key -1, which ColumnHeaderHolder reads back. Collections.max throws on an empty list, so
        // the card needs at least one column header; GridAdapter also reads headers 0 and 1.
        columnHeader.setText(Collections.max(mFlashcardAsset.getColumnHeaders(), Comparator.comparing(String::length)));
        headerView.measure(width, height);
        holder.rowHolderHeights.put(-1, headerView.getMeasuredHeight());
        heightOfClosedColumn += headerView.getMeasuredHeight() + headerTopMargin + headerBottomMargin;

        int totalOpenLists = 0;
        int answerTopMargin = ((ViewGroup.MarginLayoutParams) answerColumnView.getLayoutParams()).topMargin;
        int answerBottomMargin = ((ViewGroup.MarginLayoutParams) answerColumnView.getLayoutParams()).bottomMargin;
        // Each answer's row height is stored by answer id. Selected answers add to the open total
        // and unselected ones to the closed total, margins included.
        for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
            setAnswerViewText(answerView, answer);
            answerColumnView.measure(width, height);
            holder.rowHolderHeights.put(answer.getId(), answerColumnView.getMeasuredHeight());
            int rowHeight = answerColumnView.getMeasuredHeight() + answerTopMargin + answerBottomMargin;
            if (answer.isSelected()) {
                totalOpenLists += rowHeight;
            } else {
                totalClosedLists += rowHeight;
            }
        }

        // When answers can still be moved, one column may end up holding every answer, so the grid
        // is sized to hold all rows in one column.
        if (hasSelectableAnswers()) {
            totalClosedLists += totalOpenLists;
        } else {
            // In review mode heights of selected answers are added, in list order, while the
            // closed total is below the open total, which matches the empty slots
            // GridAdapter.updateData puts in the first column. Example: unselected 100, two
            // selected rows of 60 (open 120): 100 < 120 adds 60 to give 160, then the loop adds no
            // more.
            for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
                if (totalClosedLists < totalOpenLists && answer.isSelected()) {
                    totalClosedLists += holder.rowHolderHeights.get(answer.getId()) + answerTopMargin + answerBottomMargin;
                }
            }
        }

        // Set the height of the grid
        holder.gridHolder.getLayoutParams().height = heightOfClosedColumn + totalClosedLists;

        holder.updateData();
    }

    // Looks up the hotspot record by the flashcard id; with no record, or no attachment, or no
    // large image URL, the image view is left cleared.
    private void setupHotSpotAnswer(@NonNull final HotSpotHolder holder) {
        final HotspotAsset hotspotAsset = AssetHelper.loadHotspot(mContext.getContentResolver(), mFlashcardAsset.getId());
        Debug.v("Hotspot: %s", hotspotAsset);
        if (hotspotAsset != null) {
            final AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext, hotspotAsset.getAttachmentId());

            Debug.v("attachmentAsset: %s", attachmentAsset);

            // Cancel previous images requests and clear the image holder before we set the new one
            Picasso.get().cancelRequest(holder.hotspotImage);
            holder.hotspotImage.setImageDrawable(null);

            if (attachmentAsset != null && !TextUtils.isEmpty(attachmentAsset.getLargeContentUrl())) {
                String path = Utils.getImagePathWithUrlAsDefault(mContext, attachmentAsset.getLargeContentUrl());
                Debug.v("Image path: %s", path);

                // The image is scaled to the screen width less the global padding on both sides; a
                // target height of 0 tells Picasso to keep the aspect ratio.
                final int imageWidth = mContext.getResources().getDisplayMetrics().widthPixels - (mContext.getResources().getDimensionPixelSize(R.dimen.global_padding) * 2);
                Debug.v("Image width: %s", imageWidth);

                Picasso.get().load(path).resize(imageWidth, 0).into(holder.hotspotImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Debug.v();
                        // On a successful load the same width is passed to setupHotspotImageView,
                        // so target placement uses the scaled image size; a failed load is only
                        // logged.
                        if (mContext != null) {
                            holder.hotspotImage.setContentDescription("Attachment id: " + hotspotAsset.getAttachmentId());
                            setupHotspotImageView(holder, hotspotAsset, imageWidth);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Debug.v();
                    }
                });
            }
        }
    }

    // With a non-null state the name is "icon_" + baseName + answerIndex + state, for example
    // icon_abcd_radio_1_selected; a null state uses baseName as the whole name. When no drawable
    // has that name, the state is not added.
    private void setupState(@NonNull final StateListDrawable stateListDrawable, @NonNull final String baseName, @Nullable final String answerIndex, @Nullable final String state, boolean checkPressed, int[] states) {
        final String name = state == null ? baseName : "icon_" + baseName + (answerIndex == null ? "" : answerIndex) + state;
        Debug.v("name: %s", name);
        int resource = Utils.getResourceDrawableFromString(mContext, name);
        if (resource > 0) {
            Drawable stateDrawable = ContextCompat.getDrawable(mContext, resource);
            Drawable pressedStateDrawable = null;

            // For states flagged checkPressed, a drawable named icon_<baseName>_pressed (no answer
            // index) is drawn on top of the state drawable in a LayerDrawable, where the later
            // layer draws over the earlier one.
            if (checkPressed) {
                final String pressedName = "icon_" + baseName + "_pressed";
                Debug.v("pressed: %s", pressedName);
                resource = Utils.getResourceDrawableFromString(mContext, pressedName);
                if (resource > 0) {
                    pressedStateDrawable = ContextCompat.getDrawable(mContext, resource);
                }
            }

            if (pressedStateDrawable != null) {
                Drawable[] layerDrawables = new Drawable[]{stateDrawable, pressedStateDrawable};
                stateDrawable = new LayerDrawable(layerDrawables);
            }

            stateListDrawable.addState(states, stateDrawable);
        }
    }

    // Opens the exhibit screen through FragmentFactory with the flashcard id as the resource id,
    // passing the topic list along; the context must be a FragmentActivity.
    private void showExhibit(ArrayList<TopicAsset> assets) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_exhibit");
        navigationItemAsset.setResourceId(mFlashcardAsset.getId());
        FragmentFactory.setFragment((FragmentActivity) mContext, navigationItemAsset, assets);
    }

    // Static so the static HighlightAnswerHolder can call it. With checkCount true, the automatic
    // path, it shows the legend only while the stored per-user count is below 3 and then saves
    // count + 1: a stored 2 gives a display and saves 3, and later binds show nothing. With
    // checkCount false, the tap on the legend link, it always shows and leaves the count alone.
    private static void showHighlightAnswerLegend(@NonNull Context context, boolean checkCount) {
        Debug.v("autoDisplay: %b", checkCount);

        // Because every highlight bind calls this, the static reference keeps a second dialog from
        // opening while one is still on screen.
        if (mCustomDialogHighlightLegend == null) {
            final int userId = UserHelper.getActiveUser(context);
            final String key = String.format(Locale.getDefault(), SHARED_PREFS_HIGHLIGHT_LEGEND_DISPLAY_COUNT_USER_X, userId);

            int count = 0;

            // Retrieve the count from shared preferences so we know when to stop displaying the highlight answer legend
            if (checkCount) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                count = preferences.getInt(key, 0);
            }
            Debug.v("count: %d", count);

            if (!checkCount || count < 3) {
                final String differentBackgroundCorrect = context.getString(R.string.highlight_legend_correct_choice_selected);
                final String differentBackgroundIncorrect = context.getString(R.string.highlight_legend_incorrect_choice_selected);
                final String differentBackgroundNotSelected = context.getString(R.string.highlight_legend_correct_choice_not_selected);
                final String spanCheckmark = "highlight-checkmark-%s";
                final String spanSelected = "highlight-selected-%s";
                final String spanUnselected = "highlight-non-selected-%s";

                // Three legend lines, each an icon span followed by a text span with a 2.5 line
                // height. Line one uses the correct checkmark class with the correct selected text
                // class, line two the incorrect checkmark with the incorrect selected text class,
                // and line three reuses the correct checkmark with the non-selected text class.
                // The positional indexes, not the argument order, decide this.
                final String message = String.format(Locale.getDefault(), "<span class=\"%1$s\"></span><span style=\"line-height: 2.5;\" class=\"%4$s\">%2$s</span><br/><span class=\"%5$s\"></span><span style=\"line-height: 2.5;\" class=\"%6$s\">%3$s</span><br/><span class=\"%1$s\"></span><span style=\"line-height: 2.5;\" class=\"%7$s\">%8$s</span>",
                        // Correct
                        String.format(spanCheckmark, "correct"),
                        differentBackgroundCorrect,
                        // Incorrect
                        differentBackgroundIncorrect,
                        String.format(spanSelected, "correct"),
                        String.format(spanCheckmark, "incorrect"),
                        String.format(spanSelected, "incorrect"),
                        // Unselected
                        String.format(spanUnselected, "correct"),
                        differentBackgroundNotSelected
                );

                // Display the legend and clear the reference once it is dismissed
                mCustomDialogHighlightLegend = new CustomDialogFragment.Builder(context)
                        .setTitle(R.string.highlight_answer_legend)
                        .setSubTitle(message)
                        .setOnDismissListener(dialog -> mCustomDialogHighlightLegend = null)
                        .create();
                mCustomDialogHighlightLegend.show();

                // Update the count once the dialog has been shown
                if (checkCount) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    preferences.edit().putInt(key, ++count).apply();
                }
                // The analytics event is logged for automatic and tapped displays, but only when a
                // dialog was actually shown.
                Analytics.getInstance().trackEvent(R.string.event_viewed_answer_legend, mAnalyticsProperties);
            }
        }
    }

    // Number of rows between the question and the footer. Numeric types always give 1, even with
    // no answers. Blank text gives answers divided by columns with integer division, so 7 answers
    // in 3 columns make 2 rows, and the column count must not be 0. Cloze and highlight give no
    // row while answers are selectable. Matrix grid gives only the table while selectable,
    // otherwise the table plus one row per answer.
    int getAnswersItemCount() {
        switch (mFlashcardAsset.getQuestionType()) {
            case "Numeric Entry", "Fractional Numeric Entry" -> {
                if (mFlashcardAsset.getAnswers().size() > 1) {
                    Debug.w("Question type does not support multiple answers");
                }
                return 1;
            }
            case "Blank Text Completion" ->  {
                return mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns();
            }
            case "Cloze / Dropdown", "Highlight" ->  {
                return hasSelectableAnswers() ? 0 : 1;
            }
            case "Bowtie", "Drag and Drop", "Hotspot" ->  {
                return 1;
            }
            case "Matrix Grid" -> {
                return hasSelectableAnswers() ? 1 : mFlashcardAsset.getAnswers().size() + 1;
            }
            default ->  {
                // Multiple choice, SATA and ordered response
                return mFlashcardAsset.getAnswers().size();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Question row plus answer rows plus footer; four multiple choice answers give 6 items,
        // with the footer at position 5.
        return (1 + getAnswersItemCount() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        int itemType;

        // The checks run in order: position 0 is the question and the last position the footer
        // before anything else, so a cloze card with selectable answers (2 items) has the footer
        // at position 1. The matrix grid table is only at the answers offset.
        if (position == 0) {
            itemType = TYPE_QUESTION;
        } else if (position == getItemCount() - 1) {
            itemType = TYPE_FOOTER;
        } else if (position == getAnswersItemOffset() && "Matrix Grid".equals(mFlashcardAsset.getQuestionType())) {
            itemType = TYPE_MATRIX_GRID_ANSWER_TABLE;
        } else {
            itemType =  TYPE_ANSWER;
        }

        return itemType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only the question and answer rows are bound here; the matrix grid table fills itself
        // from its constructor, and FlashcardFooterHolder.bind takes discussion data this method
        // does not have.
        switch (holder.getItemViewType()) {

            case TYPE_QUESTION -> setupQuestionHolder((QuestionHolder) holder);
            case TYPE_ANSWER -> setupAnswerViewHolder(holder, position);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_QUESTION -> {
                holder = new QuestionHolder(mLayoutInflater.inflate(R.layout.flashcard_question, parent, false));
                // The question row and the matrix grid table are marked not recyclable, so each
                // keeps its own views instead of going back to the shared pool.
                holder.setIsRecyclable(false); // Keep this holder from being recycled
            }
            case TYPE_MATRIX_GRID_ANSWER_TABLE -> {
                holder = new MatrixGridAnswerTableHolder(mLayoutInflater.inflate(R.layout.flashcard_matrix_grid_table, parent, false));
                holder.setIsRecyclable(false); // Keep this holder from being recycled
            }
            case TYPE_ANSWER -> holder = createAnswerViewHolder(parent);
            case TYPE_FOOTER -> holder = new FlashcardFooterHolder(mLayoutInflater.inflate(R.layout.flashcard_footer, parent, false));
            // Any type constant not handled above gets a ViewHolder around an empty View.
            default -> holder = new RecyclerView.ViewHolder(new View(mContext)) {};
        }
        // Every created holder is kept in the inherited weak reference list; weak references do
        // not keep the holder alive after RecyclerView lets it go.
        mWeakReferenceViewHolders.add(new WeakReference<>(holder));
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof QuestionHolder) {
            // Embedded content is rebuilt each time the question row is attached, removing the
            // previous fragment first.
            renderEmbedBeforeQuestionContent(((QuestionHolder) holder).embedBeforeHolder);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof QuestionHolder) {
            // Save the height so it can be restored as the minimum height when the holder is bound again
            ((QuestionHolder) holder).holderHeight = holder.itemView.getHeight();
        }
    }

    // Overrides must call this, since it sets the scenario box from the card and category; the
    // question content itself is left to subclasses.
    @CallSuper
    void renderQuestion(@NonNull final QuestionHolder holder) {
        Debug.v();
        holder.scenarioBoxView.setScenarioBox(mFlashcardAsset.getScenarioBox(), mCategoryAsset, mFlashcardAsset);
    }

    private void setupQuestionHolder(@NonNull final QuestionHolder holder) {
        Debug.v();

        // Adjust the height of this item if it was set from a previous state
        holder.itemView.setMinimumHeight(holder.holderHeight);

        // Question
        final boolean multipleChoiceTypes = switch (mFlashcardAsset.getQuestionType()) {
            case "Drag and Drop",
                    "Matrix Grid",
                    "Bowtie" -> false;
            default -> mIsSata;
        };

        holder.selectAllThatApply.setVisibility(multipleChoiceTypes ? View.VISIBLE : View.GONE);

        // Order: scenario box and subclass question content, then attachments, exhibit button and
        // association chips.
        renderQuestion(holder);

        // Attachments
        renderAttachments(holder.attachmentHolder);

        // Exhibit
        renderExhibitButton(holder.exhibitButton);

        // Asset associations
        holder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "question", mFlashcardAsset.getId(), null);

        switch (mFlashcardAsset.getQuestionType()) {
            case "Ordered Response" -> {
                // Ordered response cards get a bottom margin of margin_20 on the question row; the
                // other types do not set that margin here.
                Resources resources = mContext.getResources();
                ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).bottomMargin = resources.getDimensionPixelSize(R.dimen.margin_20);
            }
            case "Blank Text Completion" -> {
                // The content description carries the row count, for example 6 answers in 3
                // columns give "2::Blank Text Completion".
                holder.questionContainer.setContentDescription((mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns()) + "::Blank Text Completion");
            }
            default -> {
                // Do nothing
            }
        }
    }

    /**
     * Build the radio or checkbox state drawable for an answer status view.
     *
     * @param answerStatusView  The view that shows the state
     * @param index             The answer index, used for lettered buttons
     */
    void setupMultipleChoiceStates(@NonNull ImageView answerStatusView, int index) {
        Debug.v();
        StateListDrawable states = new StateListDrawable();
        AnswerButtonType radioType = mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_RADIO : AnswerButtonType.TYPE_RADIO;
        AnswerButtonType buttonType = mIsSata
                ? (mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_CHECKBOX : AnswerButtonType.TYPE_CHECKBOX)
                : radioType;
        switch (buttonType) {
            case TYPE_RADIO -> createButtonStates(states, "radio", null);
            case TYPE_CHECKBOX -> createButtonStates(states, "checkbox", null);
            case TYPE_ABCD_RADIO -> createButtonStates(states, "abcd_radio", "_" + index);
            case TYPE_ABCD_CHECKBOX -> createButtonStates(states, "abcd_checkbox", "_" + index);
            default -> {
            }
        }
        answerStatusView.setImageDrawable(states);
    }

    // Only stores the category; no notify is sent, so it shows up on the next bind.
    public void updateCategory(@NonNull final CategoryAsset categoryAsset) {
        mCategoryAsset = categoryAsset;
    }

    // Must be called before type-specific holders are created, since holders read the card when
    // built: blank text column count, matrix grid span count and the bowtie answer map.
    // notifyDataSetChanged then rebinds every row with the new card and mIsSata.
    public void updateFlashcard(@NonNull final FlashcardAsset flashcardAsset) {
        mFlashcardAsset = flashcardAsset;
        Debug.v("answers: %d", mFlashcardAsset.getAnswers().size());
        // Work out whether several answers may be selected
        switch (mFlashcardAsset.getQuestionType()) {
            case "Single Correct SATA",
                    "SATA",
                    "Drag and Drop",
                    "Matrix Grid",
                    "Bowtie" ->
                mIsSata = true;
            case "Numeric Entry",
                    "Fractional Numeric Entry",
                    "Cloze / Dropdown",
                    "Blank Text Completion",
                    "Ordered Response",
                    "Hotspot",
                    "Highlight" ->
                mIsSata = false;
            // Any other type, plain multiple choice for example, counts as multi-select only when
            // Utils finds more than one correct answer on the card.
            default -> mIsSata = Utils.hasMultipleCorrectAnswers(mFlashcardAsset);
        }
        notifyDataSetChanged();
    }

    // Looks up the question row's child views once; holderHeight stores the height saved in
    // onViewRecycled.
    static class QuestionHolder extends RecyclerView.ViewHolder {

        View questionContainer;
        ViewGroup attachmentHolder;
        ViewGroup embedBeforeHolder;
        ContentSmartView question;
        Button exhibitButton;
        View selectAllThatApply;
        AssetAssociationFlexboxLayout associationsHolderView;
        ScenarioBoxView scenarioBoxView;
        int holderHeight;

        QuestionHolder(View itemView) {
            super(itemView);
            questionContainer = itemView.findViewById(R.id.question_container);
            attachmentHolder = itemView.findViewById(R.id.attachments_holder);
            embedBeforeHolder = itemView.findViewById(R.id.embed_before_holder);
            question = itemView.findViewById(R.id.question);
            exhibitButton = itemView.findViewById(R.id.btn_exhibit);
            selectAllThatApply = itemView.findViewById(R.id.select_all_that_apply);
            associationsHolderView = itemView.findViewById(R.id.associations_holder);
            scenarioBoxView = itemView.findViewById(R.id.scenario_box);
        }
    }

    // Base for rows with an answer status image and optional comparison stats. Its constructor
    // calls getAnswerStatusHolderViewStubId before subclass field initializers run, so overrides
    // may only use state from enclosing instances; with the default 0 no stub is found and the
    // status views come from the row layout itself, if it has them.
    abstract static class AnswerStatusHolder extends RecyclerView.ViewHolder {
        @IdRes
        int getAnswerStatusHolderViewStubId() {
            return 0; // No view stub to inflate by default
        }

        View answerStatusHolder;
        ImageView answerStatusView;
        View answerCompareStatHolder;
        TextView answerCompareStatView;

        AnswerAsset statsAnswerAsset;

        AnswerStatusHolder(View itemView) {
            super(itemView);

            // The stub is inflated before the lookups below, so views declared in the stub's
            // layout can be found by id.
            final ViewStub viewStub = itemView.findViewById(getAnswerStatusHolderViewStubId());
            if (viewStub != null) {
                viewStub.inflate();
            }

            answerStatusHolder = itemView.findViewById(R.id.answer_status_holder);
            answerStatusView = itemView.findViewById(R.id.answer_status_view);
            answerCompareStatHolder = itemView.findViewById(R.id.answer_compare_stat_holder);
            answerCompareStatView = itemView.findViewById(R.id.answer_compare_stat_view);
        }
    }

    // Shows the matrix grid as a horizontal GridLayoutManager whose span count, the number of
    // table rows, is the answer count plus one for the header row. Position p is in table row p %
    // spanCount and table column p / spanCount. Column 0 holds the header and answer texts, and
    // each other column holds one column header over a checkbox per answer. The span count is
    // fixed from the answers present when the holder is built.
    class MatrixGridAnswerTableHolder extends RecyclerView.ViewHolder {

        private final GridLayoutManager gridLayoutManager;
        private final int answersColumnWidth;
        private final int optionsColumnWidth;
        RecyclerView recyclerView;

        MatrixGridAnswerTableHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.matrix_grid_table);

            answersColumnWidth = mContext.getResources().getDimensionPixelSize(R.dimen.answer_matrix_grid_column_width);
            optionsColumnWidth = mContext.getResources().getDimensionPixelSize(R.dimen.answer_matrix_grid_option_column_width);

            gridLayoutManager = new GridLayoutManager(mContext, mFlashcardAsset.getAnswers().size() + 1, RecyclerView.HORIZONTAL, false);
            final MatrixGridAnswerTableAdapter adapter = new MatrixGridAnswerTableAdapter();
            // Draws a copy of column 0 over the grid at x = 0 so the answer texts stay in place
            // while the options scroll sideways, with a one-pixel-dimension grey line at its right
            // edge.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                private ShapeDrawable divider;
                private LinearLayout itemDecorationLayout;

                @Override
                public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.onDrawOver(c, parent, state);
                    // Draw the first column over the grid so it stays in place while scrolling
                    if (itemDecorationLayout == null) {
                        itemDecorationLayout = new LinearLayout(mContext);
                        itemDecorationLayout.setOrientation(LinearLayout.VERTICAL);
                        itemDecorationLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        for (int i = 0; i < gridLayoutManager.getSpanCount(); i++) {
                            final RecyclerView.ViewHolder holder = MatrixGridAnswerTableHolder.this.recyclerView.findViewHolderForAdapterPosition(i);
                            // Uses the laid-out height of the grid cell at the same position
                            // (positions below spanCount are column 0), or MATCH_PARENT when that
                            // cell has no holder yet.
                            final int height = holder != null ? holder.itemView.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT;

                            final MatrixGridAnswerTableAdapter.TextHolder textHolder = adapter.instantiateTextHolder(itemDecorationLayout);
                            textHolder.itemView.getLayoutParams().height = height;
                            adapter.setupTextHolder(textHolder, i, adapter.getItemViewType(i));
                            adapter.setBackground(textHolder.itemView, i);

                            itemDecorationLayout.addView(textHolder.itemView);
                        }

                        final int measuredWidth = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                        // The overlay may be as wide as its content but must be exactly as tall as
                        // the grid.
                        final int measuredHeight = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
                        itemDecorationLayout.measure(measuredWidth, measuredHeight);
                        itemDecorationLayout.layout(0, 0, itemDecorationLayout.getMeasuredWidth(), itemDecorationLayout.getMeasuredHeight());
                    }

                    if (divider == null) {
                        int dividerWidth = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_1);
                        divider = new ShapeDrawable();
                        divider.setTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.mastery_lighter_grey)));
                        divider.setBounds(itemDecorationLayout.getRight() - dividerWidth, itemDecorationLayout.getTop(), itemDecorationLayout.getRight(), itemDecorationLayout.getBottom());
                    }

                    itemDecorationLayout.draw(c);
                    divider.draw(c);
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Responsible for laying out the Matrix Grid Table and deciding how wide each item should be.
         */
        class MatrixGridAnswerTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            private final static int VIEW_TYPE_COLUMN_HEADER = 0;
            private final static int VIEW_TYPE_ANSWER = 1;
            private final static int VIEW_TYPE_CHECKBOX = 2;

            @Override
            public int getItemCount() {
                // One cell per table row in each table column; 3 answers and 3 headers give span 4
                // and 12 cells.
                return (gridLayoutManager.getSpanCount() * mFlashcardAsset.getColumnHeaders().size());
            }

            @Override
            public int getItemViewType(int position) {
                int viewType;
                int spanCount = gridLayoutManager.getSpanCount();
                // Table row 0 of each column is a column header; the other cells in column 0
                // (positions below spanCount) are answer texts; everything else is a checkbox.
                if (position % spanCount == 0) {
                    viewType = VIEW_TYPE_COLUMN_HEADER;
                } else if (position < spanCount) {
                    viewType = VIEW_TYPE_ANSWER;
                } else {
                    viewType = VIEW_TYPE_CHECKBOX;
                }
                return viewType;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                switch (holder.getItemViewType()) {
                    case VIEW_TYPE_COLUMN_HEADER, VIEW_TYPE_ANSWER ->  setupTextHolder((TextHolder) holder, position, holder.getItemViewType());
                    default -> setupCheckboxHolder((CheckboxHolder) holder, position);
                }
            }

            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder;
                switch (viewType) {
                    case VIEW_TYPE_COLUMN_HEADER, VIEW_TYPE_ANSWER -> holder = instantiateTextHolder(parent);
                    default -> holder = instantiateCheckboxHolder(parent);
                }
                return holder;
            }

            /**
             * Position 5 with span 4 is table row 1, column 1: answer index 5 % 4 - 1 = 0 and
             * option index 5 / 4 - 1 = 0. When the answer has no matrix selection list, the cell
             * gets only its striped background.
             */
            private void setupCheckboxHolder(@NonNull CheckboxHolder holder, int position) {
                setBackground(holder.itemView, position);

                int spanCount = gridLayoutManager.getSpanCount();
                int answerPosition = position % spanCount - 1;

                AnswerAsset answer = mFlashcardAsset.getAnswers().get(answerPosition);
                ArrayList<Boolean> matrixGridSelected = answer.getMatrixGridSelected();

                if (matrixGridSelected != null) {
                    int selectionPosition = (position / spanCount) - 1;

                    holder.checkbox.setImageState(null, false);
                    // mIsSata is true for Matrix Grid, so these are checkbox icons; index 0 is
                    // passed because cells have no letter of their own.
                    setupMultipleChoiceStates(holder.checkbox, 0);
                    final boolean selected = matrixGridSelected.get(selectionPosition);
                    holder.itemView.setSelected(selected);
                    holder.checkbox.setSelected(selected);
                    holder.checkbox.setContentDescription(selected ? "Selected" : "Unselected");
                    renderMatrixGridTableOption(holder, answer, selectionPosition);
                }
            }

            /**
             * Column 0 uses the answer column width. Other columns use the option width when the
             * table would not fit the grid's measured width; otherwise they share the leftover
             * width equally. Grid 1000, answer column 400, option width 150 and 4 headers give 400
             * + 3*150 = 850 < 1000, so each option column is (1000 - 400) / 3 = 200. A grid not
             * yet measured has width 0 and gets the option width.
             */
            private void setupTextHolder(@NonNull TextHolder textHolder, int position, int viewType) {
                if (position < gridLayoutManager.getSpanCount()) {
                    textHolder.itemView.getLayoutParams().width = answersColumnWidth;
                } else {
                    int fullWidth = answersColumnWidth + ((mFlashcardAsset.getColumnHeaders().size() - 1) * optionsColumnWidth);
                    int gridWidth = recyclerView.getMeasuredWidth();
                    if (fullWidth >= gridWidth) {
                        textHolder.itemView.getLayoutParams().width = optionsColumnWidth;
                    } else {
                        textHolder.itemView.getLayoutParams().width = (gridWidth - answersColumnWidth) / (mFlashcardAsset.getColumnHeaders().size() - 1);
                    }
                }

                setBackground(textHolder.itemView, position);

                switch (viewType) {
                    case VIEW_TYPE_COLUMN_HEADER -> {
                        textHolder.textView.setGravity(Gravity.CENTER);
                        textHolder.textView.setTypeface(Utils.createTypeface(null, mContext.getResources().getInteger(R.integer.font_weight_bold), Typeface.BOLD));
                        // position / spanCount is the table column, so header 0 sits over the
                        // answer texts and header k over the k-th option column.
                        String header = mFlashcardAsset.getColumnHeaders().get(position / gridLayoutManager.getSpanCount());
                        textHolder.textView.setText(header);
                    }
                    default -> {
                        textHolder.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        textHolder.textView.setTypeface(Utils.createTypeface(null, mContext.getResources().getInteger(R.integer.font_weight_normal), Typeface.NORMAL));
                        // Answer text cells are at positions 1 to spanCount - 1, so position - 1
                        // is the answer index.
                        AnswerAsset answer = mFlashcardAsset.getAnswers().get(position - 1);
                        setAnswerViewText(textHolder.textView, answer);
                    }
                }
            }

            private void setBackground(@NonNull View itemView, int position) {
                // Stripes by table row parity (position % spanCount), so the header row and every
                // even row share one background and odd rows the other, the same in every column
                // and in the overlay.
                int counter = (position % gridLayoutManager.getSpanCount() % 2);
                itemView.setBackgroundResource((counter == 0) ? R.drawable.bg_matrix_grid_even_row : R.drawable.bg_matrix_grid_odd_row);
            }

            private CheckboxHolder instantiateCheckboxHolder(@NonNull ViewGroup parent) {
                return new CheckboxHolder(mLayoutInflater.inflate(R.layout.flashcard_matrix_grid_checkbox_cell, parent, false));
            }

            private TextHolder instantiateTextHolder(@NonNull ViewGroup parent) {
                return new TextHolder(mLayoutInflater.inflate(R.layout.flashcard_matrix_grid_text_cell, parent, false));
            }

            class CheckboxHolder extends RecyclerView.ViewHolder {
                ImageView checkbox;

                CheckboxHolder(View itemView) {
                    super(itemView);
                    checkbox = itemView.findViewById(R.id.checkbox);
                }
            }

            private class TextHolder extends RecyclerView.ViewHolder {

                TextView textView;

                TextHolder(View itemView) {
                    super(itemView);
                    textView = itemView.findViewById(R.id.text);
                }
            }
        }
    }

    // Footer row holding the "view all comments" button for the discussion under the card.
    class FlashcardFooterHolder extends RecyclerView.ViewHolder {

        final Button viewAllComments;

        FlashcardFooterHolder(@NonNull View itemView) {
            super(itemView);
            viewAllComments = itemView.findViewById(R.id.view_all_comments);
        }

        void bind(DiscussionLoader.DiscussionData discussionData) {
            if (discussionData == null) {
                return;
            }
            // The button shows only when the discussion is expanded and fewer comments are visible
            // than exist; otherwise it is hidden.
            int numTotalComments = discussionData.discussionAssets.size();
            if (discussionData.isExpanded && discussionData.numVisibleComments < numTotalComments) {
                // Show the "View all X comments" button.
                viewAllComments.setText(mContext.getString(R.string.view_all_x_comments, numTotalComments));
                viewAllComments.setVisibility(View.VISIBLE);
                // Makes every comment visible and reports the extra rows as inserted at the
                // footer's position, which moves the footer down by that many, then refreshes the
                // footer there. With 10 comments, 3 visible and the footer at 8, items 8 to 14 are
                // inserted and position 15 is refreshed. The total is the one read at bind time.
                viewAllComments.setOnClickListener(view -> {
                    // When the footer button is tapped, show all other Comments.
                    // First update numVisibleComments to hold the total number of comments.
                    int numNewComments = numTotalComments - discussionData.numVisibleComments;
                    discussionData.numVisibleComments = numTotalComments;
                    // Insert the newly visible comments and refresh the item after them.
                    int adapterPosition = getBindingAdapterPosition();
                    notifyItemRangeInserted(adapterPosition, numNewComments);
                    notifyItemChanged(adapterPosition + numNewComments);
                    // Track the VIEWED_ALL_COMMENTS event.
                    Analytics.getInstance().trackEvent(R.string.event_viewed_all_comments, Utils.getFlashcardEventProperties(mContext, mFlashcardAsset));
                });
            } else {
                // Hide the button.
                viewAllComments.setVisibility(View.GONE);
            }
        }
    }

    // The base image plus two target image views; placing the targets is left to the
    // setupHotspotImageView hook.
    static class HotSpotHolder extends RecyclerView.ViewHolder {

        ImageView hotspotImage;
        ImageView hotspotTarget;
        ImageView hotspotTargetCorrect;

        HotSpotHolder(View itemView) {
            super(itemView);
            hotspotImage = itemView.findViewById(R.id.hotspot_image);
            hotspotTarget = itemView.findViewById(R.id.hotspot_target);
            hotspotTargetCorrect = itemView.findViewById(R.id.hotspot_target_correct);
        }
    }

    class BlankTextCompletionAnswerHolder extends RecyclerView.ViewHolder {

        TextView rowDescription;
        LinearLayout answerChoiceHolder;

        /**
         * Inflates one answer cell per column up front; setupBlankTextCompletionAnswers reuses
         * them by index and never adds or removes cells.
         */
        BlankTextCompletionAnswerHolder(View itemView, int columns) {
            super(itemView);
            rowDescription = itemView.findViewById(R.id.row_description);
            answerChoiceHolder = itemView.findViewById(R.id.answer_choice_holder);
            for (int i = 0; i < columns; i++) {
                answerChoiceHolder.addView(mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_answer, answerChoiceHolder, false));
            }
        }
    }

    static class HighlightAnswerHolder extends RecyclerView.ViewHolder {
        ContentSmartView question_answer;
        TextView highlight_answer_legend;

        HighlightAnswerHolder(View itemView) {
            super(itemView);
            question_answer = itemView.findViewById(R.id.highlight_answer);
            highlight_answer_legend = itemView.findViewById(R.id.highlight_answer_legend);
            // Underlines the legend link; tapping it shows the legend with checkCount false, so
            // the per-user display limit does not apply.
            highlight_answer_legend.setPaintFlags(highlight_answer_legend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            highlight_answer_legend.setOnClickListener(view -> {
                // Show the legend on demand
                showHighlightAnswerLegend(itemView.getContext(), false);
            });
        }
    }

    static class ClozeDropdownAnswerHolder extends RecyclerView.ViewHolder {

        ContentSmartView question_answer;

        ClozeDropdownAnswerHolder(View itemView) {
            super(itemView);
            question_answer = itemView.findViewById(R.id.cloze_dropdown_answer);
        }
    }

    static class OrderedResponseAnswerHolder extends RecyclerView.ViewHolder {

        View answerHolder;
        ImageView answerStatusView;
        ContentSmartView answerView;

        OrderedResponseAnswerHolder(View itemView) {
            super(itemView);
            answerHolder = itemView.findViewById(R.id.answer_holder);
            answerStatusView = itemView.findViewById(R.id.answer_status_view);
            answerView = itemView.findViewById(R.id.answer_view);
            // Taps are handled on the row, not on the answer content view.
            answerView.setClickable(false);
        }
    }

    // Row with a disabled correct fraction and the user's editable fraction. The watcher is
    // attached only if answers are selectable when the holder is created, so rows built in review
    // mode never write answer data.
    class FractionNumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {

        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswerNumerator;
        EditText correctAnswerDenominator;
        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswerNumerator;
        EditText userAnswerDenominator;

        FractionNumericEntryAnswerHolder(View itemView) {
            super(itemView);
            correctAnswerHolder = itemView.findViewById(R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswerNumerator = correctAnswerHolder.findViewById(R.id.numerator);
            correctAnswerNumerator.setEnabled(false);
            correctAnswerDenominator = correctAnswerHolder.findViewById(R.id.denominator);
            correctAnswerDenominator.setEnabled(false);

            userAnswerHolder = itemView.findViewById(R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(R.id.icon_status);
            userAnswerNumerator = userAnswerHolder.findViewById(R.id.numerator);
            userAnswerDenominator = userAnswerHolder.findViewById(R.id.denominator);
            if (hasSelectableAnswers()) {
                userAnswerNumerator.addTextChangedListener(this);
                userAnswerDenominator.addTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Debug.v(s);
            boolean hasData = !TextUtils.isEmpty(s.toString());
            String answer = "";
            if (hasData) {
                AnswerNumericEntry numericEntry = new AnswerNumericEntry();
                numericEntry.setNumerator(userAnswerNumerator.getText().toString());
                numericEntry.setDenominator(userAnswerDenominator.getText().toString());
                if (numericEntry.hasValidFractionalEntryData()) {
                    answer = numericEntry.toString();
                }
            }
            Debug.v("Raw answer: %s", answer);
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(answer);
            }

            updateSubmitButtonState();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    // Row with a disabled correct value and the user's editable value, each with a unit label;
    // like the fraction row, it only gets a watcher when answers are selectable at creation time.
    class NumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {

        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswer;
        TextView correctAnswerUnit;
        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswer;
        TextView userAnswerUnit;

        NumericEntryAnswerHolder(View itemView) {
            super(itemView);
            correctAnswerHolder = itemView.findViewById(R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswer = correctAnswerHolder.findViewById(R.id.numeric);
            correctAnswer.setEnabled(false);
            correctAnswerUnit = correctAnswerHolder.findViewById(R.id.unit);
            userAnswerHolder = itemView.findViewById(R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(R.id.icon_status);
            userAnswer = userAnswerHolder.findViewById(R.id.numeric);
            userAnswerUnit = userAnswerHolder.findViewById(R.id.unit);
            if (hasSelectableAnswers()) {
                userAnswer.addTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Debug.v(s);
            boolean hasData = !TextUtils.isEmpty(s.toString());
            String answer = "";
            if (hasData) {
                AnswerNumericEntry numericEntry = new AnswerNumericEntry();
                numericEntry.setNumeric(s.toString());
                if (numericEntry.hasValidNumericEntryData()) {
                    answer = numericEntry.toString();
                }
            }
            Debug.v("Raw answer: %s", answer);
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(answer);
            }

            updateSubmitButtonState();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    /**
     * Holder for multiple choice, SATA and matrix grid answer rows.
     */
    class MultipleChoiceAnswerHolder extends AnswerStatusHolder {
        View answerItem;
        ContentSmartView answerView;
        ImageView answerHideView;
        ViewGroup answerRationaleHolder;
        View answerRationaleDivider;
        ContentSmartView answerRationaleView;
        View answerRationaleViewOverlay;

        MultipleChoiceAnswerHolder(View itemView) {
            super(itemView);
            answerView = itemView.findViewById(R.id.answer_view);
            answerHideView = itemView.findViewById(R.id.answer_hide);
            answerRationaleHolder = itemView.findViewById(R.id.answer_rationale_holder);
            answerRationaleDivider = itemView.findViewById(R.id.answer_rationale_divider);
            answerRationaleView = itemView.findViewById(R.id.answer_rationale);
            answerRationaleViewOverlay = itemView.findViewById(R.id.view_overlay);
            answerItem = itemView.findViewById(R.id.answer_item);

            // Set the background color of the answer item
            answerItem.setBackground(getAnswerHolderBackground());
        }
    }

    // Bowtie answers in three horizontally paged columns, one column per page. The answers are
    // grouped once, when the holder is created, into a map keyed by column number as a string, "1"
    // to "3", which each ColumnHolder.bind reads.
    class BowtieAnswerHolder extends RecyclerView.ViewHolder {
        RecyclerView bowtieRecyclerView;
        final HashMap<String, ArrayList<AnswerAsset>> answerMap;

        BowtieAnswerHolder(View itemView) {
            super(itemView);
            answerMap = Utils.getAnswerMapForBowtie(mFlashcardAsset.getAnswers());
            bowtieRecyclerView = itemView.findViewById(R.id.bowtie_recycler_view);

            final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(bowtieRecyclerView);

            bowtieRecyclerView.setAdapter(new BowtieAdapter());
            bowtieRecyclerView.addOnScrollListener(new AnswerHorizontalScrollListener(pagerSnapHelper));

            // Start on the middle column
            bowtieRecyclerView.smoothScrollToPosition(1);
        }

        /**
         * Returns the answer rows of the column views now on screen, and only when this holder
         * sits at the answers offset; header rows and columns whose holder is not found are left
         * out.
         */
        ArrayList<AnswerStatusHolder> getAllAnswerStatusHolders() {

            ArrayList<AnswerStatusHolder> holders = new ArrayList<>();
            int adapterPosition = getBindingAdapterPosition();

            if (adapterPosition == getAnswersItemOffset()) {
                for (int i = 0; i < bowtieRecyclerView.getChildCount(); i++) {
                    RecyclerView.ViewHolder viewHolder = bowtieRecyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof BowtieAdapter.ColumnHolder bowtieColumnHolder) {
                        for (int j = 0; j < bowtieColumnHolder.bowtieColumn.getChildCount(); j++) {
                            RecyclerView.ViewHolder row = bowtieColumnHolder.bowtieColumn.findViewHolderForAdapterPosition(j);
                            if (row instanceof BowtieAdapter.ColumnHolder.ColumnAdapter.AnswerRowHolder answerRowHolder) {
                                holders.add(answerRowHolder);
                            }
                        }
                    }
                }
            }
            return holders;
        }

        /**
         * Bowtie columns of data.
         */
        class BowtieAdapter extends RecyclerView.Adapter<BowtieAdapter.ColumnHolder> {

            @Override
            public void onBindViewHolder(@NonNull BowtieAdapter.ColumnHolder holder, int position) {
                holder.bind();
            }

            @Override
            @NonNull
            public BowtieAdapter.ColumnHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BowtieAdapter.ColumnHolder(mLayoutInflater.inflate(R.layout.flashcard_bowtie_column, parent, false));
            }

            @Override
            public int getItemCount() {
                // Always three columns, matching the keys "1" to "3" in answerMap.
                return 3;
            }

            class ColumnHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

                RecyclerView bowtieColumn;
                private final ColumnAdapter columnAdapter;

                private ColumnHolder(View itemView) {
                    super(itemView);
                    bowtieColumn = itemView.findViewById(R.id.bowtie_column);
                    columnAdapter = new ColumnAdapter();
                    bowtieColumn.setAdapter(columnAdapter);
                }

                @Override
                public void bind() {
                    // Adapter positions 0 to 2 become column numbers 1 to 3, used for the
                    // accessibility text, the answerMap key and the column's data.
                    int position = getBindingAdapterPosition() + 1;
                    bowtieColumn.setContentDescription(mContext.getString(R.string.column_number_x, position));
                    final String key = String.valueOf(position);
                    columnAdapter.updateData(answerMap.get(key), position);
                }

                /**
                 * The adapter for a RecyclerView filled with the items for a Bowtie column.
                 */
                class ColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

                    /**
                     * Positions below requiredSelectedAnswers are the slots for chosen answers (a
                     * null entry is an empty slot), the position equal to it is the header or
                     * divider, and the remaining positions list the answers to choose from.
                     */
                    private final static int VIEW_TYPE_HEADER = 0;
                    private final static int VIEW_TYPE_ANSWER = 1;

                    private final ArrayList<AnswerAsset> columnData = new ArrayList<>();
                    private ArrayList<AnswerAsset> columnAnswers = new ArrayList<>();
                    private int columnNumber;
                    private int requiredSelectedAnswers;

                    @Override
                    public int getItemCount() {
                        return columnData.size();
                    }

                    @Override
                    public int getItemViewType(int position) {
                        // With 2 required answers, positions 0 and 1 are slots, position 2 is the
                        // header and position 3 onwards are options.
                        return position == requiredSelectedAnswers ? VIEW_TYPE_HEADER : VIEW_TYPE_ANSWER;
                    }

                    @Override
                    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                        ((ViewHolderBinder) holder).bind();
                    }

                    @NonNull
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        return (viewType != VIEW_TYPE_HEADER)
                                ? new ColumnAdapter.AnswerRowHolder(mLayoutInflater.inflate(R.layout.flashcard_bowtie_answer_row, parent, false))
                                : new ColumnAdapter.HeaderHolder(mLayoutInflater.inflate(hasSelectableAnswers() ? R.layout.flashcard_bowtie_column_header : R.layout.flashcard_bowtie_divider, parent, false));
                    }

                    private AnswerAsset getAnswerAtPosition(int position) {
                        // May return null: an empty slot holds null in columnData.
                        return columnData.get(position);
                    }

                    private int getAnswerPosition(AnswerAsset answerAsset) {
                        return columnData.indexOf(answerAsset);
                    }

                    /**
                     * columnData is filled only through updateBowtieColumnData, here or after a
                     * click, so rows, and the AnswerRowHolders that read columnNumber when built,
                     * can only exist after this has set the column number.
                     */
                    void updateData(ArrayList<AnswerAsset> columnAnswers, int columnNumber) {
                        this.columnAnswers = columnAnswers;
                        this.columnNumber = columnNumber;
                        requiredSelectedAnswers = Utils.getNumRequiredAnswersForBowtieColumn(columnNumber);
                        updateBowtieColumnData(columnData, columnAnswers, requiredSelectedAnswers);
                        notifyDataSetChanged();
                    }

                    class AnswerRowHolder extends AnswerStatusHolder implements ViewHolderBinder {

                        View answerHolder;
                        TextView answerView;

                        AnswerRowHolder(View itemView) {
                            super(itemView);
                            answerHolder = itemView.findViewById(R.id.answer_holder);
                            answerView = itemView.findViewById(R.id.answer_view);
                            // The background is chosen by column number when the row is created;
                            // updateData has already set it before any row exists.
                            answerHolder.setBackgroundResource(getAnswerBackgroundResId());
                        }

                        @Override
                        @IdRes
                        int getAnswerStatusHolderViewStubId() {
                            // In review mode column 1 inflates the right-hand status stub and the
                            // other columns the left-hand one; with selectable answers no stub is
                            // inflated.
                            return !hasSelectableAnswers() ? (columnNumber == 1 ? R.id.bowtie_right_answer_status_holder : R.id.bowtie_left_answer_status_holder) : 0;
                        }

                        @Override
                        public void bind() {
                            // A tap on an empty slot does nothing. An unselected answer can be
                            // chosen only while at least one slot below requiredSelectedAnswers is
                            // empty; a selected answer can always be released.
                            final View.OnClickListener clickListener = view -> {
                                int position = getBindingAdapterPosition();

                                AnswerAsset answer = getAnswerAtPosition(position);
                                // Verify that the item clicked has a valid answer
                                if (answer != null) {

                                    boolean isSelected = answer.isSelected();

                                    // Select this answer if there are still selectable positions...
                                    boolean selectable = false;
                                    if (!isSelected) {
                                        for (int i = 0; i < requiredSelectedAnswers; i++) {
                                            if (getAnswerAtPosition(i) == null) {
                                                selectable = true;
                                                break;
                                            }
                                        }
                                    }

                                    // Process the answer click
                                    if (isSelected || selectable) {
                                        HashMap<String, String> properties = new HashMap<>(mAnalyticsProperties);
                                        properties.put(mContext.getString(R.string.property_answer_id), String.valueOf(answer.getId()));

                                        // The selection is flipped before the column data is
                                        // rebuilt, so getAnswerPosition afterwards gives the
                                        // answer's new place.
                                        answer.setSelected(!isSelected);

                                        updateBowtieColumnData(columnData, columnAnswers, requiredSelectedAnswers);
                                        updateSubmitButtonState();

                                        final int[] startLocation = new int[2];
                                        answerHolder.getLocationOnScreen(startLocation);
                                        final int targetPosition = getAnswerPosition(answer);
                                        // When chosen, the tapped option row is hidden and
                                        // reported removed, and the target slot, which held an
                                        // empty placeholder, is reported changed. When released,
                                        // the slot is reported changed back to a placeholder and
                                        // the option row reported inserted at its new position.
                                        if (answer.isSelected()) {
                                            itemView.setAlpha(0);
                                            notifyItemRemoved(position);
                                            notifyItemChanged(targetPosition);
                                            Analytics.getInstance().trackEvent(R.string.event_selected_answer, properties);
                                        } else {
                                            notifyItemChanged(position);
                                            notifyItemInserted(targetPosition);
                                            Analytics.getInstance().trackEvent(R.string.event_deselected_answer, properties);
                                        }

                                        // Posted so it runs after the list has laid out the
                                        // changes: the target row is moved back to where the tap
                                        // happened and slid to its place, raised to the small
                                        // elevation until the slide ends.
                                        itemView.post(() -> {
                                            final AnswerRowHolder targetHolder = (AnswerRowHolder) bowtieColumn.findViewHolderForAdapterPosition(targetPosition);
                                            if (targetHolder != null) {
                                                targetHolder.itemView.setAlpha(1);
                                                targetHolder.itemView.setElevation(mContext.getResources().getDimensionPixelSize(R.dimen.elevation_xsmall));

                                                final int[] endLocation = new int[2];
                                                targetHolder.answerHolder.getLocationOnScreen(endLocation);
                                                int translationY = startLocation[1] - endLocation[1];
                                                targetHolder.answerHolder.setTranslationY(translationY);
                                                targetHolder.answerHolder.animate().setDuration(
                                                        mContext.getResources().getInteger(R.integer.animation_duration)).translationY(0)
                                                        .setListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                targetHolder.itemView.setElevation(0);
                                                            }
                                                        }).start();
                                            }
                                        });
                                    }
                                }
                            };

                            final int position = getBindingAdapterPosition();
                            final AnswerAsset answer = getAnswerAtPosition(position);
                            // True only in review mode for slot positions; it picks the semi-bold
                            // font in setupAsBowtieAnswer and is passed on to the render hook.
                            final boolean lastColumn = !hasSelectableAnswers() && position < requiredSelectedAnswers;

                            answerHolder.setEnabled(answer != null);
                            // In review mode every row is drawn selected; otherwise only rows
                            // holding a chosen answer are.
                            answerHolder.setSelected(!hasSelectableAnswers() || (answer != null && answer.isSelected()));
                            // Answer rows use the 16 text size and empty slots use the 12 size for
                            // their placeholder text.
                            answerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(answer != null ? R.dimen.text_size_16 : R.dimen.text_size_12));
                            if (answer != null) {
                                if (answerHolder.isSelected()) {
                                    // A selected answer is drawn as a slot and an unselected one
                                    // as a plain option; an empty slot is drawn as a slot with the
                                    // column's placeholder text.
                                    setupAsBowtieAnswer(lastColumn);
                                } else {
                                    setupAsAnswerOption();
                                }
                                setAnswerViewText(answerView, answer);
                            } else {
                                setupAsBowtieAnswer(lastColumn);
                                answerView.setText(Utils.getBowtieColumnPlaceHolderStringRes(columnNumber));
                            }

                            renderBowtieAnswerRow(this, answer, clickListener, lastColumn);
                        }

                        private void setupAsAnswerOption() {
                            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            answerView.setTypeface(Utils.createTypeface(null, mContext.getResources().getInteger(R.integer.font_weight_normal), Typeface.NORMAL));
                        }

                        /**
                         * With a single required answer the slot is twice the base height and
                         * centered. Otherwise each slot is the base height, placed at the bottom
                         * when its position is divisible by 3 and at the top otherwise, so with 2
                         * slots position 0 is at the bottom of its cell and position 1 at the top.
                         */
                        private void setupAsBowtieAnswer(boolean lastColumn) {
                            final Resources resources = mContext.getResources();

                            final int height = resources.getDimensionPixelSize(R.dimen.bowtie_selected_answer_holder_height);
                            if (requiredSelectedAnswers == 1) {
                                itemView.getLayoutParams().height = height * 2;
                                ((FrameLayout.LayoutParams) answerHolder.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
                            } else {
                                itemView.getLayoutParams().height = height;
                                ((FrameLayout.LayoutParams) answerHolder.getLayoutParams()).gravity = getBindingAdapterPosition() % 3 == 0 ? Gravity.BOTTOM : Gravity.TOP;
                            }
                            answerView.setTypeface(Utils.createTypeface(null, resources.getInteger(lastColumn ? R.integer.font_weight_semi_bold : R.integer.font_weight_normal), lastColumn ? Typeface.BOLD : Typeface.NORMAL));
                        }

                        @DrawableRes
                        private int getAnswerBackgroundResId() {
                            // Column 1 and column 2 have their own backgrounds; any other column
                            // number uses the column three background.
                            return columnNumber == 1 ? R.drawable.bg_bowtie_column_one : (columnNumber == 2 ? R.drawable.bg_bowtie_column_two : R.drawable.bg_bowtie_column_three);
                        }
                    }

                    private class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
                        TextView columnHeader;
                        View correctAnswerLabel;

                        HeaderHolder(View itemView) {
                            super(itemView);
                            columnHeader = itemView.findViewById(R.id.column_header);
                            correctAnswerLabel = itemView.findViewById(R.id.correct_answer_label);
                        }

                        @Override
                        public void bind() {
                            // Either view may be missing, depending on whether the header or the
                            // divider layout was inflated, so both are checked for null. The label
                            // is visible only in column 2; INVISIBLE keeps its space in the other
                            // columns.
                            if (columnHeader != null) {
                                columnHeader.setText(Utils.getBowtieColumnHeaderStringRes(columnNumber));
                            }

                            if (correctAnswerLabel != null) {
                                correctAnswerLabel.setVisibility(columnNumber == 2 ? View.VISIBLE : View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    // Logs a swipe event each time the snapped column changes: a higher position logs a left
    // swipe, a lower one a right swipe, and the same position logs nothing. It starts at 0, so the
    // bowtie's first scroll to its middle column is also counted. It is a static class, so it uses
    // the shared static analytics map.
    static class AnswerHorizontalScrollListener extends RecyclerView.OnScrollListener {

        private final PagerSnapHelper mPagerSnapHelper;
        private int mSnapPosition = 0;

        AnswerHorizontalScrollListener(@NonNull PagerSnapHelper mPagerSnapHelper) {
            this.mPagerSnapHelper = mPagerSnapHelper;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                final View snapView = mPagerSnapHelper.findSnapView(layoutManager);
                if (snapView != null) {
                    int snapPosition = recyclerView.getLayoutManager().getPosition(snapView);
                    if (snapPosition > mSnapPosition) {
                        Analytics.getInstance().trackEvent(R.string.event_swiped_left, mAnalyticsProperties);
                    } else if (snapPosition < mSnapPosition) {
                        Analytics.getInstance().trackEvent(R.string.event_swiped_right, mAnalyticsProperties);
                    }
                    mSnapPosition = snapPosition;
                }
            }
        }
    }

    // Two-column drag-and-drop grid: answers not chosen are listed under the first header and
    // chosen answers under the second. setupDragAndDropAnswers measures the rows into
    // rowHolderHeights and sets gridHolder's height before calling updateData, which builds the
    // list GridAdapter shows.
    class DragAndDropAnswerHolder extends RecyclerView.ViewHolder {

        private final View gridHolder;
        RecyclerView gridRecyclerView;
        private final SparseIntArray rowHolderHeights = new SparseIntArray();
        private final GridAdapter gridAdapter;

        DragAndDropAnswerHolder(@NonNull View itemView) {
            super(itemView);
            gridHolder = itemView.findViewById(R.id.grid_holder);
            gridRecyclerView = itemView.findViewById(R.id.grid_recycler_view);
            gridAdapter = new GridAdapter();

            gridRecyclerView.setAdapter(gridAdapter);
            final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(gridRecyclerView);
            gridRecyclerView.addOnScrollListener(new AnswerHorizontalScrollListener(pagerSnapHelper));
        }

        private void updateData() {
            gridAdapter.updateData();
        }

        /**
         * Collects answer rows for positions 0 to childCount - 1; headers, empty slots and
         * positions with no holder found are skipped.
         */
        ArrayList<AnswerStatusHolder> getAllAnswerStatusHolders() {

            ArrayList<AnswerStatusHolder> holders = new ArrayList<>();

            for (int i = 0; i < gridRecyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = gridRecyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof GridAdapter.AnswerRowHolder answerRowHolder) {
                    holders.add(answerRowHolder);
                }
            }
            return holders;
        }

        @SuppressWarnings("unchecked")
        class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            private static final int VIEW_TYPE_COLUMN_HEADER = 0;
            private static final int VIEW_TYPE_ANSWER = 1;
            private static final int VIEW_TYPE_EMPTY = 2;

            /**
             * Flat list in order: header 0, unselected answers, numEmptySpaces nulls, header 1,
             * selected answers, and while answers are selectable a trailing null when nothing is
             * chosen. AnswerAsset items are answer rows, String items headers and null items empty
             * slots.
             */
            private final ArrayList<Object> allData = new ArrayList<>();
            private int numEmptySpaces;

            @Override
            public int getItemCount() {
                return allData.size();
            }

            @Override
            public int getItemViewType(int position) {
                final Object dataAtIndex = allData.get(position);
                // Items are told apart by class: AnswerAsset as an answer row, String as a header,
                // and null as an empty slot.
                return (dataAtIndex instanceof AnswerAsset) ? VIEW_TYPE_ANSWER : (dataAtIndex instanceof String ? VIEW_TYPE_COLUMN_HEADER : VIEW_TYPE_EMPTY);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((ViewHolderBinder) holder).bind();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return switch (viewType) {
                    case VIEW_TYPE_ANSWER ->
                            new DragAndDropAnswerHolder.GridAdapter.AnswerRowHolder(mLayoutInflater.inflate(R.layout.flashcard_drag_and_drop_answer_row, parent, false));
                    case VIEW_TYPE_COLUMN_HEADER ->
                            new DragAndDropAnswerHolder.GridAdapter.ColumnHeaderHolder(mLayoutInflater.inflate(R.layout.flashcard_drag_and_drop_column_header, parent, false));
                    default -> new EmptyHolder(mLayoutInflater.inflate(R.layout.flashcard_drag_and_drop_empty_row, parent, false));
                };
            }

            private AnswerAsset getAnswerAtPosition(int position) {
                Object object = allData.get(position);
                return (object instanceof AnswerAsset) ? (AnswerAsset) object : null;
            }

            private int getAnswerPosition(@NonNull AnswerAsset answerAsset) {
                return allData.indexOf(answerAsset);
            }

            /**
             * Rebuilds the whole list from the card's answers. With selectable answers, 4 answers
             * and d chosen, the list is [header 0, a, b, c, empty, header 1, d]; with none chosen
             * it is [header 0, a, b, c, d, header 1, empty].
             */
            private void updateData() {

                ArrayList<AnswerAsset> unselectedAnswers = new ArrayList<>();
                ArrayList<AnswerAsset> selectedAnswers = new ArrayList<>();
                numEmptySpaces = 0;
                allData.clear();

                int unselectedHeight = 0;
                int selectedHeight = 0;
                for (AnswerAsset answer : mFlashcardAsset.getAnswers()) {
                    if (answer.isSelected()) {
                        selectedAnswers.add(answer);
                        selectedHeight += rowHolderHeights.get(answer.getId());
                    } else {
                        unselectedAnswers.add(answer);
                        unselectedHeight += rowHolderHeights.get(answer.getId());
                    }
                }

                // In review mode empty slots are added to the first column until it is at least as
                // tall as the second; each slot takes the next selected answer's height. The sum
                // of all selected heights covers selectedHeight, so the loop ends before it runs
                // out of selected answers.
                if (!hasSelectableAnswers()) {
                    // Add empty slots to the unselected column until it is as tall as the selected column
                    while (unselectedHeight < selectedHeight) {
                        AnswerAsset fillerAnswer = selectedAnswers.get(numEmptySpaces++);
                        unselectedHeight = unselectedHeight + rowHolderHeights.get(fillerAnswer.getId());
                    }
                } else {
                    // With selectable answers, each chosen answer leaves an empty slot behind in
                    // the first column, so both columns keep a slot for every answer.
                    numEmptySpaces = selectedAnswers.size();
                }

                allData.add(mFlashcardAsset.getColumnHeaders().get(0));
                allData.addAll(unselectedAnswers);
                // Arrays.asList over a new Object array adds numEmptySpaces nulls, each becoming
                // an empty slot row.
                allData.addAll(Arrays.asList(new Object[numEmptySpaces]));

                allData.add(mFlashcardAsset.getColumnHeaders().get(1));
                allData.addAll(selectedAnswers);

                // The trailing null gives the second column an empty drop target when no answer is
                // chosen.
                if (hasSelectableAnswers()) {
                    if (numEmptySpaces == 0) {
                        allData.add(null);
                    }
                }
            }

            private class ColumnHeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

                TextView columnHeader;

                ColumnHeaderHolder(View itemView) {
                    super(itemView);
                    columnHeader = itemView.findViewById(R.id.column_header);
                }

                @Override
                public void bind() {
                    String columnHeaderText = (String) allData.get(getBindingAdapterPosition());
                    columnHeader.setText(columnHeaderText);
                    // The header takes the height measured for the longest header (key -1), or
                    // keeps its layout height when nothing was measured.
                    itemView.getLayoutParams().height = rowHolderHeights.get(-1, itemView.getLayoutParams().height);
                }
            }

            class AnswerRowHolder extends AnswerStatusHolder implements ViewHolderBinder {

                TextView answerView;

                AnswerRowHolder(View itemView) {
                    super(itemView);
                    answerView = itemView.findViewById(R.id.answer_view);
                }

                @Override
                public void bind() {
                    // The position and the empty slot count are read before updateData changes
                    // them, since the notify calls below are worked out from the old and new
                    // lists.
                    final View.OnClickListener onClickListener = v -> {

                        final int startingAdapterPosition = getBindingAdapterPosition();
                        final int startingAdapterOffset = numEmptySpaces;
                        final AnswerAsset answer = getAnswerAtPosition(startingAdapterPosition);
                        if (answer != null) {
                            HashMap<String, String> properties = new HashMap<>(mAnalyticsProperties);
                            properties.put(mContext.getString(R.string.property_answer_id), String.valueOf(answer.getId()));

                            answer.setSelected(!answer.isSelected());

                            updateData();
                            updateSubmitButtonState();

                            final int[] startLocation = new int[2];
                            itemView.getLocationOnScreen(startLocation);
                            final int newAdapterPosition = GridAdapter.this.getAnswerPosition(answer);

                            // Selecting b from [header 0, a, b, c, d, header 1, empty]: b is
                            // removed at 2, an empty slot is inserted at 6 - 1 - 1 = 4, the
                            // trailing placeholder at 6 is removed because there were no slots
                            // before, and b is inserted at 6, giving [header 0, a, c, d, empty,
                            // header 1, b]. Releasing b reverses this: remove 6, remove the slot
                            // at 4, insert the trailing placeholder at 5, and insert b at 2.
                            GridAdapter.this.notifyItemRemoved(startingAdapterPosition);
                            if (answer.isSelected()) {
                                final int targetPosition = newAdapterPosition - GridAdapter.this.numEmptySpaces - 1;
                                GridAdapter.this.notifyItemInserted(targetPosition);
                                if (hasSelectableAnswers() && startingAdapterOffset == 0) {
                                    // The trailing placeholder slot is replaced by the first selected answer
                                    GridAdapter.this.notifyItemRemoved(newAdapterPosition);
                                }
                                Analytics.getInstance().trackEvent(R.string.event_selected_answer, properties);
                            } else {
                                final int targetPosition = (startingAdapterPosition - startingAdapterOffset) - 1;
                                GridAdapter.this.notifyItemRemoved(targetPosition);
                                if (hasSelectableAnswers() && GridAdapter.this.numEmptySpaces == 0) {
                                    // The trailing placeholder slot returns once no answer is selected
                                    GridAdapter.this.notifyItemInserted(targetPosition + 1);
                                }
                                Analytics.getInstance().trackEvent(R.string.event_deselected_answer, properties);
                            }
                            GridAdapter.this.notifyItemInserted(newAdapterPosition);

                            // Posted so it runs after the list has laid out the changes: the moved
                            // row is shifted back to where it was tapped on both axes and then
                            // slid into place, after being made fully visible.
                            itemView.post(() -> {
                                RecyclerView.ViewHolder removedHolder = gridRecyclerView.findViewHolderForAdapterPosition(newAdapterPosition);
                                if (removedHolder != null) {
                                    final int[] endLocation = new int[2];
                                    removedHolder.itemView.getLocationOnScreen(endLocation);
                                    int translationX = startLocation[0] - endLocation[0];
                                    int translationY = startLocation[1] - endLocation[1];
                                    removedHolder.itemView.setTranslationX(translationX);
                                    removedHolder.itemView.setTranslationY(translationY);
                                    removedHolder.itemView.setAlpha(1);
                                    removedHolder.itemView.animate().setDuration(mContext.getResources().getInteger(R.integer.animation_duration)).translationX(0).translationY(0).start();
                                }
                            });
                        }
                    };

                    final AnswerAsset answer = (AnswerAsset) allData.get(getBindingAdapterPosition());
                    // Chosen answers are drawn medium weight and bold, unchosen ones normal.
                    final Typeface typeface = Utils.createTypeface(null, mContext.getResources().getInteger(answer.isSelected() ? R.integer.font_weight_medium : R.integer.font_weight_normal), answer.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
                    answerView.setTypeface(typeface);
                    setAnswerViewText(answerView, answer);

                    itemView.setBackgroundResource(R.drawable.bg_white_with_light_grey_outline);
                    itemView.setSelected(answer.isSelected());
                    renderDragAndDropAnswerRow(this, answer, onClickListener);
                }
            }

            /**
             * Empty slot row; its look depends on whether it is the final item in the list.
             */
            private class EmptyHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

                EmptyHolder(View itemView) {
                    super(itemView);
                }

                @Override
                public void bind() {
                    int adapterPosition = getBindingAdapterPosition();
                    // The final item in the list is the trailing drop target and gets the dashed
                    // outline.
                    if (adapterPosition == (allData.size() - 1)) {
                        itemView.setBackgroundResource(R.drawable.light_grey_with_dashed_outline);
                    } else {
                        // The k-th empty slot takes the height of the k-th selected answer, the
                        // same answer the filler loop in updateData used. In [header 0, a, empty,
                        // empty, header 1, x, y] with 2 slots, position 2 reads 2 + 2 + 1 = 5 (x)
                        // and position 3 reads 6 (y).
                        final AnswerAsset answer = getAnswerAtPosition((adapterPosition + numEmptySpaces) + 1);
                        if (answer != null) {
                            itemView.getLayoutParams().height = rowHolderHeights.get(answer.getId(), itemView.getLayoutParams().height);
                        }
                        itemView.setBackgroundResource(0);
                    }
                }
            }
        }
    }

}
