/*
 * Decides whether a module is enabled by looking up its enum name in a comma-separated list held
 * in a constant string.
 */
package com.qualadex.android;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class ModuleHelper {

    public enum Module {

        /**
         * Test Module
         */
        test

    }


    /**
     * String with all enabled modules comma separated.
     */
    private static final String assetTopicModuleGUID = "";

    public static boolean isSupported(@NonNull Module module) {
        // Splits on commas with any whitespace around them and matches the enum name exactly and
        // case-sensitively; for example, "a, test" contains test.
        return Arrays.asList(assetTopicModuleGUID.split("\\s*,\\s*")).contains(module.name());
    }

}
