/*
 * Inflates user_profile_section into itself and exposes its section_items container, which items
 * are added to, and its section_title view.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * A titled group of {@link ProfileSectionItem}s on the profile and settings screens.
 */
public class ProfileSection extends FrameLayout {

    public ProfileSection(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.user_profile_section, this, true);
    }

    /**
     * The container is looked up on every call rather than cached, so the inflated layout must
     * contain section_items.
     */
    public void addItem(@NonNull ProfileSectionItem item) {
        ((ViewGroup) findViewById(R.id.section_items)).addView(item);
    }

    public boolean hasItems() {
        return ((ViewGroup) findViewById(R.id.section_items)).getChildCount() > 0;
    }

    /**
     * The title is made visible only here. A section with no setTitle call keeps the visibility
     * the layout gives it, and a null title shows an empty view.
     */
    public void setTitle(@Nullable String title) {
        Debug.v("title: %s", title);

        TextView titleView = findViewById(R.id.section_title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }
}
