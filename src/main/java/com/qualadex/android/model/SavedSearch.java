/*
 * Mutable holder for a saved search: its id, category, name, destination string, ownership flag
 * and an extra string. Either constructor leaves the fields it does not take at their defaults.
 */
package com.qualadex.android.model;

import androidx.annotation.Nullable;

import java.util.Objects;

public class SavedSearch {

    public int id;

    public int categoryId;

    public String name;

    public String assetDestination;

    public boolean owned;

    public String extraString;

    public SavedSearch(int id) {
        this.id = id;
    }

    public SavedSearch(int id, String name, String assetDestination) {
        this.id = id;
        this.name = name;
        this.assetDestination = assetDestination;
    }

    /**
     * Equal only when all six fields match; the strings are compared with Objects.equals, so two
     * null names count as equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SavedSearch)) {
            return false;
        }
        SavedSearch savedSearch = (SavedSearch) obj;
        if (savedSearch.id != id || savedSearch.categoryId != categoryId) {
            return false;
        }
        if (!Objects.equals(savedSearch.name, name)) {
            return false;
        }
        if (!Objects.equals(savedSearch.assetDestination, assetDestination)) {
            return false;
        }
        if (savedSearch.owned != owned) {
            return false;
        }
        if (!Objects.equals(savedSearch.extraString, extraString)) {
            return false;
        }
        return true;
    }
}
