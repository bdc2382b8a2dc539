package com.qualadex.android.model;

/**
 * The parent category shown as an "All ..." row above its subcategories.
 */
public class ParentCategoryInfo extends CategoryInfo {

    public ParentCategoryInfo(CategoryInfo categoryInfo) {
        super(categoryInfo);
    }
}
