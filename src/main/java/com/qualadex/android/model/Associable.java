/*
 * Defines the asset type names that associations can refer to, as lint-checked String constants.
 */
package com.qualadex.android.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Associable {

    @StringDef({AssetType.ANNOTATION,
            AssetType.ANSWER,
            AssetType.ATTACHMENT,
            AssetType.CARD,
            AssetType.CATEGORY,
            AssetType.CATEGORY_TYPE,
            AssetType.DECK,
            AssetType.FLASHCARD,
            AssetType.GROUPING,
            AssetType.LEARNING_MODULE,
            AssetType.LIBRARY,
            AssetType.MODULE_SECTION,
            AssetType.MONOGRAPH,
            AssetType.PURCHASE_ORDER,
            AssetType.TOPIC,
            AssetType.V3FLASHCARD,
            AssetType.WIDGET})
    @Retention(RetentionPolicy.SOURCE)
    @interface AssetType {
        // Values are case-sensitive PascalCase names such as CategoryType and V3Flashcard, so a
        // lowercase or snake_case spelling does not match.
        String ANNOTATION = "Annotation";
        String ANSWER = "Answer";
        String ATTACHMENT = "Attachment";
        String CARD = "Card";
        String CATEGORY = "Category";
        String CATEGORY_TYPE = "CategoryType";
        String DECK = "Deck";
        String FLASHCARD = "Flashcard";
        String GROUPING = "Grouping";
        String LEARNING_MODULE = "LearningModule";
        String LIBRARY = "Library";
        String MODULE_SECTION = "ModuleSection";
        String MONOGRAPH = "Monograph";
        String PURCHASE_ORDER = "PurchaseOrder";
        String TOPIC = "Topic";
        String V3FLASHCARD = "V3Flashcard";
        String WIDGET = "Widget";
    }
}
