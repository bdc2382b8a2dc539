/*
 * Groups four topic type labels as string constants in an annotation kept only in source, not in
 * compiled classes.
 */
package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value=RetentionPolicy.SOURCE)
public @interface TopicType {
    String STANDARD = "Standard";
    String CASE_STUDY = "Case Study";
    String REFERENCE = "Reference";
    String ASSET_TRAY = "Asset Tray";
}
