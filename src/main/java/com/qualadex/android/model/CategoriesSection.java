package com.qualadex.android.model;

/**
 * A section header row within a list of {@link CategoryInfo}s.
 */
public class CategoriesSection extends CategoryInfo {

    public String title;
}
