/*
 * Holds configuration text and slide lists as public fields with no behavior. slidesClassification
 * is a single list of slides, while slides groups lists of slides under string keys.
 */
package com.qualadex.android.model;

import java.util.List;
import java.util.Map;

public class PreferredPOConfig {
    public static final String KEY_CONFIG_CATEGORY_NAME = "categoryName";
    public static final String KEY_CONFIG_CATEGORY_ITEM_COUNT = "categoryItemCount";

    public String titleText;
    public String titleTextNoTrial;
    public String buttonText;
    public String buttonTextTrial;
    public String footerText;
    public String footerTextNoTrial;
    public List<Slide> slidesClassification;
    public Map<String, List<Slide>> slides;

    /**
     * One slide entry: an attachment id, two lines of text and a sort position.
     */
    public static class Slide {
        public int attachmentId;
        public String slideLine1Text;
        public String slideLine2Text;
        public int sortOrder;
    }
}
