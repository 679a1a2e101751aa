/*
 * Android builds the app object and calls onCreate, which records it for getInstance, loads the
 * SQLCipher native libraries and starts Dexter; screens then store themselves with
 * setCurrentActivity and read or set the flags through the getters. The BLIK service is started
 * from any given Context but stopped through the current activity, so that activity must be set
 * first.
 */
package pl.brarerix.mojeing;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import net.sqlcipher.database.SQLiteDatabase;

import pl.brarerix.mojeing.communication.service.ServiceInvoker;
import pl.brarerix.mojeing.service.BlikService;

/**
 * Holds process-wide state: the activity currently in front and four flags kept only in memory.
 * After a process restart they return to their defaults: inForeground true, the rest false.
 */
public class MojeINGApplication extends Application {

    private final String TAG = "MojeINGApplication";
    private BaseActivity currentActivity;

    private boolean inForeground = true;
    private boolean secureScreen = false;
    /**
     * volatile makes a write from one thread visible to readers on other threads; the other flags
     * have no such guarantee.
     */
    private volatile boolean frontReady = false;
    private boolean offlineMode = false;

    private static MojeINGApplication instance = null;

    /**
     * Returns the object recorded by onCreate; if called before that, it builds and caches a plain
     * MojeINGApplication whose flags are separate, and onCreate then replaces it.
     */
    public static MojeINGApplication getInstance() {

        if (instance == null) {
            instance = new MojeINGApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // Must run before any SQLCipher database is opened; catching Throwable also takes in
            // link errors such as UnsatisfiedLinkError, which are reported and do not stop
            // startup.
            SQLiteDatabase.loadLibs(this);
        } catch (Throwable th) {
            ServiceInvoker.getInstance(getApplicationContext()).renException(null, "ID_EXCEPTION", "MojeINGApplication SQLiteDatabase.loadLibs(this);");
        }
        com.karumi.dexter.Dexter.initialize(getApplicationContext());
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
    }

    public void startBlikService(Context context, String expiry, String pool) {
        Intent intent = new Intent(context, BlikService.class);
        intent.putExtra("expiry", expiry);
        intent.putExtra("pool", pool);
        context.startService(intent);
    }

    public void stopBlikService() {
        Intent intent = new Intent(getCurrentActivity(), BlikService.class);
        getCurrentActivity().stopService(intent);
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    public boolean getSecureScreen() {
        return secureScreen;
    }

    public void setSecureScreen(boolean secureScreen) {
        this.secureScreen = secureScreen;
    }

    public boolean isFrontReady() {
        return frontReady;
    }

    public void setFrontReady(boolean frontReady) {
        this.frontReady = frontReady;
    }

    public boolean isOfflineMode() { return this.offlineMode; }

    public void setOfflineMode(boolean offlineMode) { this.offlineMode = offlineMode; }
}
