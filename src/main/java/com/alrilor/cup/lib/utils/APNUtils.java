/*
 * Adds APN rows through the telephony content provider, and selects or reads the preferred one.
 * setAPN builds on addAPN, so every call inserts a new row and then points preferapn at its id.
 */
package com.alrilor.cup.lib.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Carriers;

public class APNUtils {

    private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    public static int addAPN(Context context, APN apn) {
        Uri uri = context.getContentResolver().insert(Carriers.CONTENT_URI, apn.values);
        // The new row id is parsed from the end of the returned URI; a null URI, meaning nothing
        // was inserted, gives -1.
        return uri == null ? -1 : (int) ContentUris.parseId(uri);
    }

    public static boolean setAPN(Context context, APN apn) {
        int id = addAPN(context, apn);
        if (id == -1) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("apn_id", id);
        // True only if the provider reports at least one updated row.
        return context.getContentResolver().update(PREFER_APN_URI, values, null, null) > 0;
    }

    public static String getCurrentAPN(Context context) {
        try (Cursor cursor = context.getContentResolver().query(PREFER_APN_URI, new String[]{Carriers.APN}, null, null, null)) {
            // Null when the query returns no cursor or there is no preferred row.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
