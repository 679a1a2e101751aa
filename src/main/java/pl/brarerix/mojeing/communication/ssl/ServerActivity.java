package pl.brarerix.mojeing.communication.ssl;

import android.support.v7.app.AppCompatActivity;

public class ServerActivity extends AppCompatActivity {
    public static String defaultValueOne() {
        return "";
    }
    public static String defaultValueTwo() {
        return "";
    }
    public static String defaultValueThree() {
        return "";
    }

    /**
     * Maps "1", "2" or "3" to the matching default value and any other argument to null. A null
     * argument throws NullPointerException from the switch.
     */
    public static String selectDefaultValue(String argument) {
        String returnValue;

        switch (argument) {
            case "1":
                returnValue = defaultValueOne();
                break;
            case "2":
                returnValue = defaultValueTwo();
                break;
            case "3":
                returnValue = defaultValueThree();
                break;
            default:
                returnValue = null;
        }
        return returnValue;
    }
}
