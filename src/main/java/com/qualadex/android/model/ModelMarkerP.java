/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.qualadex.android.model;

@SuppressWarnings("unused")
public final class ModelMarkerP {
}
