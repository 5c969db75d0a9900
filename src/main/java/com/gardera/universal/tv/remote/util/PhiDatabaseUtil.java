/*
 * Reads device, brand and TV remote rows from a SQLCipher-encrypted SQLite database and turns them
 * into PhiDevice, PhiBrand and PhiTvRemote objects. Each getter opens the database with the
 * password this instance fetched from DatabaseProtection, runs its query (two for the brands of a
 * device), walks the cursor and closes it. The helper creates and upgrades no tables, so every
 * query relies on tables already present in the database file. Remote key codes are decrypted
 * column by column as rows are read, while the id columns are read as they are. Each getter
 * catches any Exception and returns null instead of throwing it.
 */
package com.gardera.universal.tv.remote.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.configs.PhiConstants;
import com.gardera.universal.tv.remote.model.PhiBrand;
import com.gardera.universal.tv.remote.model.PhiDevice;
import com.gardera.universal.tv.remote.model.PhiTvRemote;
import com.universal.remote.protection.DatabaseProtection;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class PhiDatabaseUtil extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "PhilipData.mp4";
    /**
     * An instance field, not static, so every new helper calls getDBPassword again; each getter
     * passes it to getWritableDatabase.
     */
    private String DATABASE_PASSWORD = DatabaseProtection.getDBPassword();
    private static final String TV_REMOTE_TABLE = "tv_remote";
    private static final String DEVICE_TABLE = "device";
    private static final String BRAND_TABLE = "brand";
    private static final String BRAND_DEVICE_TABLE = "brand_device";
    /**
     * Used only for the toast shown when getWritableDatabase throws UnsatisfiedLinkError in
     * getTVRemotes.
     */
    Context context;

    /**
     * Column names shared by the query calls and the getColumnIndex lookups below, so they must
     * match the columns in the database file.
     */
    private static final String DEVICE_ID = "device_id";
    private static final String BRAND_ID = "brand_id";
    private static final String ID = "id";
    private static final String DEVICE_NAME = "device_name";
    private static final String BRAND_NAME = "brand_name";

    public PhiDatabaseUtil(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Creates nothing: if a table is absent, the query on it throws and the getter returns null.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty, so raising DATABASE_VERSION would change no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns every device row in the order SQLite yields them, an empty list when the table has
     * none, or null if opening or querying throws.
     */
    public ArrayList<PhiDevice> getDevices() {
        try {
            SQLiteDatabase db = this.getWritableDatabase(DATABASE_PASSWORD);
            // Only id and device_name are fetched; imageId is derived from the name, not read from
            // a column.
            Cursor c = db.query(DEVICE_TABLE, new String[]{ID, DEVICE_NAME}, null, null, null, null, null);
            ArrayList<PhiDevice> devices = new ArrayList<>();
            PhiDevice device;
            while (c.moveToNext()) {
                device = new PhiDevice();
                device.id = c.getInt(c.getColumnIndex(ID));
                device.deviceName = c.getString(c.getColumnIndex(DEVICE_NAME));
                // A null or empty name skips both branches and leaves imageId at its default 0,
                // the same as a name other than the TV constant; a name equal to PhiConstants.TV
                // in any letter case gets the TV icon.
                if (device.deviceName != null && !device.deviceName.isEmpty()) {
                    if (device.deviceName.equalsIgnoreCase(PhiConstants.TV)) {
                        device.imageId = R.drawable.phiic_tv_icon;
                    } else {
                        device.imageId = 0;
                    }
                }
                // Rows are added even when the name is null, so entries can carry a null
                // deviceName.
                devices.add(device);
            }

            c.close();

            return devices;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Every brand, in no set order because orderBy is null, unlike the per-device overload, which
     * sorts by name.
     */
    public ArrayList<PhiBrand> getBrands() {
        try {
            SQLiteDatabase db = this.getWritableDatabase(DATABASE_PASSWORD);
            Cursor c = db.query(BRAND_TABLE, new String[]{ID, BRAND_NAME}, null, null, null, null, null);
            ArrayList<PhiBrand> brands = new ArrayList<>();
            PhiBrand brand;
            while (c.moveToNext()) {
                brand = new PhiBrand();
                brand.id = c.getInt(c.getColumnIndex(ID));
                brand.brandName = c.getString(c.getColumnIndex(BRAND_NAME));

                brands.add(brand);
            }
            c.close();
            return brands;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Brands linked to deviceId through brand_device, sorted by name. When the device has no link
     * rows the result is null rather than an empty list, so callers see null both for no brands
     * and for a failure.
     */
    public ArrayList<PhiBrand> getBrands(int deviceId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase(DATABASE_PASSWORD);
            Cursor c = db.query(
                    BRAND_DEVICE_TABLE, //Table to query
                    new String[]{BRAND_ID},    //columns to return
                    DEVICE_ID + "=?",        //columns for the WHERE clause
                    new String[]{String.valueOf(deviceId)},        //The values for the WHERE clause
                    null,        //group the rows
                    null,         //filter by row groups
                    null);

            StringBuilder brandIds = new StringBuilder();
            while (c.moveToNext()) {
                // A comma goes before every id except the first, so link rows with ids 3 and 7
                // build "3,7".
                if (brandIds.length() > 0) brandIds.append(",");
                brandIds.append(String.valueOf(c.getInt(c.getColumnIndex(BRAND_ID))));
            }
            c.close();
            // An empty builder means the first query found no brand_device rows for this device.
            if (brandIds.length() > 0) {

                try {
                    SQLiteDatabase dbi = this.getWritableDatabase(DATABASE_PASSWORD);
                    ArrayList<PhiBrand> brands = new ArrayList<>();
                    // ORDER BY uses SQLite's default binary collation, so uppercase names sort
                    // before lowercase ones: "Zenith" comes before "acme".
                    Cursor c1 = dbi.rawQuery("SELECT brand.id,brand.brand_name FROM brand INNER JOIN brand_device on brand.id = brand_device.brand_id WHERE brand_device.device_id =" + deviceId + " ORDER BY brand.brand_name ASC", null);

                    PhiBrand brand;
                    while (c1.moveToNext()) {
                        brand = new PhiBrand();
                        brand.id = c1.getInt(c1.getColumnIndex(ID));
                        brand.brandName = c1.getString(c1.getColumnIndex(BRAND_NAME));

                        brands.add(brand);
                    }
                    c1.close();
                    return brands;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Remotes of one device and brand, sorted by id; tvId 0 means no id filter, and any other
     * value narrows the result to that one remote. Returns an empty list after the toast, null on
     * any Exception, otherwise the matching rows, possibly none.
     */
    public ArrayList<PhiTvRemote> getTVRemotes(int deviceId, int brandId, int tvId) {
        // Created before the try so the UnsatisfiedLinkError branch can return it empty.
        ArrayList<PhiTvRemote> remotes = new ArrayList<>();
        try {
            SQLiteDatabase db;
            try {
                db = this.getWritableDatabase(DATABASE_PASSWORD);
            } catch (UnsatisfiedLinkError ule) {
                Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                return remotes;
            }
            String SQL_QUERY;
            // Example: deviceId 1, brandId 5, tvId 0 gives SELECT * FROM tv_remote WHERE device_id
            // = 1 AND brand_id = 5 ORDER BY id ASC; tvId 9 adds AND id = 9 before ORDER BY.
            if (tvId != 0) {
                SQL_QUERY = "SELECT * FROM " + TV_REMOTE_TABLE +
                        " WHERE " + DEVICE_ID + " = " + deviceId +
                        " AND " + BRAND_ID + " = " + brandId +
                        " AND " + ID + " = " + tvId +
                        " ORDER BY " + ID + " ASC";
            } else {
                SQL_QUERY = "SELECT * FROM " + TV_REMOTE_TABLE +
                        " WHERE " + DEVICE_ID + " = " + deviceId +
                        " AND " + BRAND_ID + " = " + brandId +
                        " ORDER BY " + ID + " ASC";
            }
            Log.e(getClass().getName(), "getTVRemotes: " + SQL_QUERY);
            Cursor cur = db.rawQuery(SQL_QUERY, null);
            PhiTvRemote tvRemote;
            while (cur.moveToNext()) {
                // Arguments are positional in the constructor's parameter order: id, the 26 key
                // codes from power to exit, then brand_id and device_id. Each key column passes
                // through DatabaseProtection.Decrypt, while the three id columns are read without
                // decryption.
                tvRemote =
                        new PhiTvRemote(
                                cur.getString(cur.getColumnIndex(ID)),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("power"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("tvav"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("chplus"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("chminus"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("volplus"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("volminus"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("up"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("down"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("left"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("right"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("ok"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("swap"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("info"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("mute"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("one"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("two"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("three"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("four"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("five"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("six"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("seven"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("eight"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("nine"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("zero"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("menu"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("exit"))),
                                cur.getString(cur.getColumnIndex(BRAND_ID)),
                                cur.getString(cur.getColumnIndex(DEVICE_ID))
                        );
                remotes.add(tvRemote);
                Log.e(getClass().getName(), "getTVRemotes: " + DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("power"))));
            }
            // Reached only when no row throws; a failure partway through returns null and drops
            // the remotes already built.
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return remotes;
    }

    /**
     * Keeps the name from the last row the loop visits, so if several rows shared the id the last
     * one would win. Returns null when no device has that id or when the query throws.
     */
    public String getDeviceName(int id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase(DATABASE_PASSWORD);
            Cursor c = db.query(DEVICE_TABLE, new String[]{ID, DEVICE_NAME}, ID + "=?", new String[]{String.valueOf(id)}, null, null, null);

            String deviceName = null;
            while (c.moveToNext()) {
                deviceName = c.getString(c.getColumnIndex(DEVICE_NAME));
            }
            c.close();
            return deviceName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Same row-to-PhiDevice mapping and icon rule as getDevices, limited to rows whose id equals
     * the argument; the list is empty when none match.
     */
    public ArrayList<PhiDevice> getDevice(int id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase(DATABASE_PASSWORD);
            Cursor c = db.query(DEVICE_TABLE, new String[]{ID, DEVICE_NAME}, ID + "=?", new String[]{String.valueOf(id)}, null, null, null);

            ArrayList<PhiDevice> devices = new ArrayList<>();
            PhiDevice device;
            while (c.moveToNext()) {
                device = new PhiDevice();
                device.id = c.getInt(c.getColumnIndex(ID));
                device.deviceName = c.getString(c.getColumnIndex(DEVICE_NAME));

                if (device.deviceName != null && !device.deviceName.isEmpty()) {
                    if (device.deviceName.equalsIgnoreCase(PhiConstants.TV)) {
                        device.imageId = R.drawable.phiic_tv_icon;
                    } else {
                        device.imageId = 0;
                    }
                }
                devices.add(device);
            }

            c.close();

            return devices;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Looks up a remote by id alone, ignoring device and brand. LIMIT 1 keeps the list to at most
     * one entry: remoteId 12 gives SELECT * FROM tv_remote WHERE id = 12 LIMIT 1. Unlike
     * getTVRemotes it has no UnsatisfiedLinkError catch, so that error reaches the caller, while
     * any Exception gives null.
     */
    public ArrayList<PhiTvRemote> getTvRemotes(int remoteId) {
        ArrayList<PhiTvRemote> remotes = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase(DATABASE_PASSWORD);
            Cursor cur = db.rawQuery("SELECT * FROM " + TV_REMOTE_TABLE + " WHERE " + ID + " = " + remoteId + " LIMIT 1 ", null);
            PhiTvRemote tvRemote;
            while (cur.moveToNext()) {
                // Same positional layout as getTVRemotes: id, the 26 decrypted key codes, then
                // brand_id and device_id.
                tvRemote =
                        new PhiTvRemote(
                                cur.getString(cur.getColumnIndex(ID)),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("power"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("tvav"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("chplus"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("chminus"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("volplus"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("volminus"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("up"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("down"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("left"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("right"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("ok"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("swap"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("info"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("mute"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("one"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("two"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("three"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("four"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("five"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("six"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("seven"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("eight"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("nine"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("zero"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("menu"))),
                                DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("exit"))),
                                cur.getString(cur.getColumnIndex(BRAND_ID)),
                                cur.getString(cur.getColumnIndex(DEVICE_ID))
                        );
                remotes.add(tvRemote);
                Log.e(getClass().getName(), "getTvRemotes: hhhh " + DatabaseProtection.Decrypt(cur.getString(cur.getColumnIndex("menu"))));
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return remotes;

    }
}
