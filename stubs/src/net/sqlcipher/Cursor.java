// Stand-in for SQLCipher's cursor type (net.sqlcipher): the stand-in database hands on to Android's own SQLite.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
