// Stand-in for the encrypted-database API's Cursor (net.sqlcipher): wraps a cursor of Android's own
// SQLite. Written for this project from its callers.
package net.sqlcipher;

public class Cursor extends android.database.CursorWrapper {

    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
