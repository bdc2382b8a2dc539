// Stand-in for the Apptimize A/B-testing SDK (com.apptimize.Apptimize), which no registry serves: no experiment runs,
// so every ApptimizeVar answers the default the code passes, getTestInfo and getVariants are empty, user attributes
// and tracked events go nowhere, and forced variants are kept.
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Apptimize {

    private static final Set<Long> sForcedVariants = new HashSet<>();

    private Apptimize() {
    }

    public static void setCustomerUserId(String customerUserId) {
    }

    public static void setUserAttribute(String name, String value) {
    }

    public static void setUserAttribute(String name, boolean value) {
    }

    public static void track(String eventName, double value) {
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return new HashMap<>();
    }

    public static Map<Long, Map<String, Object>> getVariants() {
        return new HashMap<>();
    }

    public static synchronized void forceVariant(long variantId) {
        sForcedVariants.add(variantId);
    }

    public static synchronized void clearForcedVariant(long variantId) {
        sForcedVariants.remove(variantId);
    }

    public static synchronized void clearAllForcedVariants() {
        sForcedVariants.clear();
    }

    public static void disable() {
    }
}
