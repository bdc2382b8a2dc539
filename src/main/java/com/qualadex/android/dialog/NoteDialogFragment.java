package com.qualadex.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;

import java.util.HashMap;
import java.util.Map;

/**
 * Note dialog fragment. Displays form for a user to save or delete a note or create a new
 * state record of {@link NoteState}.
 */
public class NoteDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Listener interface for handling dismiss events.
     */
    public interface OnUpdateListener {
        /**
         * Called when post actions are performed.
         *
         * @param noteState The state object containing note.
         */
        void onUpdate(@NonNull NoteState noteState);
    }

    /**
     * Keys shared by newInstance and onCreate; a renamed key on one side leaves that field null on
     * the other.
     */
    private static final String KEY_NOTABLE_ASSET = "key_notable_asset";
    private static final String KEY_CONTEXT_ASSET = "key_context_asset";
    private static final String KEY_NOTE_STATE = "key_note_state";

    /**
     * The note state object. This will be null if there are no previously saved note. Otherwise,
     * it will be updated for either a save or delete.
     */
    private NoteState mNoteState;

    /**
     * The asset for which this note is being left on.
     */
    private Syncable mNotableAsset;

    /**
     * The asset within which this note is being left. The context may be null.
     */
    private Syncable mContextAsset;

    private TextView mTitleText;
    private EditText mInputText;

    private Button mSubmitButton;
    private ImageView mDeleteButton;
    private ImageView mClosetButton;

    private OnUpdateListener mOnUpdateListener;

    /**
     * Notify the listener and close the dialog.
     */
    private void close() {
        Debug.v();
        if (mOnUpdateListener != null) {
            mOnUpdateListener.onUpdate(mNoteState);
        }

        // dismiss this dialog even if the state was already saved
        dismissAllowingStateLoss();
    }

    /**
     * Delete a saved note.
     */
    private void delete() {
        // Nothing changes until the user confirms. The delete action sits on the negative button,
        // and the neutral cancel only closes the confirmation.
        Debug.v();
        new CustomDialogFragment.Builder(mContext)
            .setIcon(R.drawable.ic_alert).setIconHeight(R.dimen.dialog_ic_alert_height)
            .setSubTitle(R.string.delete_note_confirmation)
            .setNegativeButton(R.string.delete, (dialogInterface, i) -> {
                Debug.v();
                // mark deleted and update
                long now = System.currentTimeMillis();
                // A delete does not remove the record. The state is saved again with the deleted
                // flag and a fresh updatedAt, like any other edit.
                mNoteState.setUpdatedAt(now);
                mNoteState.setDeleted(true);
                AssetHelper.saveState(mContext, mNoteState);
                mNoteState = null;
                // track event
                Map<String, String> properties = new HashMap<>();
                // mNotableAsset must be non-null here and in save(), although newInstance accepts
                // null for it.
                properties.put(getString(R.string.property_asset_id), String.valueOf(mNotableAsset.getId()));
                properties.put(getString(R.string.property_asset_type), mNotableAsset.getType());
                Analytics.getInstance().trackEvent(R.string.event_deleted_note, properties);
                // close, the note is deleted now
                close();
            })
            .setNeutralButton(android.R.string.cancel, null)
            .create().show();
    }

    /**
     * Create a new instance.
     *
     * @param navigationItemAsset The asset for which this fragment was initiated from. Used for
     *                            the message in the title only.
     * @param noteState           Note state object, may be null for no saved note for this context.
     * @param notableAsset        The asset for which this note is being left on.
     * @param contextAsset        The asset within which this note is being left. See
     *                            {@link #mContextAsset}.
     * @return The dialog fragment.
     */
    public static <T extends Syncable> NoteDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                                      @Nullable NoteState noteState,
                                                                      @Nullable T notableAsset,
                                                                      @Nullable T contextAsset) {
        Debug.v();
        NoteDialogFragment fragment = new NoteDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItemAsset);
        // A null state is stored as is; onCreate reads it back as null, which puts the dialog in
        // create mode.
        args.putParcelable(KEY_NOTE_STATE, noteState);
        // Whatever type T is must also implement Parcelable, or this cast throws
        // ClassCastException; a null asset passes the cast and is stored as null.
        args.putParcelable(KEY_NOTABLE_ASSET, (Parcelable) notableAsset);
        args.putParcelable(KEY_CONTEXT_ASSET, (Parcelable) contextAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Save a note. This updates an existing note state or creates a new one.
     */
    private void save() {
        Debug.v();
        // Submit is only enabled after an edit that leaves the input non-empty, so the content is
        // never empty here, though it may be whitespace only.
        String noteContent = mInputText.getText().toString();
        // event tracking
        Map<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_asset_id), String.valueOf(mNotableAsset.getId()));
        properties.put(getString(R.string.property_asset_type), mNotableAsset.getType());
        if (mNoteState == null) {
            // create a new active state
            mNoteState = AssetHelper.createNoteState(mNotableAsset, mContextAsset, noteContent);
            Analytics.getInstance().trackEvent(R.string.event_created_note, properties);
        } else {
            // update the existing saved state
            long now = System.currentTimeMillis();
            mNoteState.setUpdatedAt(now);
            mNoteState.setContent(noteContent);
            Analytics.getInstance().trackEvent(R.string.event_edited_note, properties);
        }
        // Both branches persist the state before close() hands it to the listener.
        AssetHelper.saveState(mContext, mNoteState);
        close();
    }

    /**
     * Set the soft input for {@link WindowManager.LayoutParams#SOFT_INPUT_ADJUST_RESIZE}.
     */
    private void setSoftInputModeResize() {
        // Either the dialog or its window may not exist yet, in which case nothing is set;
        // onResume calls this again.
        Debug.v();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // hide the keyboard if showing
        Utils.hideKeyboard(mContext, mInputText);
        // Clicks on any other view are ignored apart from the keyboard hide.
        switch (view.getId()) {
            case R.id.close:
                Analytics.getInstance().trackEvent(R.string.event_dismissed_notes_screen);
                close();
                break;
            case R.id.button_submit:
                save();
                break;
            case R.id.button_delete:
                delete();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Without arguments all three fields stay null, so the fragment has to be made through
        // newInstance.
        Bundle args = getArguments();
        if (args != null) {
            mNoteState = args.getParcelable(KEY_NOTE_STATE);
            mNotableAsset = args.getParcelable(KEY_NOTABLE_ASSET);
            mContextAsset = args.getParcelable(KEY_CONTEXT_ASSET);
        }
        // event tracking
        Analytics.getInstance().trackEvent(R.string.event_viewed_notes_screen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mDialogLayout = inflater.inflate(R.layout.fragment_note, container, false);
        // Initial focus goes to the bottom bar rather than the input, so the cursor stays hidden
        // until the user taps the field.
        View root = mDialogLayout.findViewById(R.id.bottom_bar);
        root.requestFocus();

        mClosetButton = mDialogLayout.findViewById(R.id.close);
        mClosetButton.setOnClickListener(this);

        // initialize layouts
        mTitleText = mDialogLayout.findViewById(R.id.title);
        mSubmitButton = mDialogLayout.findViewById(R.id.button_submit);
        mSubmitButton.setOnClickListener(this);
        mDeleteButton = mDialogLayout.findViewById(R.id.button_delete);
        mDeleteButton.setOnClickListener(this);
        mInputText = mDialogLayout.findViewById(R.id.text_input);
        // The cursor is shown only while the input has focus; it is hidden explicitly at startup
        // as well.
        mInputText.setOnFocusChangeListener((v, hasFocus) -> mInputText.setCursorVisible(hasFocus));
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // disable the button while the input is empty
                mSubmitButton.setEnabled(!TextUtils.isEmpty(editable.toString()));
            }
        });

        // title and message
        String title;
        if (mNoteState == null) {
            title = mContext.getString(R.string.create_a_note_for_x, mNavigationItemAsset.getName());
            mTitleText.setText(title);
            // Delete is hidden when nothing is saved, since delete() writes to mNoteState.
            mDeleteButton.setVisibility(View.GONE);
        } else {
            title = mContext.getString(R.string.view_note_for_x, mNavigationItemAsset.getName());
            mTitleText.setText(title);
            mDeleteButton.setVisibility(View.VISIBLE);
            // setText fires afterTextChanged and enables submit for the saved content. The later
            // setEnabled(false) turns it off again, so an unchanged note cannot be resubmitted.
            mInputText.setText(mNoteState.getContent());
        }

        // resize the dialog when the keyboard is shown
        setSoftInputModeResize();

        mInputText.setCursorVisible(false);
        mSubmitButton.setEnabled(false);

        return mDialogLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // Posting defers the call until the layout is attached and the dialog window exists,
        // re-applying the resize mode there.
        mDialogLayout.post(this::setSoftInputModeResize);
    }

    /**
     * Held only in a field, so after the fragment is recreated it is null until set again, and
     * close() then notifies no one.
     */
    public void setOnUpdateListener(@NonNull OnUpdateListener onUpdateListener) {
        Debug.v();
        mOnUpdateListener = onUpdateListener;
    }

}
