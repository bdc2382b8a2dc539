/*
 * Declares an empty final class; it has no fields or methods of its own.
 */
package com.qualadex.android.adapter;

public final class AdapterConstants {
}
