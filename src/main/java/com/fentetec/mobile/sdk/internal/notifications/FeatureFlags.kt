package com.fentetec.mobile.sdk.internal.notifications

/**
 * Flags to enable / disable certain features
 */
public object FeatureFlags {

    /**
     * Enables debug specific logging - Verbose
     */
    public const val DEBUG = "DEBUG"

    /**
     * Checks if this flag is enabled or not
     */
    public fun isEnabled(flag: String): Boolean {
        // The result comes from VersionChecks.isDebugLoggable() for any flag passed.
        return VersionChecks.isDebugLoggable()
    }
}
