/* Stand-in for the device's telephony provider: the carriers table in memory, and the preferred APN's id. */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class TelephonyProvider extends ContentProvider {

    private SQLiteDatabase db;
    private long preferredId = -1;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY, name, apn, proxy, port, user, password, server,"
                + " mmsc, mmsproxy, mmsport, mcc, mnc, numeric, authtype, type)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("preferapn".equals(uri.getLastPathSegment())) {
            selection = "_id = ?";
            selectionArgs = new String[]{"" + preferredId};
        }
        return db.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("carriers", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update records apn_id as the preferred id and reports one row whatever its URI,
        // unlike the real provider, which updates carriers rows for other URIs.
        preferredId = values.getAsLong("apn_id");
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
