/*
 * Lists the string values a grouping_type may take, such as "Quiz"; with source retention the
 * annotation itself is dropped at compile time.
 */
package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GroupingType {
    String ASSET_TRAY = "Asset Tray";
    String ASSET_TRAY_TAB = "Asset Tray Tab";
    String CASE_STUDY = "Case Study";
    String EXHIBIT = "Exhibit";
    String ITEM_CLUSTER = "Item Cluster";
    String QUIZ = "Quiz";
    String SCENARIO_BOX = "Scenario Box";
    String STANDARD = "Standard";
}
