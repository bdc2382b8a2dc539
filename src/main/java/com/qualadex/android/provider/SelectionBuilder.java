/*
 * Collects a table expression, an AND-joined where clause with its bound arguments, an optional
 * group-by and a map from requested column names to the SQL that replaces them. It then runs all
 * of them as one query, update or delete on a given SQLiteDatabase. Callers chain table, where,
 * groupBy and the mapping calls, each of which returns the builder, before one of the terminal
 * methods. State only accumulates, so each where call narrows every later operation run on the
 * same builder.
 */
package com.qualadex.android.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Builds the table, where clauses and column mappings of a query, update or delete on the database.
 */
public class SelectionBuilder {

    /**
     * Stays null until table is called; the terminal methods pass it straight to SQLiteDatabase.
     */
    private String mTable = null;
    /**
     * Keys are column names a caller asks for; values are the SQL that mapColumns writes in their
     * place.
     */
    private final HashMap<String, String> mProjectionMap = new HashMap<>();
    private final StringBuilder mSelection = new StringBuilder();
    /**
     * Bound in order to the '?' marks of mSelection, so argument order must follow the order of
     * the where calls.
     */
    private final ArrayList<String> mSelectionArgs = new ArrayList<>();
    private String mGroupBy = null;

    /**
     * Sets the table or joins; each '?' in it is replaced by the matching escaped parameter.
     */
    public SelectionBuilder table(String table, String... tableParams) {
        if (tableParams == null || tableParams.length == 0) {
            mTable = table;
            return this;
        }
        // The limit allows at most tableParams.length + 1 pieces. For example, "a JOIN b ON b.x =
        // ?" with one parameter splits into two pieces, and the quoted parameter goes between
        // them. If the table has fewer '?' than parameters, the surplus parameters are dropped.
        String[] parts = table.split("[?]", tableParams.length + 1);
        StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            sb.append(DatabaseUtils.sqlEscapeString(tableParams[i - 1])).append(parts[i]);
        }
        mTable = sb.toString();
        return this;
    }

    /**
     * Appends a clause, joined with AND to the previous ones; an empty selection is ignored.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // The parentheses keep an OR from binding across the AND: where("a=? OR b=?") then
        // where("c=?") gives (a=? OR b=?) AND (c=?).
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            Collections.addAll(mSelectionArgs, selectionArgs);
        }
        return this;
    }

    public SelectionBuilder groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    /**
     * Qualifies a requested column with the given table.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        mProjectionMap.put(column, table + "." + column);
        return this;
    }

    /**
     * Serves a requested alias from the given table's column.
     */
    public SelectionBuilder mapTo(String table, String column, String alias) {
        mProjectionMap.put(alias, table + "." + column + " AS " + alias);
        return this;
    }

    private String[] mapColumns(String[] columns) {
        String[] mapped = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String target = mProjectionMap.get(columns[i]);
            // Names without a mapping pass through unchanged.
            mapped[i] = (target != null) ? target : columns[i];
        }
        return mapped;
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, SQLiteDatabase.CursorFactory cursorFactory) {
        // A null column array reaches SQLiteDatabase as is, which selects all columns.
        if (columns != null) {
            columns = mapColumns(columns);
        }
        // With no where call, the selection is an empty string and the argument array is empty;
        // having and limit are always null here.
        return db.queryWithFactory(cursorFactory, distinct, mTable, columns, mSelection.toString(),
                mSelectionArgs.toArray(new String[0]), mGroupBy, null, orderBy, null);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, mSelection.toString(), mSelectionArgs.toArray(new String[0]));
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, mSelection.toString(), mSelectionArgs.toArray(new String[0]));
    }
}
