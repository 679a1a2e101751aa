/*
 * Keeps the user's chosen language in the DatabaseHelper key-value store and applies it to the
 * current activity. It also reads the app's version name and code from the package manager, with
 * fixed defaults when that lookup fails.
 */
package pl.brarerix.mojeing.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

import pl.brarerix.mojeing.MojeINGApplication;

/**
* Klasa ustawien aplikacyjnych
*/
public class AppSettings {

    private Context context;

    public AppSettings(Context context) {
        this.context = context;
    }

    public void setLanguage(String locale) {
        DatabaseHelper.getInstance(context).saveValue(DatabaseHelper.LANGUAGE, locale);
        MojeINGApplication.getInstance().getCurrentActivity().changeResourcesLanguage();
    }

    public String getLanguage() {
        String lang = DatabaseHelper.getInstance(context).getValue(DatabaseHelper.LANGUAGE);
        // getValue returns an empty string for a missing key, so both null and empty fall back to
        // the device's default language code.
        if (lang == null || "".equals(lang)) {
            lang = Locale.getDefault().getLanguage();
        }
        return lang;
    }
    
    public String getAppVersionName() {
    	// This default is returned unchanged if the package lookup throws NameNotFoundException;
    	// the same holds for the version code default of 1 below.
    	String versionName = "1.0.0";
    	try {
    		versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		Logger.error(AppSettings.class.getName(), "NameNotFoundException", e);
    	}
    	return versionName;
    }
    
    public int getAppVersionCode() {
    	int versionCode = 1;
    	try {
    		versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    		Logger.error(AppSettings.class.getName(), "NameNotFoundException", e);
    	}
    	return versionCode;
    }
}
