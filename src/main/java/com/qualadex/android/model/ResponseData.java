package com.qualadex.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The assets parsed from a server response, with the total number of records the server holds.
 */
public class ResponseData<T> {

    public List<T> assets = new ArrayList<>();

    public int totalRecords;

    public ResponseData() {
    }
}
