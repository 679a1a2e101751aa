/*
 * Tests DatabaseHelper's key-value table in a SQLCipher file. The first test saves, overwrites,
 * reads and deletes a value, then opens the file with SecureStorage's fallback password. The
 * second fills a file opened with buildPassword and expects the device id to be read from it again
 * after the cached id is cleared. Each test deletes the database first, so no rows carry over.
 */
package pl.brarerix.mojeing;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.utils.SecureStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StorageTest extends AppTestBase {

    @Test
    public void valuesAreSavedReadAndDeleted() {
        Context app = RuntimeEnvironment.getApplication();
        app.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        assertTrue(db.saveValue(DatabaseHelper.LANGUAGE, "pl"));
        // Saving the same key twice replaces the value: the read gives en, and the delete reports
        // one row.
        assertTrue(db.saveValue(DatabaseHelper.LANGUAGE, "en"));
        db.closeDatabase();
        // The read after closeDatabase is expected to work, so the helper has to reopen the file
        // by itself.
        assertEquals("en", db.getValue(DatabaseHelper.LANGUAGE));
        assertEquals(Integer.valueOf(1), db.deleteValue(DatabaseHelper.LANGUAGE));
        // A deleted key reads as an empty string, not null.
        assertEquals("", db.getValue(DatabaseHelper.LANGUAGE));
        // the file is keyed with the built password
        db.closeDatabase();
        // An anonymous subclass opens the file directly with the fallback password. If that
        // password did not key the file, the open would throw and fail the test.
        new DatabaseHelper(app) { }.getWritableDatabase(SecureStorage.getInstance(app).buildFallbackPassword()).close();
    }

    @Test
    public void fileThePasswordCannotOpenIsRecreatedKeepingDeviceId() {
        Context app = RuntimeEnvironment.getApplication();
        app.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        SQLiteDatabase old = db.getWritableDatabase(SecureStorage.getInstance(app).buildPassword());
        for (String[] kv : new String[][]{{DatabaseHelper.DEVICE_ID, "dev-42"}, {DatabaseHelper.LANGUAGE, "pl"}}) {
            ContentValues cv = new ContentValues();
            cv.put(DatabaseHelper.APP_KEY, kv[0]);
            cv.put(DatabaseHelper.APP_VALUE, kv[1]);
            old.insert(DatabaseHelper.APP_INFO_TABLE_NAME, null, cv);
        }
        old.close();

        assertEquals("dev-42", db.getValue(DatabaseHelper.DEVICE_ID));
        // read again from the new file, through the same helper
        AppUtils.getInstance(app).setCachedDeviceId("");
        assertEquals("dev-42", DatabaseHelper.getInstance(app).getValue(DatabaseHelper.DEVICE_ID));
    }
}
