/*
 * Provides a view holder whose bindAsset does nothing, so its item view is shown exactly as given
 * with no data bound.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

public class DefaultViewHolder extends BaseViewHolder {
    public DefaultViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        // Intentionally blank
    }

}
