/*
 * Serves files from the app's cache directory to other apps and components through content URIs.
 * openFile resolves the URI's last path segment against getCacheDir(), checks that the canonical
 * path stays inside that directory, and then opens the file in the caller's mode. No other
 * provider operation is served: query, getType and insert return null, and delete and update
 * return 0.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CacheFileProvider extends ContentProvider {
    /**
     * One static matcher is shared by every instance, and the static block below registers its
     * pattern once.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int MATCH_ANY_URI = 1;

    public static final String AUTHORITY = "com.qualadex.dearbornstatespecific.cache";
    /**
     * This value includes the leading slash, so it forms a single-segment path that the '*'
     * pattern accepts.
     */
    public static final String SHARE_SCREENSHOT_NAME = "/screenshot";

    static {
        // '*' matches one path segment of any text, so a path of /screenshot matches, while a
        // two-segment path gets NO_MATCH and ends in the IllegalArgumentException.
        sUriMatcher.addURI(AUTHORITY, "*", MATCH_ANY_URI);
    }

    public CacheFileProvider() {
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up here, because openFile looks up the cache directory on each
        // request.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        Debug.v("uri: %s", uri);
        int code = sUriMatcher.match(uri);
        if (code == MATCH_ANY_URI) {
            try {
                Context context = getContext();
                if (context != null) {
                    // The last path segment names a file inside the cache directory.
                    String lastPathSegment = uri.getLastPathSegment();
                    if (lastPathSegment != null) {
                        File fileLocation = context.getCacheDir();
                        File file = new File(fileLocation, lastPathSegment);

                        // Reject paths that resolve outside the cache directory.
                        String filePath = file.getCanonicalPath();
                        String fileDirPath = fileLocation.getCanonicalPath();
                        // Appending the separator stops a sibling directory whose name starts with
                        // the cache directory's name from passing the test. A segment of "."
                        // resolves to the directory itself, lacks the trailing separator and is
                        // rejected.
                        if (!filePath.startsWith(fileDirPath + File.separator)) {
                            throw new IllegalArgumentException("Unknown URI: " + uri);
                        }

                        // parseMode converts strings such as "r" or "rw" into mode flags and
                        // throws IllegalArgumentException for a string it does not recognize.
                        int fileMode = ParcelFileDescriptor.parseMode(mode);
                        return ParcelFileDescriptor.open(file, fileMode);
                    }
                }
            } catch (IOException e) {
                // An IOException from getCanonicalPath or open is only logged and falls through to
                // the throw below, so a missing file never surfaces as FileNotFoundException.
                Debug.e(e);
            }
        }
        // This is reached for a non-matching URI, a null context, a null segment or a caught
        // IOException.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
