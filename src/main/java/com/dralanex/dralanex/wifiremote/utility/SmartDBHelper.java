/*
 * Keeps a local SQLite list of TV models in table tbl_TVList and makes sure it holds at least the
 * built-in default entries. On construction it counts the stored rows. When there are fewer rows
 * than defaults, it empties the table and writes the defaults back through saveTvList. Reads go
 * through getTvByID or the filtered getTvList. Both turn each row into a SmartTvItem whose fields
 * are all strings, including the "true"/"false" flags.
 */
package com.dralanex.dralanex.wifiremote.utility;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmartDBHelper extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    public SmartDBHelper(Context context) {
        super(context, "TVListDB", null, 1);

        // This is the first database access, so on a fresh install onCreate builds the table
        // before the count is taken. Example: an empty table gives 0, the default list has 1
        // entry, and 0 < 1, so the table is seeded; on later runs 1 < 1 is false and nothing is
        // rewritten. A table with more rows than the defaults is left as it is.
        int count = getTvCount();
        int listSize = getDefaultTvList().size();
        if (count < listSize) {
            clearTvList();
            saveTvList(getDefaultTvList());
            Log.d("AppLog", "Database Uodated");
        }
    }

    /**
     * The where clause "1" is true for every row, so the whole table is emptied and the number of
     * deleted rows is returned.
     */
    public Integer clearTvList() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("tbl_TVList", "1", null);
    }

    @SuppressLint("Range")
    public List<SmartTvItem> getTvByID(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // id is the INTEGER PRIMARY KEY, so the returned list holds zero or one item.
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_TVList where id = ? ", new String[] {id});
        List<SmartTvItem> tvList = new ArrayList<>();
        // Every column is read back as a string, so the integer id comes out as its decimal text.
        while (cursor.moveToNext()) {
            SmartTvItem model = new SmartTvItem();
            model.ID = cursor.getString(cursor.getColumnIndex("id"));
            model.modalName = cursor.getString(cursor.getColumnIndex("modal_name"));
            model.isWifi = cursor.getString(cursor.getColumnIndex("is_wifi"));
            model.isIR = cursor.getString(cursor.getColumnIndex("is_ir"));
            model.isWifiFavourite = cursor.getString(cursor.getColumnIndex("is_wifi_favourite"));
            model.isIrFavourite = cursor.getString(cursor.getColumnIndex("is_ir_favourite"));
            tvList.add(model);
        }
        cursor.close();
        return tvList;
    }

    public void saveTvList(List<SmartTvItem> data) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The table is emptied before the transaction begins, so if an insert throws, only the
        // inserts are rolled back and the table is left empty.
        clearTvList();
        db.beginTransaction();
        try {
            // One ContentValues is reused for every row; this works because all six keys are
            // overwritten on each pass.
            ContentValues values = new ContentValues();
            for (int i = 0; i < data.size(); i++) {
                // An item whose ID is null makes this line throw, which ends the loop and rolls
                // back the rows inserted so far.
                String id = data.get(i).getID().toString();
                String modal_name = data.get(i).getModalName();
                String is_wifi = data.get(i).isWifi();
                String is_ir = data.get(i).isIR();
                String is_wifi_favourite = data.get(i).isWifiFavourite();
                String is_ir_favourite = data.get(i).isIrFavourite();

                values.put("id", id);
                values.put("modal_name", modal_name);
                values.put("is_wifi", is_wifi);
                values.put("is_ir", is_ir);
                values.put("is_wifi_favourite", is_wifi_favourite);
                values.put("is_ir_favourite", is_ir_favourite);

                // insert signals a failure such as a repeated id by returning -1 rather than
                // throwing. That result is not checked, so a duplicate id in data keeps only its
                // first row.
                db.insert("tbl_TVList", null, values);
            }
            // Success is marked only after the loop, so endTransaction commits all rows together
            // or none of them.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int getTvCount() {
        String countQuery = "SELECT count(*) from tbl_TVList";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // count(*) always yields exactly one row, so moveToFirst always has a row to land on.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    @SuppressLint("Range")
    public List<SmartTvItem> getTvList(String modalName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Only rows whose is_wifi holds the text 'true' are returned. The argument is wrapped as
        // %name%, so an empty modalName matches every row with a non-null modal_name. SQLite's
        // LIKE ignores ASCII case, so "tv" also finds "TV". Results are sorted by modal_name.
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_TVList where is_wifi = 'true' AND modal_name like ? ORDER BY modal_name", new String[] {"%" + modalName + "%"});
        List<SmartTvItem> tvList = new ArrayList<>();
        while (cursor.moveToNext()) {
            SmartTvItem model = new SmartTvItem();
            model.ID = cursor.getString(cursor.getColumnIndex("id"));
            model.modalName = cursor.getString(cursor.getColumnIndex("modal_name"));
            model.isWifi = cursor.getString(cursor.getColumnIndex("is_wifi"));
            model.isIR = cursor.getString(cursor.getColumnIndex("is_ir"));
            model.isWifiFavourite = cursor.getString(cursor.getColumnIndex("is_wifi_favourite"));
            model.isIrFavourite = cursor.getString(cursor.getColumnIndex("is_ir_favourite"));
            tvList.add(model);
        }
        cursor.close();
        return tvList;
    }

    public List<SmartTvItem> getDefaultTvList() {
        List<SmartTvItem> data = new ArrayList<>();
        // The size of this list is the row count below which the constructor reseeds the table;
        // with one entry, only an empty table triggers it.
        data.add(new SmartTvItem("10", "PHILIPS TV - Android", "true", "false", "false", "false"));

        return data;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        this.database = db;
        // The flag columns are TEXT holding "true" or "false", which is why getTvList filters with
        // a string literal.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_TVList ( " +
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
        // Dropping discards every stored row. Because the open happens inside the constructor's
        // count, that count then reads 0 and the defaults are written back.
        db.execSQL("DROP TABLE IF EXISTS tbl_TVList");
        onCreate(db);
    }
}
