// Stand-in for the encrypted-database API's SQLiteOpenHelper (net.sqlcipher) over Android's own
// SQLite. Not encrypted, but keyed: a new file keeps the SHA-256 of its password in a small table
// (stub_key), and opening it with another password throws SQLiteException. Written for this
// project from its callers.
package net.sqlcipher.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Opens the database through getWritableDatabase, caches it per password, and runs onCreate or
 * onUpgrade in one transaction after the password check; unlike the library class, it has no
 * onOpen hook to call.
 */
public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final int version;
    private SQLiteDatabase database;
    private String databasePassword;

    /**
     * The factory is ignored and the version goes unchecked, whereas the library class builds
     * cursors with the factory and throws IllegalArgumentException for a version below 1.
     */
    public SQLiteOpenHelper(Context context, String name,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getReadableDatabase(String password) {
        return getWritableDatabase(password);
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen() && password.equals(databasePassword)) {
            return database;
        }
        android.database.sqlite.SQLiteDatabase db =
                context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        try {
            checkKey(db, password);
            SQLiteDatabase wrapped = new SQLiteDatabase(db);
            int oldVersion = db.getVersion();
            if (oldVersion < version) {
                db.beginTransaction();
                try {
                    if (oldVersion == 0) {
                        onCreate(wrapped);
                    } else {
                        onUpgrade(wrapped, oldVersion, version);
                    }
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            database = wrapped;
            databasePassword = password;
            return wrapped;
        } catch (RuntimeException e) {
            db.close();
            throw e;
        }
    }

    private static void checkKey(android.database.sqlite.SQLiteDatabase db, String password) {
        String hash = sha256(password);
        String stored = null;
        if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = ?", new String[] { "stub_key" }) > 0) {
            stored = DatabaseUtils.stringForQuery(db, "select hash from stub_key", null);
        } else if (db.getVersion() == 0) {
            db.execSQL("create table stub_key (hash text not null)");
            db.execSQL("insert into stub_key (hash) values (?)", new Object[] { hash });
            return;
        }
        if (!hash.equals(stored)) {
            throw new SQLiteException("file is not a database");
        }
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
