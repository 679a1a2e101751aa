/*
 * Collects device facts into public string fields at construction, and substringBackend trims each
 * field to a fixed length cap. Screen size comes from the current activity's default display.
 * Vendor and model id come from the InfoRsp singleton's device, and the remaining fields come from
 * the brand, OS release, SDK level and the root checker's status. The push token is read from the
 * database and, when it is not empty, is also cached in AppUtils. Construction therefore needs a
 * current activity and a populated InfoRsp device.
 */
package pl.brarerix.mojeing.communication.service;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.utils.RootChecker;

public class DevInfo {
	
	public String vendor;
	public String resolution;
	public String sysver;
	public String modelid;
	public String rooted;
	public String other;
	public String name;
	public String pushid;
	
	public DevInfo() {
		// The current activity serves as the context for both the window service and the database
		// lookup below.
		Context context = MojeINGApplication.getInstance().getCurrentActivity();
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		d.getMetrics(metrics); 
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		RootChecker rootChecker = new RootChecker();
		
		vendor = substringBackend(InfoRsp.getInstance().device.model, 30);
		modelid = substringBackend(InfoRsp.getInstance().device.modelIdentifier, 30);
		name = substringBackend(android.os.Build.BRAND, 40);
		// For example, a 1080 by 1920 screen gives "width=1080, height=1920", which is 24
		// characters and stays under the cap of 30.
		resolution = substringBackend("width=" + width + ", height=" + height, 30);
		sysver = substringBackend(Build.VERSION.RELEASE, 12);
		rooted = substringBackend(rootChecker.getRootStatus(), 3);
		other = substringBackend("SDK=" + Build.VERSION.SDK_INT, 40);
		pushid = DatabaseHelper.getInstance(context).getValue(DatabaseHelper.GCM_TOKEN);
		// An empty token leaves the cached token untouched.
		if (!pushid.isEmpty()){
			AppUtils.getInstance(context).setCachedGcmToken(pushid);
		}
	}
	
	/**
	 * Keeps only the first maxLength characters. For example, a 45-character brand with a cap of
	 * 40 keeps 40 characters, and a value at or under the cap is returned as is.
	 */
	private String substringBackend(String value, int maxLength) {
		if (value.length() > maxLength) {
			return value.substring(0, maxLength);
		}
		return value;
	}

}
