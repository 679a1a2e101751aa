package pl.brarerix.mojeing.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import pl.brarerix.mojeing.MojeINGApplication;

/**
 * Klasa narzedziowa do sprawdzania polaczenia sieciowego
 */
public class ConnectivityUtils {
    
    private static final String TAG = "ConnectivityUtils";
    /**
     * Metoda sprawdzajaca czy istnieje jakies polaczenie
     * z siecia {@link ConnectivityManager}.
     * @param context {@link Context}
     * @return true je¶li istnieje polaczenie sieciowe false jesli nie.
     */
    public static boolean isNetworkConnected(Context context) {
        
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as connected. A missing
            // ConnectivityManager gives false.
            isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        }
        
        
        return isConnected;
    }
    
    public static boolean isWifiConnected()
    {
      // Uses the current activity, so an activity must be showing.
      WifiManager wifi = (WifiManager) MojeINGApplication.getInstance().getCurrentActivity().getSystemService(Context.WIFI_SERVICE);

      if (wifi.isWifiEnabled()){ // Wi-Fi adapter is ON
       // Network id -1 means Wi-Fi is on but not joined to any network.
       if (wifi.getConnectionInfo().getNetworkId() == -1)
       {
           Logger.debug(TAG, "wifi -1");
        return false; //Not connected to an access point
       }
       else
       {
           Logger.debug(TAG, "wifi");
        return true;  // Connected to an access point
       }
      }
      else{
      return false; // Wi-Fi adapter is OFF
      }
     }

    
    
}
