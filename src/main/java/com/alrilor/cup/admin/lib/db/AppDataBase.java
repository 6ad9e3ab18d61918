/*
 * Single SQLiteOpenHelper for admin.db, made by init; getDataBase returns null before that.
 * onCreate runs only when the file is first created. It seeds row 1 with an empty project number
 * and the default manager password and guest token, which the rest of the code reads by id 1.
 */
package com.alrilor.cup.admin.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDataBase extends SQLiteOpenHelper {

    public static final String DEFAULT_MANAGER_PWD = "123456";
    public static final String DEFAULT_GUEST_TOKEN = "guest";

    private static AppDataBase dataBase;

    private AppDataBase(Context context) {
        super(context, "admin.db", null, 1);
    }

    public static void init(Context context) {
        dataBase = new AppDataBase(context);
    }

    public static AppDataBase getDataBase() {
        return dataBase;
    }

    public RunStatusDao runStatusDao() {
        // Each call wraps the helper's cached writable database in a new DAO.
        return new RunStatusDao(getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only id has a declared type; the other columns keep whatever values are stored in them.
        db.execSQL("CREATE TABLE run_status (id INTEGER PRIMARY KEY, project_number, manager_pwd, guest_token)");
        db.execSQL("INSERT INTO run_status VALUES (1, '', ?, ?)", new Object[]{DEFAULT_MANAGER_PWD, DEFAULT_GUEST_TOKEN});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
