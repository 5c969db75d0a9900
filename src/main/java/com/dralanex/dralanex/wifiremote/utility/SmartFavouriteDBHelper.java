/*
 * Stores favourite TV entries in a separate SQLite database, FavouriteDB, whose tbl_Favourite
 * table has the same columns as the main TV list. insert first deletes any row with the same id
 * and then adds the new one, so an id appears at most once and the latest call wins. Entries are
 * read back as SmartTvItem objects, either by a substring match on the model name or by exact id.
 * removeFavourite deletes one entry by id.
 */
package com.dralanex.dralanex.wifiremote.utility;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SmartFavouriteDBHelper extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    public SmartFavouriteDBHelper(Context context) {
        super(context, "FavouriteDB", null, 1);
    }

    public Integer removeFavourite(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, which is 0 or 1 because id is the primary key.
        return db.delete("tbl_Favourite", "id = ?", new String[] {id});
    }

    /**
     * The boolean result is always true; it does not show whether the row was stored.
     */
    public boolean insert(String id, String modalName,
                          String isWifi, String isIR,
                          String isWifiFavourite, String isIrFavourite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("modal_name", modalName);
        values.put("is_wifi", isWifi);
        values.put("is_ir", isIR);
        values.put("is_wifi_favourite", isWifiFavourite);
        values.put("is_ir_favourite", isIrFavourite);
        // Deleting the old row first turns the insert into a replace; without it, a second insert
        // for the same id would hit the primary-key conflict and the old values would stay. The
        // delete and the insert are not wrapped in a transaction.
        removeFavourite(id);
        db.insert("tbl_Favourite", null, values);
        return true;
    }

    @SuppressLint("Range")
    public List<SmartTvItem> getFavouritesByModalName(String modalName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Wrapping the name as %name% makes this a substring search that ignores ASCII case. An
        // empty string returns every favourite with a non-null modal_name, ordered by name.
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_Favourite where modal_name like ? ORDER BY  modal_name", new String[] {"%" + modalName + "%"});
        List<SmartTvItem> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            SmartTvItem model = new SmartTvItem();
            model.ID= cursor.getString(cursor.getColumnIndex("id"));
            model.modalName= cursor.getString(cursor.getColumnIndex("modal_name"));
            model.isWifi= cursor.getString(cursor.getColumnIndex("is_wifi"));
            model.isIR= cursor.getString(cursor.getColumnIndex("is_ir"));
            model.isWifiFavourite= cursor.getString(cursor.getColumnIndex("is_wifi_favourite"));
            model.isIrFavourite= cursor.getString(cursor.getColumnIndex("is_ir_favourite"));

            String wifiFav = cursor.getString(cursor.getColumnIndex("is_wifi_favourite"));
            String irFav = cursor.getString(cursor.getColumnIndex("is_ir_favourite"));

            list.add(model);
            if(wifiFav.matches("true")) {

            }
            else if(irFav.matches("true")) {

            }
        }
        cursor.close();
        return list;
    }

    @SuppressLint("Range")
    public List<SmartTvItem> getFavouritesById(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Because id is the primary key the list has at most one item, so the ORDER BY does not
        // change the result.
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_Favourite where id = ? ORDER BY  modal_name", new String[] {id});
        List<SmartTvItem> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            SmartTvItem model = new SmartTvItem();
            model.ID= cursor.getString(cursor.getColumnIndex("id"));
            model.modalName= cursor.getString(cursor.getColumnIndex("modal_name"));
            model.isWifi= cursor.getString(cursor.getColumnIndex("is_wifi"));
            model.isIR= cursor.getString(cursor.getColumnIndex("is_ir"));
            model.isWifiFavourite= cursor.getString(cursor.getColumnIndex("is_wifi_favourite"));
            model.isIrFavourite= cursor.getString(cursor.getColumnIndex("is_ir_favourite"));

            String wifiFav = cursor.getString(cursor.getColumnIndex("is_wifi_favourite"));
            String irFav = cursor.getString(cursor.getColumnIndex("is_ir_favourite"));

            list.add(model);
            if(wifiFav.matches("true")) {

            }
            else if(irFav.matches("true")) {

            }
        }
        cursor.close();
        return list;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        this.database = db;

        // This runs on the first open of FavouriteDB, apart from the TVListDB helper, so the two
        // tables never share rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_Favourite ( " +
                "id INTEGER PRIMARY KEY, " +
                "modal_name TEXT, " +
                "is_wifi TEXT, " +
                "is_ir TEXT, " +
                "is_wifi_favourite TEXT, " +
                "is_ir_favourite TEXT" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version drops every saved favourite; no rows are carried over.
        db.execSQL("DROP TABLE IF EXISTS tbl_Favourite");
        onCreate(db);
    }
}
