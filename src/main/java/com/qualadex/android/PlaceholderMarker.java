/*
 * Declares an empty final class that holds no state or behavior.
 */
package com.qualadex.android;

public final class PlaceholderMarker {}
