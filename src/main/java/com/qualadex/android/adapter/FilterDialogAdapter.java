/*
 * Shows a list of string choices for a filter dialog, with a title row at position 0 and one
 * radio-style row for each choice after it. The choices and the selected index come only from the
 * saved-instance Bundle given to the constructor. Taps on any choice row go to the caller's
 * listener, and each row's view carries its choice string as its tag so the listener can tell
 * which was tapped.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

import java.util.ArrayList;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
public class FilterDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_TITLE = 0;
    private static final int ITEM_TYPE_ITEM = 1;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final View.OnClickListener mOnClickListener;

    private ArrayList<String> mChoices;
    // Zero-based index into mChoices of the highlighted choice; with no saved state it keeps the
    // int default of 0, the first choice.
    private int mCurrentSelectionIndex;

    public FilterDialogAdapter(@NonNull Context context, Bundle savedInstanceState, @NonNull View.OnClickListener onClickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mOnClickListener = onClickListener;

        // With no saved state mChoices stays null and getItemCount returns 0, so the dialog shows
        // no rows at all, not even the title.
        if (savedInstanceState != null) {
            mChoices = savedInstanceState.getStringArrayList("args_choices");
            mCurrentSelectionIndex = savedInstanceState.getInt("args_current_selection_index");
    }
    }

    @Override
    public int getItemCount() {
        // One title row plus the choices, so 4 choices give 5 rows.
        return mChoices != null ? mChoices.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_TITLE;
        }

        return ITEM_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolderBinder binder = (ViewHolderBinder) holder;

        binder.bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_TITLE: {
                View view = mLayoutInflater.inflate(R.layout.filter_title_holder, parent, false);

                return new TitleHolder(view);
            }
            case ITEM_TYPE_ITEM: {
                View view = mLayoutInflater.inflate(R.layout.filter_radio_item_holder, parent, false);

                return new ItemHolder(view);
            }
            default:
                // getItemViewType only returns the two types above, so this empty holder is not
                // reached by the adapter's own calls.
                return new RecyclerView.ViewHolder(new View(mContext)) {
                };
        }
    }

    // Static because it needs no adapter state; bind() has nothing to fill, so the row shows only
    // what its inflated layout holds.
    static class TitleHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        public TitleHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind() {
            // NO-OP
        }
	}

    class ItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final TextView item;
        private final View icon;

        public ItemHolder(View itemView) {
            super(itemView);

            item = itemView.findViewById(R.id.item);
            icon = itemView.findViewById(R.id.icon);

            // The listener is attached once, when the holder is created; which choice a tap refers
            // to comes from the tag that bind() sets each time the holder is reused.
            itemView.setOnClickListener(mOnClickListener);
        }

        @Override
        public void bind() {
            // Subtracts the title row, so adapter position 1 is choice 0.
            int index = getBindingAdapterPosition() - 1;
            String choice = mChoices.get(index);

            item.setText(choice);
            itemView.setTag(choice);
            // The selected row is fully opaque and its icon is marked selected; all other rows are
            // dimmed to 0.6 opacity with the icon left unselected.
            itemView.setAlpha(index == mCurrentSelectionIndex ? 1f : 0.6f);
            icon.setSelected(index == mCurrentSelectionIndex);
        }
	}
}
