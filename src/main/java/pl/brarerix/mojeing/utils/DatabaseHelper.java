/*
 * Singleton SQLCipher helper that stores string settings in one key-value table. Each public read,
 * write and delete first calls openDatabase, which opens both handles with SecureStorage's
 * buildFallbackPassword. If that throws, the database is read with buildPassword to keep
 * DEVICE_ID, then the file is deleted and recreated and the id is written back. DEVICE_ID and
 * GCM_TOKEN are also mirrored in AppUtils caches, which getValue consults before the table.
 */
package pl.brarerix.mojeing.utils;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.service.ServiceInvoker;

/**
 * Klasa {@link DatabaseHelper} dostepu do bazy.
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "MojeING.db";
    public static final String LANGUAGE = "language";
    public static final String DEVICE_ID = "deviceid";
    public static final String GCM_TOKEN = "gcm_token";
    public static final String APP_INFO_TABLE_NAME = "app_info";
    public static final String APP_KEY = "app_key";
    public static final String APP_VALUE = "app_value";
    public static final String APPRAISAL_VERSION = "appraisal_version";
    
    private static final String TAG = "DBHelper";
    private Context context;
    
    /** Referencja do SQLiteDatabase */
    private SQLiteDatabase readableDb;
    /**
     * Both handles are reopened lazily whenever they are null or closed.
     */
    private SQLiteDatabase writableDb;
    
    /** Instancja {@link DatabaseHelper} */
    private static DatabaseHelper instance = null;
    
    
    public synchronized void openDatabase() {
    	
    	File dbFile = context.getDatabasePath(DATABASE_NAME);
    	Logger.debug(TAG, "exists: " + dbFile.exists());
    	
    	// Handles are opened only when null or closed, so repeated calls from saveValue, getValue
    	// and deleteValue reuse them.
    	try
    	{
		    	if (readableDb == null || !readableDb.isOpen()) {
		            readableDb = getReadableDatabase( SecureStorage.getInstance(context).buildFallbackPassword());
		        }
		        if (writableDb == null || !writableDb.isOpen()) {
		        	writableDb = getWritableDatabase(SecureStorage.getInstance(context).buildFallbackPassword());
		        }
    	}
    	catch(Exception e)
    	{
    		// odczyt deviceId starym haslem, potem baza tworzona od nowa
    		String deviceId = recoverDatabase();  		
    		
    		// The device id has already been read through the handles from recoverDatabase.
    		// closeDatabase then releases those handles, so the reopen below creates a fresh table
    		// through onCreate.
    		dbFile.delete();
    		
    		closeDatabase();
    		
    		// The static instance is this object, on which the handles below are reopened, so
    		// later callers reuse them.
    		instance = this;
    		
    		if (readableDb == null || !readableDb.isOpen()) {
                readableDb = getReadableDatabase(SecureStorage.getInstance(context).buildFallbackPassword());
            }
            if (writableDb == null || !writableDb.isOpen()) {
                writableDb = getWritableDatabase(SecureStorage.getInstance(context).buildFallbackPassword());
            }
            
            // Only a non-empty recovered id is written back. saveValue's own openDatabase call
            // finds the handles open and does not enter recovery again.
            if(deviceId != null && !deviceId.isEmpty())
            	saveValue(DEVICE_ID, deviceId);
    	}
        
        
    }
    
    /**
     * Opens both handles with buildPassword and reads DEVICE_ID through getValue, whose
     * openDatabase call sees the open handles and does not reopen them. A non-empty cached id in
     * AppUtils is returned without querying the table.
     */
    private String recoverDatabase()
    {
    	closeDatabase();
		
		instance = this;
		if (readableDb == null || !readableDb.isOpen()) {
            readableDb = getReadableDatabase(SecureStorage.getInstance(context).buildPassword());
        }
        if (writableDb == null || !writableDb.isOpen()) {
        	writableDb = getWritableDatabase(SecureStorage.getInstance(context).buildPassword());
        }

        return getValue(DEVICE_ID);    	
    }
    
    public synchronized void closeDatabase() {
        if (readableDb != null && readableDb.isOpen()) {
            readableDb.close();
        }
        if (writableDb != null && writableDb.isOpen()) {
        	writableDb.close();
        }
    }
    
    /**
     * Uses the current activity as context, which matters only when no instance exists yet.
     */
    public static DatabaseHelper getInstance() {
		Context c = MojeINGApplication.getInstance().getCurrentActivity();
		return getInstance(c);
	}
    
    /**
     * Konstruktor {@link DatabaseHelper}.
     * @param context {@link Context}
     */
    protected DatabaseHelper(Context context) {
        // The schema version is fixed at 1, so onUpgrade runs only if this number changes.
        super(context, DATABASE_NAME, null, 1);   
        this.context = context;
    }
    
    
    
    /**
     * Pobiera instancje  {@link DatabaseHelper}
     * @param context kontekst
     * @return instancja {@link DatabaseHelper}
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // APP_KEY is the primary key, so each key has at most one row.
        db.execSQL("create table " + APP_INFO_TABLE_NAME + " (" + APP_KEY + " text primary key, " + APP_VALUE + " text not null)");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and every stored value, the device id included.
        db.execSQL("DROP TABLE IF EXISTS " + APP_INFO_TABLE_NAME);
        onCreate(db);
    }
    
    /**
     * Zapisuje info do bazy.
     * @param key klucz
     * @param value wartosc
     * @return true jesli poprawnie zapisano info do bazy, false jesli nie.
     */
    public synchronized boolean saveValue(String key, String value) {
    	Logger.debug(TAG,"save key:" + key+" value:"+value);
        boolean result = true;
        this.openDatabase();
        // Deleting first turns the insert into a replace; a failed insert therefore leaves the key
        // removed.
        deleteValue(key);
        ContentValues cv = new ContentValues();
        cv.put(APP_KEY, key);
        cv.put(APP_VALUE, value);
        long inserted = writableDb.insert(APP_INFO_TABLE_NAME, null, cv);
        Logger.debug(TAG, "inserted: " + inserted);
        if (inserted < 0) {
            Logger.debug(TAG, "wartosc nie dodana do bazy, key: " + key + ", value: " + value);
            result = false;
        }

        // The caches change only after a successful insert: DEVICE_ID goes to the cached device id,
        // GCM_TOKEN to the cached token.
        if (result) {
            switch (key) {
                case DEVICE_ID: {
                	AppUtils.getInstance(context).setCachedDeviceId(value);
                    break;
                }
                case GCM_TOKEN: {
                	AppUtils.getInstance(context).setCachedGcmToken(value);
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Pobiera wartosc z bazy.
     * @param key klucz
     * @return wartosc
     */
    public synchronized String getValue(String key) {
        this.openDatabase();
        switch (key) {
            case DEVICE_ID: {
                // A non-empty cached value returns early; an empty one falls through to the table
                // query.
                if (!AppUtils.getInstance(context).getCachedDeviceId().isEmpty()) {
                    return AppUtils.getInstance(context).getCachedDeviceId();
                }
                break;
            }
            case GCM_TOKEN: {
                if (!AppUtils.getInstance(context).getCachedGcmToken().isEmpty()) {
                    return AppUtils.getInstance(context).getCachedGcmToken();
                }
                break;
            }
        }
        Logger.debug(TAG, "get key: " + key);
        // A missing row or a query exception yields an empty string. Exceptions are also reported
        // through ServiceInvoker.renException.
        String result = "";
        Cursor cursor = null;
        try {
            cursor = readableDb.rawQuery("select * from " + APP_INFO_TABLE_NAME + " where " + APP_KEY + " = ?", new String[] { key });
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(APP_VALUE));
            }
            Logger.debug(TAG, "got key: " + key + ": " + result);
        } catch (Exception e) {
            Logger.error(TAG, "Exception w DB.get()", e);
            ServiceInvoker.getInstance(context).renException(null, "ID_EXCEPTION", "Exception w DB.get() " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Usuwa wartsoc z bazy.
     * @param key klucz
     * @return liczba usunietych wierszy
     */
    public synchronized Integer deleteValue(String key) {
        this.openDatabase();
        Logger.debug(TAG, "delete key: " + key);
        // Returns the number of deleted rows, 0 when the key was absent.
        return writableDb.delete(APP_INFO_TABLE_NAME, APP_KEY + " = ? ", new String[] { key });
    }
}
