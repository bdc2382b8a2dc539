/*
 * Declares an empty final class that has no members at all.
 */
package com.qualadex.android.model.user;

@SuppressWarnings("unused")
public final class UserProfile {
}
