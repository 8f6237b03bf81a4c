package com.valdarix.api.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The ads received and not yet used, by apiId and position type. Each ad is handed out once:
 * getAdData removes the row it returns.
 */
public class SqliteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "dbt_api_ads.db";
    private static final String TABLE = "ad_data";
    private static SqliteHelper instance;

    private SqliteHelper(Context ctx) {
        // Schema version 1; a schema change needs a higher number here and handling in onUpgrade.
        super(ctx, DB_NAME, null, 1);
    }

    public static synchronized SqliteHelper getInstance(Context ctx) {
        if (instance == null) {
            // Holds the application context, so the singleton keeps no Activity alive.
            instance = new SqliteHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, so ordering by id follows the order of saving.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, api_id INTEGER, ad_name TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveAdData(int apiID, String adName, String data) {
        ContentValues values = new ContentValues();
        values.put("api_id", apiID);
        values.put("ad_name", adName);
        values.put("data", data);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** The oldest stored ad of the apiId and position type, taken out of the store; null if none. */
    public synchronized String getAdData(int apiID, String adName) {
        SQLiteDatabase db = getWritableDatabase();
        try (Cursor c = db.query(TABLE, new String[]{"id", "data"}, "api_id = ? AND ad_name = ?",
                new String[]{String.valueOf(apiID), adName}, null, null, "id", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            // The row was already read into the cursor by moveToFirst. Because the method is
            // synchronized on the singleton, two callers cannot take the same ad.
            db.delete(TABLE, "id = ?", new String[]{String.valueOf(c.getLong(0))});
            return c.getString(1);
        }
    }
}
