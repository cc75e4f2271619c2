/*
 * Exposes the table_light table as a ContentProvider, backed by the SQLite database that
 * WuliubaoDriverDBHelper opens. onCreate builds the helper and opens a writable database into the
 * db field. delete, update, query and applyBatch use that field directly, so they depend on
 * onCreate having run first. Each data method passes the URI through the static uriMatcher and
 * acts only on the LIGHT_ITEMS code. Writes send change notifications through the content
 * resolver, and query registers its cursor to receive them. applyBatch wraps the base class's
 * per-operation dispatch in one database transaction.
 */
package com.melnotix.mainmodule.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * Serves the single "table_light" table; only URIs matched to DBTable.LIGHT_ITEMS are handled,
 * and every other URI is rejected with an exception.
 */
public class WuliubaoDriverDBProvider extends ContentProvider {
    public static final String TAG = WuliubaoDriverDBProvider.class.getSimpleName();
    /**
     * Built once in the static block and shared by every instance. match() returns LIGHT_ITEMS for
     * the table URI and NO_MATCH for anything else, which sends each method to its default branch.
     */
    private static final UriMatcher uriMatcher;
    private WuliubaoDriverDBHelper dbHelper;
    /**
     * Opened in onCreate and reused by delete, update, query and applyBatch, while insert fetches
     * its own handle from dbHelper.
     */
    private SQLiteDatabase db;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Registers only the bare table path. No pattern with a trailing row id is added, so a URI
        // such as .../table_light/5 gets NO_MATCH and is rejected.
        uriMatcher.addURI("com.melnotix.mainmodule.provider", "table_light", DBTable.LIGHT_ITEMS);
    }

    @Override
    public synchronized boolean onCreate() {
        dbHelper = new WuliubaoDriverDBHelper(getContext(), DBTable.DATABASE_VERSION);
        db = dbHelper.getWritableDatabase();
        return db != null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int flags = uriMatcher.match(uri);
        switch (flags) {
            case DBTable.LIGHT_ITEMS:
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, without
                // throwing.
                long id = db.insert("table_light", null, values);
                Uri result = null;
                // On -1 the method skips the notification and returns null. For id 7 the result is
                // LightDB.LightTB.CONTENT_URI with /7 appended, and observers are notified on that
                // row URI, not on the incoming one.
                if (id > 0) {
                    result = ContentUris.withAppendedId(LightDB.LightTB.CONTENT_URI, id);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                return result;
            default:
                throw new SQLException("Failed to insert row into the " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case DBTable.LIGHT_ITEMS:
                // Returns the number of rows removed. A null selection removes every row.
                count = db.delete("table_light", selection, selectionArgs);
                // Notifies on the incoming URI even when nothing was deleted, which reaches
                // cursors that query registered on the same URI.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                Log.w(TAG, "delete count " + count);
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case DBTable.LIGHT_ITEMS:
                // Returns the number of rows changed. A null selection updates every row.
                count = db.update("table_light", values,
                        selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                Log.i(TAG, "WuliubaoDriverDBProvider update count" + count);
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        switch (uriMatcher.match(uri)) {
            case DBTable.LIGHT_ITEMS:
                c = db.query("table_light", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Ties the cursor to the requested URI, so the notifyChange calls in delete and update
        // mark it as changed.
        if (uri != null)
            c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] results;
        db.beginTransaction();
        try {
            // The base implementation applies each operation in order through this provider's
            // insert, update and delete. An exception from any of them skips
            // setTransactionSuccessful.
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            Log.i(TAG, "WuliubaoDriverDBProvider applyBatch count ----->>" + results.length);
        } finally {
            // Runs on both paths: it commits when the transaction was marked successful and rolls
            // back otherwise.
            db.endTransaction();
        }
        return results;
    }

}
