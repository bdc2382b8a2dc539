/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.qualadex.android.ui;

public final class UiPlaceholderTwo {
}
