/*
 * Maps URIs under the DatabaseProvider authority to DatabaseUriEnum constants. The constructor
 * registers each constant's path and code in a UriMatcher, then indexes the constants by code.
 * matchUri takes the matcher's code and looks it up in that index. An unmatched URI gets NO_MATCH
 * (-1), which is absent from the index unless a constant uses that code, so the lookup raises
 * UnsupportedOperationException.
 */
package com.qualadex.android.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

public class DatabaseProviderUriMatcher {

    private UriMatcher mUriMatcher;
    private SparseArray<DatabaseUriEnum> mEnumsMap;

    public DatabaseProviderUriMatcher() {
        mEnumsMap = new SparseArray<>();
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        buildUriMatcher();
    }

    private void buildEnumsMap() {
        DatabaseUriEnum[] values = DatabaseUriEnum.values();
        for (int i = 0; i < values.length; i++) {
            // If two constants share a code, the later one overwrites the earlier, so matchCode
            // returns the last one declared.
            mEnumsMap.put(values[i].code, values[i]);
        }
    }

    private void buildUriMatcher() {
        DatabaseUriEnum[] values = DatabaseUriEnum.values();
        for (int i = 0; i < values.length; i++) {
            mUriMatcher.addURI("com.qualadex.dearbornstatespecific.provider.DatabaseProvider", values[i].path, values[i].code);
        }
        buildEnumsMap();
    }

    public DatabaseUriEnum matchCode(int code) {
        DatabaseUriEnum matched = mEnumsMap.get(code);
        if (matched != null) {
            return matched;
        }
        throw new UnsupportedOperationException("Unknown uri with code " + code);
    }

    public DatabaseUriEnum matchUri(Uri uri) {
        int code = mUriMatcher.match(uri);
        try {
            return matchCode(code);
        } catch (UnsupportedOperationException e) {
            // The exception is rethrown with the URI in its message instead of the numeric code.
            throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }
}
