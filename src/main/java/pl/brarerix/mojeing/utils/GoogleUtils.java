/*
 * Singleton that checks whether Google Play services are available for the context it was first
 * created with.
 */
package pl.brarerix.mojeing.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import pl.brarerix.mojeing.MojeINGApplication;

public class GoogleUtils 
{
	private static GoogleUtils instance = null;	
	private static final String TAG = "GoogleUtils";
	private Context context;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	public static GoogleUtils getInstance(Context context) 
	{
		// The first context is kept for all later calls.
		if (instance == null) {
			instance = new GoogleUtils(context);
        }
        return instance;
    }
    
	protected GoogleUtils(Context context) 
	{
		this.context = context;               
    }
	
	public boolean isPlayServicesAvailable() 
	{
	    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
	    int result = googleAPI.isGooglePlayServicesAvailable(context);
	    // Any result other than SUCCESS returns false. A user-resolvable error first shows a
	    // dialog on the current activity with request code 9000. Otherwise only Logger.debug is
	    // called, and its body is empty.
	    if (result != ConnectionResult.SUCCESS) {
	        if (googleAPI.isUserResolvableError(result)) {
		        googleAPI.getErrorDialog(
		        		MojeINGApplication.getInstance().getCurrentActivity(),
		        		result,
	                PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	        	Logger.debug(TAG, "This device is not supported.");
	        }
	        return false;
	    }
	    return true;
	}
}
