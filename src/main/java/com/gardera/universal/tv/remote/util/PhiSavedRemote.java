/*
 * Stores saved remotes in a local SQLite table, alongside two small settings tables: one holds a
 * stored version number and one holds rating flags. Each instance is both the open helper and a
 * record. The Context constructor opens the helper and stores the context in the static ctx. The
 * five-field constructor reuses that context, so a Context instance must be created first. The
 * query methods turn each cursor row into a new record instance, while save, insert,
 * updateisDeleteEnabled and delete write the current instance's fields. The version-writing and
 * rating methods close the database when they finish.
 */
package com.gardera.universal.tv.remote.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhiSavedRemote extends SQLiteOpenHelper {
    public static final String DBname = " saved";
    public static final String Tablename = "SAVED_REMOTE";
    /**
     * These fields mirror the table columns: remoteName is stored as remote_Name and
     * remoteAreaName as REMOTE_AREA_NAME.
     */
    public String remoteId;

    public String remoteName;

    public String remoteAreaName;
    public String device_id;
    /**
     * Stored as 1 or 0 in a NUMERIC column, and read back as true only when the stored value is
     * exactly 1.
     */
    public boolean isDeleteEnabled;
    public static final int DBversion = 1;
    /**
     * Static, so every instance shares it; the Context constructor sets it and the record
     * constructor reads it.
     */
    public static Context ctx;

    public PhiSavedRemote(Context context) {
        super(context, DBname, null, DBversion);
        ctx = context;
    }

    public PhiSavedRemote(String remoteId, String remoteName, String remoteAreaName, String device_id, boolean isDeleteEnabled) {
        // Builds on the ctx left by an earlier Context constructor call, so records can be made
        // from cursor rows without passing a context.
        super(ctx, DBname, null, DBversion);
        this.remoteId = remoteId;
        this.remoteName = remoteName;
        this.remoteAreaName = remoteAreaName;
        this.device_id = device_id;
        this.isDeleteEnabled = isDeleteEnabled;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The table has no primary key or unique constraint, so only save's lookup keeps
            // remoteId from repeating.
            db.execSQL("CREATE TABLE `" + Tablename + "` (" +
                    "`remoteId` TEXT," +
                    "`remote_Name` TEXT," +
                    "`REMOTE_AREA_NAME` TEXT," +
                    "`device_id` TEXT," +
                    "`isDeleteEnabled` NUMERIC);");
            // This table starts empty; a version row exists only after insertRemoteDatabaseVersion
            // has run.
            db.execSQL("CREATE TABLE `REMOTE_DB_SETTINGS` (`Version` NUMERIC);");
            db.execSQL("CREATE TABLE `RATE_SETTINGS` (`isClickedOk` NUMERIC," + "`isRated` NUMERIC" + ");");
            // Seeds one row of zeros, so setIsRate and setIsClickedOk have a row to update, since
            // they use no WHERE clause, and getRateConfig returns {0=0} on a fresh database.
            ContentValues value = new ContentValues();
            value.put("isClickedOk", 0);
            value.put("isRated", 0);
            db.insert("RATE_SETTINGS", null, value);

            Log.e(getClass().getName(), "PhiSavedRemote Database Created");
        } catch (SQLiteException ex) {
            Log.e(getClass().getName(), ex.getMessage().toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Runs caller-supplied SQL whose result must include all five columns; a non-null parameter
     * binds to a single ? placeholder, and null means no binding. Every row becomes a record, and
     * each record's name is logged.
     */
    public List<PhiSavedRemote> findWithQuery(String query, String parameter) {
        List<PhiSavedRemote> returnList = new ArrayList<PhiSavedRemote>();
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        Cursor c;
        if (parameter != null) {
            c = sqlDB.rawQuery(query, new String[]{parameter});
        } else {
            c = sqlDB.rawQuery(query, null);
        }
        try {
            while (c.moveToNext()) {
                returnList.add(new PhiSavedRemote(c.getString(c.getColumnIndex("remoteId")), c.getString(c.getColumnIndex("remote_Name")), c.getString(c.getColumnIndex("REMOTE_AREA_NAME")), c.getString(c.getColumnIndex("device_id")), c.getInt(c.getColumnIndex("isDeleteEnabled")) == 1));
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        c.close();
        for (PhiSavedRemote mySavedRemote : returnList) {
            Log.e(getClass().getName(), mySavedRemote.remoteName);
        }
        return returnList;
    }

    /**
     * Returns a record built from the first row whose remoteId matches, or null when none does;
     * any further duplicates are ignored.
     */
    public PhiSavedRemote findById(String id) {
        PhiSavedRemote mySavedRemote = null;
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        Cursor c = sqlDB.rawQuery("SELECT * FROM " + Tablename + " WHERE remoteId = ?", new String[]{id});
        try {
            if (c.moveToFirst()) {
                mySavedRemote = new PhiSavedRemote(c.getString(c.getColumnIndex("remoteId")), c.getString(c.getColumnIndex("remote_Name")), c.getString(c.getColumnIndex("REMOTE_AREA_NAME")), c.getString(c.getColumnIndex("device_id")), c.getInt(c.getColumnIndex("isDeleteEnabled")) == 1);
            }
        } catch (SQLiteException ex) {
            Log.e(getClass().getName(), ex.getMessage().toString());
        }
        c.close();
        return mySavedRemote;
    }

    public String getId() {
        return remoteId;
    }

    /**
     * Builds one record per row of the table, in the order SQLite returns them; an empty table
     * gives an empty list.
     */
    public List<PhiSavedRemote> listAll() {
        List<PhiSavedRemote> returnList = new ArrayList<>();
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        Cursor c = sqlDB.rawQuery("SELECT * FROM " + Tablename, null);

        try {
            while (c.moveToNext()) {
                PhiSavedRemote mySavedRemote = new PhiSavedRemote(c.getString(c.getColumnIndex("remoteId")), c.getString(c.getColumnIndex("remote_Name")), c.getString(c.getColumnIndex("REMOTE_AREA_NAME")), c.getString(c.getColumnIndex("device_id")), c.getInt(c.getColumnIndex("isDeleteEnabled")) == 1);
                returnList.add(mySavedRemote);
            }
        } catch (SQLiteException ex) {
            Log.e(getClass().getName(), ex.getMessage().toString());
        }
        c.close();

        return returnList;
    }

    /**
     * Acts as an upsert keyed on remoteId. When no row matches, it inserts only if all four
     * strings are non-null and otherwise writes nothing. When a row matches, every column is
     * overwritten, nulls included. For example, saving id "a" twice inserts on the first call and
     * updates that same row on the second.
     */
    public void save() {
        PhiSavedRemote found = findById(remoteId);
        if (found == null) {
            if (remoteId != null && remoteName != null && device_id != null && remoteAreaName != null) {
                SQLiteDatabase sqlDB = this.getWritableDatabase();
                ContentValues value = new ContentValues();
                value.put("remoteId", remoteId);
                value.put("remote_Name", remoteName);
                value.put("REMOTE_AREA_NAME", remoteAreaName);
                value.put("device_id", device_id);
                value.put("isDeleteEnabled", isDeleteEnabled ? 1 : 0);
                sqlDB.insert(Tablename, null, value);
            }
        } else {
            Log.e(getClass().getName(), "update");
            SQLiteDatabase sqlDB = this.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("remoteId", remoteId);
            value.put("remote_Name", remoteName);
            value.put("REMOTE_AREA_NAME", remoteAreaName);
            value.put("device_id", device_id);
            value.put("isDeleteEnabled", isDeleteEnabled ? 1 : 0);
            sqlDB.update(Tablename, value, "remoteId=?", new String[]{remoteId});
        }
    }

    /**
     * Skips the lookup that save does, so two calls with the same remoteId leave two rows, and
     * findById then sees only the first.
     */
    public void insert() {
        if (remoteId != null && remoteName != null && device_id != null && remoteAreaName != null) {
            SQLiteDatabase sqlDB = this.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("remoteId", remoteId);
            value.put("remote_Name", remoteName);
            value.put("REMOTE_AREA_NAME", remoteAreaName);
            value.put("device_id", device_id);
            value.put("isDeleteEnabled", isDeleteEnabled ? 1 : 0);
            sqlDB.insert(Tablename, null, value);
        }
    }

    /**
     * Writes every field, not just isDeleteEnabled, to the rows whose remoteId matches; if no row
     * matches, nothing changes.
     */
    public void updateisDeleteEnabled() {
        Log.e(getClass().getName(), "update");
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("remoteId", remoteId);
        value.put("remote_Name", remoteName);
        value.put("REMOTE_AREA_NAME", remoteAreaName);
        value.put("device_id", device_id);
        value.put("isDeleteEnabled", isDeleteEnabled ? 1 : 0);
        sqlDB.update(Tablename, value, "remoteId=?", new String[]{remoteId});
    }

    /**
     * Matches on remote_Name, so every row sharing this name is removed, whatever its remoteId.
     */
    public void delete() {
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        sqlDB.execSQL("delete from " + Tablename + " where remote_Name = ?", new String[]{remoteName});
        Log.e(getClass().getName(), "Delete successfully");
    }

    /**
     * Returns 0 when no version row has been inserted yet or a SQLiteException is raised; the
     * database is closed on the exception path alone.
     */
    public int getRemoteDatabaseVersion() {
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        Cursor c = sqlDB.rawQuery("SELECT * FROM REMOTE_DB_SETTINGS", null);

        try {
            // With an empty table the cursor has no row, which reads as version 0.
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("Version")) : 0;
        } catch (SQLiteException s) {
            Log.e(getClass().getName(), s.getMessage().toString());
            sqlDB.close();
            return 0;
        } finally {
            c.close();
        }
    }

    /**
     * With no WHERE clause every row is updated; on an empty table nothing is written, so
     * insertRemoteDatabaseVersion has to run first.
     */
    public void updateRemoteDatabaseVersion(int value) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Version", value);
        db.update("REMOTE_DB_SETTINGS", contentValues, null, null);
        db.close();
    }

    /**
     * Each call adds another row, while getRemoteDatabaseVersion reads only the row its cursor
     * returns first.
     */
    public void insertRemoteDatabaseVersion(int version) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Version", version);
        db.insert("REMOTE_DB_SETTINGS", null, contentValues);
        db.close();
    }

    /**
     * Maps the isClickedOk value to the isRated value, read by column positions 0 and 1 in
     * creation order. There is at most one entry: "clicked ok but not rated" gives {1=0}, and an
     * empty table gives an empty map.
     */
    public HashMap<Integer, Integer> getRateConfig() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM RATE_SETTINGS", null);
        HashMap<Integer, Integer> rateConfig = new HashMap<Integer, Integer>();
        if (cursor.moveToFirst()) {
            rateConfig.put(cursor.getInt(0), cursor.getInt(1));
        }

        cursor.close();
        db.close();
        return rateConfig;
    }

    /**
     * Sets the flag in every RATE_SETTINGS row; onCreate seeds exactly one such row.
     */
    public void setIsRate(boolean isRated) {
        Log.e(getClass().getName(), "setIsRate: ");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isRated", isRated ? 1 : 0);
        db.update("RATE_SETTINGS", contentValues, null, null);
        db.close();
    }

    public void setIsClickedOk(boolean isClickedOk) {
        Log.e(getClass().getName(), "setIsClickedOk: ");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isClickedOk", isClickedOk ? 1 : 0);
        db.update("RATE_SETTINGS", contentValues, null, null);
        db.close();
    }

}
