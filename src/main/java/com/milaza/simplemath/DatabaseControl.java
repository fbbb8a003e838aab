/*
 * Stores settings in a one-table SQLite database whose rows pair an auto-numbered ID with a SOUND
 * text value. SQLiteOpenHelper runs onCreate the first time the file is opened, and onUpgrade when
 * the version passed to super rises. Every other method opens the writable database on each call
 * and inserts, reads, updates or deletes rows matched on ID. MainActivity keeps the sound flag in
 * the first row.
 */
package com.milaza.simplemath;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class DatabaseControl extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "simplemath.db";
    public static final String TABLE_NAME = "settings";
    public static final String COLID = "ID";
    public static final String COLSOUND = "SOUND";
    private Context context;

    public DatabaseControl(Context context) {
        // Schema version 1; raising it makes onUpgrade drop and rebuild the table, which loses the
        // stored sound setting.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME + "(" + COLID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLSOUND
                + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Empties the settings by dropping and recreating the table with the same schema as onCreate,
     * then shows a short toast through the stored context.
     */
    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "';");
        db.execSQL("create table " + TABLE_NAME + "(" + COLID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLSOUND
                + " TEXT)");
        Toast.makeText(context, "DB recreated", Toast.LENGTH_SHORT).show();
    }

    public boolean insertData(String volume) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLSOUND, volume);
        // insert returns the new row ID, or -1 when the row could not be written.
        long result = db.insert(TABLE_NAME, null, contentValues);
        return result != -1;
    }

    public Cursor getAllData() {
        // The caller owns the returned cursor and must close it; MainActivity closes it after
        // reading the first row.
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from " + TABLE_NAME, null);
    }

    public boolean updateData(String id, String volume) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLID, id);
        contentValues.put(COLSOUND, volume);
        // The row is matched on ID, and ID is rewritten with the same value, so the row keeps its
        // key.
        // update returns how many rows changed; 0 when no row has that ID.
        return db.update(TABLE_NAME, contentValues, "ID = ?", new String[]{id}) > 0;
    }

    public Integer deleteData(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were removed, 0 when no row has that ID.
        return db.delete(TABLE_NAME, "ID = ?", new String[]{id});
    }
}
