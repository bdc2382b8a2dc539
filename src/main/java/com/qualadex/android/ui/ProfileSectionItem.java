/*
 * A reusable row for the profile screen, inflated from a layout with a text label, a description,
 * an arrow, an info icon, a switch and a progress bar. Setters look up the child view by id on
 * every call instead of caching it, so the layout ids must exist with the types cast to.
 * setNotification turns optional parts on and routes row, info and switch events to a single
 * ItemNotification callback.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.qualadex.android.Debug;
import com.qualadex.android.R;

public class ProfileSectionItem extends FrameLayout {

    /**
     * Receives the row, info-icon and switch events wired up by setNotification.
     */
    public interface ItemNotification {
        void onItemSelected(@NonNull ProfileSectionItem itemSelected);

        void onInfoSelected();

        void onSwitchSelected(boolean checkedState);
    }

    public ProfileSectionItem(@NonNull Context context) {
        super(context);
        init();
    }

    public ProfileSectionItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileSectionItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Package-private and called by every constructor; it attaches the layout to this view so
     * later findViewById calls resolve.
     */
    void init() {
        Debug.v();

        LayoutInflater.from(getContext()).inflate(R.layout.user_profile_section_item, this, true);
    }

    public boolean isSwitchChecked() {
        Debug.v();

        // Reads the switch state even if setNotification never made the switch visible.
        return ((SwitchMaterial) findViewById(R.id.section_item_switch)).isChecked();
    }

    public void setCustomColor(@ColorRes int colorValue) {
        Debug.v();

        ((TextView) findViewById(R.id.section_item_text)).setTextColor(ContextCompat.getColor(getContext(), colorValue));
    }

    public void setDescription(@Nullable String description) {
        Debug.v("description: %s", description);

        ((TextView) findViewById(R.id.section_item_description)).setText(description);
    }

    /**
     * Same as the five-argument form with the switch left hidden.
     */
    public void setNotification(@NonNull final ItemNotification notification,
                                boolean itemClickable,
                                boolean arrowVisible,
                                boolean infoVisible) {

        Debug.v("itemClickable: %b, arrowVisible: %b, infoVisible: %b",
                itemClickable,
                arrowVisible,
                infoVisible);

        setNotification(notification, itemClickable, arrowVisible, infoVisible, false);
    }

    public void setNotification(@NonNull final ItemNotification notification,
                                boolean itemClickable,
                                boolean arrowVisible,
                                boolean infoVisible,
                                boolean toggleVisible) {

        Debug.v("itemClickable: %b, arrowVisible: %b, infoVisible: %b, toggleVisible: %b",
                itemClickable,
                arrowVisible,
                infoVisible,
                toggleVisible);

        // Flags only turn features on: a false flag neither hides a part nor removes a listener
        // set by an earlier call.
        if (itemClickable) {
            setOnClickListener(view -> {
                Debug.v();

                // The listener is set on this row, so the cast view is always this item.
                notification.onItemSelected((ProfileSectionItem) view);
            });
        }

        if (arrowVisible) {
            findViewById(R.id.section_item_arrow).setVisibility(VISIBLE);
        }

        if (infoVisible) {
            View infoView = findViewById(R.id.section_item_info);
            infoView.setVisibility(VISIBLE);
            infoView.setOnClickListener(view -> {
                Debug.v();

                notification.onInfoSelected();
            });
        }

        if (toggleVisible) {
            SwitchMaterial switchCompat = findViewById(R.id.section_item_switch);
            switchCompat.setVisibility(VISIBLE);
            // Because CompoundButton reports programmatic changes too, setSwitchState will also
            // reach onSwitchSelected when the state actually changes.
            switchCompat.setOnCheckedChangeListener((button, checked) -> {
                Debug.v();

                notification.onSwitchSelected(checked);
            });
        }
    }

    public void setProgressbar(boolean visibleState) {
        Debug.v();

        // Unlike the other optional parts, the progress bar can be both shown and hidden.
        findViewById(R.id.section_item_progressbar).setVisibility(visibleState ? VISIBLE : GONE);
    }

    public void setSwitchState(boolean checkedState) {
        Debug.v();

        ((SwitchMaterial) findViewById(R.id.section_item_switch)).setChecked(checkedState);
    }

    public void setText(@Nullable String text) {
        Debug.v("text: %s", text);

        ((TextView) findViewById(R.id.section_item_text)).setText(text);
    }
}
