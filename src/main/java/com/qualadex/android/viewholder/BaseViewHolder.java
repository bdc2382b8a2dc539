/*
 * Joins RecyclerView.ViewHolder with ViewHolderBinder so adapters can bind every holder through
 * one bindAsset call.
 */
package com.qualadex.android.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
