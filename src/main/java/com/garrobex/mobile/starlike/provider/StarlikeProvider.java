/*
 * Serves the activities and mutes tables through content URIs under the contract's authority,
 * mapping each URI to a match code and then to a table. Insert, update, delete and plain queries
 * get their table from buildSimpleSelection, which accepts only the two directory URIs, and each
 * write notifies observers of the URI it was given. Activity queries return trending rows ahead of
 * the rest, and the oldest_activity URI returns a single non-trending row. Deleting the base URI
 * removes the whole database file and swaps in a new helper.
 */
package com.garrobex.mobile.starlike.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.garrobex.mobile.starlike.utils.SelectionBuilder;

/**
 * Provider that stores {@link StarlikeContract} data.
 */
public class StarlikeProvider extends ContentProvider {
    /**
     * deleteDatabase replaces this field, so code must read it on each call rather than keep its
     * own reference to the helper.
     */
    private StarlikeDatabase mOpenHelper;

    private static final int MATCH_CODE_ACTIVITIES = 100;

    private static final int MATCH_CODE_ACTIVITY = 101;

    private static final int MATCH_CODE_MUTES = 102;

    private static final int MATCH_CODE_MUTE = 103;

    private static final int MATCH_CODE_OLDEST_ACTIVITY = 104;

    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = StarlikeContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, "activities", MATCH_CODE_ACTIVITIES);
        // The * matches any single path segment, so these codes cover the URIs made by
        // getUriFromId.
        matcher.addURI(authority, "activities/*", MATCH_CODE_ACTIVITY);
        matcher.addURI(authority, "mutes", MATCH_CODE_MUTES);
        matcher.addURI(authority, "mutes/*", MATCH_CODE_MUTE);
        matcher.addURI(authority, "oldest_activity", MATCH_CODE_OLDEST_ACTIVITY);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is constructed here; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new StarlikeDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case MATCH_CODE_ACTIVITIES:
                return StarlikeContract.Activity.CONTENT_TYPE;
            case MATCH_CODE_ACTIVITY:
                return StarlikeContract.Activity.CONTENT_ITEM_TYPE;
            case MATCH_CODE_MUTES:
                return StarlikeContract.Mute.CONTENT_TYPE;
            case MATCH_CODE_MUTE:
                return StarlikeContract.Mute.CONTENT_ITEM_TYPE;
            case MATCH_CODE_OLDEST_ACTIVITY:
                // Reports the single-item type because this URI yields at most one row.
                return StarlikeContract.Activity.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        long id;
        switch (match) {
            case MATCH_CODE_ACTIVITIES:
                // insertOrThrow throws when the insert fails, so a returned URI carries a real row
                // id, for example activities/42 for row 42. Because of ON CONFLICT REPLACE, a
                // repeated activity_id still succeeds and returns the new row's id.
                id = db.insertOrThrow(StarlikeDatabase.Tables.ACTIVITIES, null, values);
                // Passing false for the last argument requests no network sync; observers of the
                // activities URI are told to reload.
                getContext().getContentResolver().notifyChange(uri, null, false);
                return StarlikeContract.Activity.getUriFromId(Long.toString(id));
            case MATCH_CODE_MUTES:
                id = db.insertOrThrow(StarlikeDatabase.Tables.MUTES, null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                return StarlikeContract.Mute.getUriFromId(Long.toString(id));
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int retVal = 0;
        // This check must come before buildSimpleSelection because the base URI matches none of
        // the registered patterns and would make it throw.
        if (StarlikeContract.BASE_CONTENT_URI.equals(uri)) {
            // Handle whole database deletes
            deleteDatabase();
            getContext().getContentResolver().notifyChange(uri, null, false);
            // A whole-database delete reports 1 regardless of how many rows were removed.
            retVal = 1;
        } else {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            final SelectionBuilder builder = buildSimpleSelection(uri);
            retVal = builder.where(selection, selectionArgs).delete(db);
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return retVal;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor cursor;
        final int match = sUriMatcher.match(uri);
        SelectionBuilder builder;
        switch (match) {
            case MATCH_CODE_ACTIVITIES:
                // Show trending ones first, then the rest in the standard sort order
                builder = buildSimpleSelection(uri);
                // Both halves share selectionArgs, which stays valid because the appended
                // IS_TRENDING test adds no ? placeholders. The caller's selection is wrapped in
                // parentheses so an OR inside it cannot escape the AND.
                final Cursor trendingPosts = (builder == null) ? null : builder.where(
                        TextUtils.isEmpty(selection) ? StarlikeContract.ActivityColumns.IS_TRENDING
                                + "<>0"
                                : "(" + selection + ") AND " + StarlikeContract.ActivityColumns.IS_TRENDING
                                        + "<>0",
                        selectionArgs).query(db, projection, sortOrder);

                builder = buildSimpleSelection(uri);
                final Cursor normalPosts = (builder == null) ? null : builder.where(
                        TextUtils.isEmpty(selection) ? StarlikeContract.ActivityColumns.IS_TRENDING
                                + "==0"
                                : "(" + selection + ") AND " + StarlikeContract.ActivityColumns.IS_TRENDING
                                        + "==0",
                        selectionArgs).query(db, projection, sortOrder);

                Cursor[] cursors = new Cursor[] {trendingPosts, normalPosts};
                // MergeCursor concatenates in array order. With 2 trending and 3 other rows,
                // positions 0-1 are trending and 2-4 are the rest, each half ordered by sortOrder
                // on its own.
                cursor = new MergeCursor(cursors);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case MATCH_CODE_OLDEST_ACTIVITY:
                // Find the highest _id among the non-trending activities, then fetch that row
                builder = new SelectionBuilder();
                builder.table(StarlikeDatabase.Tables.ACTIVITIES);
                final String filteredSelection = TextUtils.isEmpty(selection) ? StarlikeContract.ActivityColumns.IS_TRENDING
                        + "==0"
                        : "(" + selection + ") AND " + StarlikeContract.ActivityColumns.IS_TRENDING
                                + "==0";
                final String queryStr = String.format("SELECT MAX(%s) AS '%s' FROM %s WHERE %s",
                        StarlikeContract.Activity._ID, "oldest_id",
                        StarlikeDatabase.Tables.ACTIVITIES, filteredSelection);
                // Arguments are bound only when a selection exists, since without one the SQL has
                // no placeholders.
                cursor = db.rawQuery(queryStr, TextUtils.isEmpty(selection) ? null : selectionArgs);
                if (cursor != null && cursor.moveToFirst()) {
                    final int oldestId = cursor.getInt(cursor
                            .getColumnIndexOrThrow("oldest_id"));
                    cursor.close();
                    // This second query selects every column, so the caller's projection and
                    // sortOrder do not apply to this URI; the id is formatted from an int, so
                    // nothing needs binding.
                    final String filteredQueryStr = String.format(
                            "SELECT * FROM %s WHERE %s = %s",
                            StarlikeDatabase.Tables.ACTIVITIES, StarlikeContract.Activity._ID,
                            Integer.toString(oldestId));
                    cursor = db.rawQuery(filteredQueryStr, null);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Callers get null when the aggregate query produced no row to read.
                    cursor = null;
                }
                break;
            default:
                // Reached for the mutes directory and for single-item URIs; for the latter,
                // buildSimpleSelection throws UnsupportedOperationException.
                builder = buildSimpleSelection(uri);
                if (builder == null) {
                    cursor = null;
                    break;
                }
                cursor = builder.where(selection, selectionArgs).query(db, projection,
                        sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Only the activities and mutes directory URIs can be updated; any other URI throws from
        // buildSimpleSelection.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        getContext().getContentResolver().notifyChange(uri, null, false);
        return retVal;
    }

    /**
     * Builds a {@link SelectionBuilder} for the table that matches the given {@link Uri}.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // Returns a builder with only the table set; callers add the where clause and run the
        // statement.
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case MATCH_CODE_ACTIVITIES:
                return builder.table(StarlikeDatabase.Tables.ACTIVITIES);

            case MATCH_CODE_MUTES:
                return builder.table(StarlikeDatabase.Tables.MUTES);

            default:
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
        }
    }

    /**
     * Delete the database and reopen a fresh helper.
     */
    private void deleteDatabase() {
        // Closing first releases the helper's connections before the file is removed; the new
        // helper recreates the tables when it is next opened.
        mOpenHelper.close();
        StarlikeDatabase.deleteDatabase(getContext());
        mOpenHelper = new StarlikeDatabase(getContext());
    }
}
