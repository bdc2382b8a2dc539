/*
 * Declares the contract for assets placed through an asset association: accessors for the
 * association's A-side context, button text, display type and order, plus the asset id. It also
 * holds string keys for those values and lint-checked string sets for display and context types.
 */
package com.qualadex.android.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AssetAssociable {

    @StringDef({DisplayType.EMBED_BEFORE,
            DisplayType.BUTTON_AFTER,
            DisplayType.NEW_CONTENT,
            DisplayType.SCENARIO_BOX})
    @Retention(RetentionPolicy.SOURCE)
    @interface DisplayType {

        String EMBED_BEFORE = "embed_before";

        String BUTTON_AFTER = "button_after";

        String NEW_CONTENT = "new_content";

        String SCENARIO_BOX = "scenario_box";
    }

    @StringDef({ContextType.CONTENT,
            ContextType.QUESTION,
            ContextType.RATIONALE,
            ContextType.PRIMARY_ACTION,
            ContextType.ASSET_TRAY})
    @Retention(RetentionPolicy.SOURCE)
    @interface ContextType {

        String CONTENT = "content";

        String QUESTION = "question";

        String RATIONALE = "rationale";

        // Two context values contain a space rather than an underscore, so callers comparing
        // context strings must use these constants exactly.
        String PRIMARY_ACTION = "primary action";

        String ASSET_TRAY = "asset tray";
    }

    String ASSET_ASSOCIATION_ASSET_A_CONTEXT = "asset_association_asset_a_context";

    String ASSET_ASSOCIATION_BUTTON_TEXT = "asset_association_button_text";

    String ASSET_ASSOCIATION_DISPLAY_TYPE = "asset_association_display_type";

    String ASSET_ASSOCIATION_ORDER = "asset_association_order";

    String getAssetAssociationAssetAContext();

    String getAssetAssociationButtonText();

    String getAssetAssociationDisplayType();

    int getAssetAssociationOrder();

    int getAssetId();

    void setAssetAssociationButtonText(String buttonText);

    void setAssetAssociationOrder(int order);
}
