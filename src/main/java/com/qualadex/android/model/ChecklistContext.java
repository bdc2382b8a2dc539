package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only set of allowed context strings, with no runtime presence.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ChecklistContext {

    String ONBOARDING = "Onboarding";

    String TRANSITION = "Transition";

    String ADDON = "AddOn";

}
