/*
 * Declares an empty final class with no members or behavior.
 */
package com.qualadex.android.loader;

public final class EmptyLoaderPlaceholder {
}
