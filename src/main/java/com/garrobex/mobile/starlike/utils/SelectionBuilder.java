/*
 * Collects a table and AND-joined clauses with their arguments, then runs one query, update or
 * delete with them. Calls chain, since each setter returns this. Clauses only accumulate, so a
 * builder reused for another operation keeps its earlier conditions.
 */
package com.garrobex.mobile.starlike.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds a table, a selection and its bound args for one query, update or delete.
 */
public class SelectionBuilder {
    private String mTable;
    private final StringBuilder mSelection = new StringBuilder();
    private final ArrayList<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Appends a clause, AND-joined to the earlier ones; an empty selection is ignored.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // Each clause is wrapped in parentheses so an OR inside it cannot bind across the AND.
        // where("a=? OR b=?", "1", "2").where("c=?", "3") gives (a=? OR b=?) AND (c=?) with args
        // [1, 2, 3].
        mSelection.append("(").append(selection).append(")");
        // Args given with an empty selection are dropped too, because of the early return above.
        if (selectionArgs != null) {
            Collections.addAll(mSelectionArgs, selectionArgs);
        }
        return this;
    }

    private String getSelection() {
        // A null selection makes SQLite act on every row of the table.
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    private String[] getSelectionArgs() {
        // Returns an empty array when there are no args, never null.
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }
}
