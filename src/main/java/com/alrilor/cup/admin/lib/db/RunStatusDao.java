/*
 * Reads and writes run_status rows over a database that AppDataBase hands in.
 */
package com.alrilor.cup.admin.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrilor.cup.admin.lib.db.table.RunStatusEntity;

public class RunStatusDao {

    private final SQLiteDatabase db;

    RunStatusDao(SQLiteDatabase db) {
        this.db = db;
    }

    public RunStatusEntity queryByID(int id) {
        try (Cursor cursor = db.rawQuery("SELECT * FROM run_status WHERE id = ?", new String[]{"" + id})) {
            // Columns are read by position in table order: id, project_number, manager_pwd,
            // guest_token. If the id has no row, the cursor has no current row and the first
            // getInt throws.
            cursor.moveToFirst();
            RunStatusEntity entity = new RunStatusEntity();
            entity.id = cursor.getInt(0);
            entity.projectNumber = cursor.getString(1);
            entity.managerPwd = cursor.getString(2);
            entity.guestToken = cursor.getString(3);
            return entity;
        }
    }

    public void update(RunStatusEntity entity) {
        // Only the project number is written; the password and token fields of entity are ignored.
        db.execSQL("UPDATE run_status SET project_number = ? WHERE id = ?",
                new Object[]{entity.projectNumber, entity.id});
    }
}
