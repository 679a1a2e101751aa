package pl.brarerix.mojeing.communication.ssl;

import android.support.v7.app.AppCompatActivity;

public class ServerActivity extends AppCompatActivity {
    public static String serverUrlOne() {
        return "";
    }
    public static String serverUrlTwo() {
        return "";
    }
    public static String serverUrlThree() {
        return "";
    }

    /**
     * Maps "1", "2" or "3" to the matching server URL and any other argument to null. A null
     * argument throws NullPointerException from the switch.
     */
    public static String selectServerUrl(String serverNumber) {
        String returnValue;

        switch (serverNumber) {
            case "1":
                returnValue = serverUrlOne();
                break;
            case "2":
                returnValue = serverUrlTwo();
                break;
            case "3":
                returnValue = serverUrlThree();
                break;
            default:
                returnValue = null;
        }
        return returnValue;
    }
}
