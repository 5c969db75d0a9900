// Stand-in for the maker's shared protection module: the bundled IR database is a plain SQLite file
// holding plain Pronto hex codes, so the password is empty and a stored value is returned as it is.
package com.universal.remote.protection;

public class DatabaseProtection {
    public static String getDBPassword() {
        return "";
    }

    public static String Decrypt(String value) {
        return value;
    }
}
