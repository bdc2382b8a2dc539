// Stand-in for the Apptimize SDK's dynamic variable (com.apptimize.ApptimizeVar), which no registry serves:
// no experiment runs, so each variable answers the default it was created with.
package com.apptimize;

import java.util.List;

public final class ApptimizeVar<T> {

    private final T mDefaultValue;

    private ApptimizeVar(T defaultValue) {
        mDefaultValue = defaultValue;
    }

    public static ApptimizeVar<Boolean> createBoolean(String name, Boolean defaultValue) {
        return new ApptimizeVar<>(defaultValue);
    }

    public static ApptimizeVar<Integer> createInteger(String name, Integer defaultValue) {
        return new ApptimizeVar<>(defaultValue);
    }

    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return new ApptimizeVar<>(defaultValue);
    }

    public static ApptimizeVar<List<Integer>> createListOfIntegers(String name, List<Integer> defaultValue) {
        return new ApptimizeVar<>(defaultValue);
    }

    public T value() {
        return mDefaultValue;
    }
}
