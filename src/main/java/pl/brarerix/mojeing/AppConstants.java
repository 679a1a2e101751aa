/*
 * Collects the fixed keys, codes and resource paths that screens, the WebView bridge, activity
 * results and server calls compare against one another, so each side uses the same literal. Every
 * field is a static final primitive or String set from a constant expression, and FileAction is
 * the only type with behaviour of its own.
 */
package pl.brarerix.mojeing;

public class AppConstants {

    public static final String NG_HOME_PAGE = "#home";

    public final static String SETTINGS_ICON = "e810";
    public final static String CLOSE_ICON = "e815";

    /**
     * As a compile-time constant its value is copied into every class that reads it, so a change
     * takes effect only after those classes are compiled again; the same holds for every other
     * field here.
     */
    public final static boolean NATIVE_ACTIVATIION_ENABLED = false;
    public static final String NATIVE_NAVIGATION_ACTIVATION = "activation";
    public static final String NATIVE_NAVIGATION_ACTIVATION_SCREEN_LOGIN = "login";
    public static final String NATIVE_NAVIGATION_FORGOTPIN = "forgotPin";
    public static final String NATIVE_NAVIGATION_BLIK = "blik";
    public static final String NATIVE_NAVIGATION_MAPS = "maps";
    public static final String NATIVE_NAVIGATION_LOGGEDINNAVIGATE = "loggedInNavigate";
    public static final String NATIVE_NAVIGATION_LOGGEDINNAVIGATE_HOME = "home";
    public static final String NATIVE_NAVIGATION_LOGGEDINNAVIGATE_SETTINGS = "settings";

    public final static String ERROR_MAINT_CODE = "MAINT";

    public final static String foreground = "foreground";
    public final static String background = "background";

    public final static String emailCantSend = "deviceCantSendEmail";
    public final static String smsCantSend = "deviceCantSendSms";
    //caley url do error.html
    public final static String errorHtml = "file:///android_asset/error.html";

    public final static String UPDATE_SKIP = "UPDATE_SKIP";

    /**
     * The company context shares its value "C" with RATE_ACCTYPE_CURRENT below, so a bare "C" only
     * has meaning together with the field it came from.
     */
    public final static String RATE_CTX_COMPANY = "C"; //kursy FIRMOWE
    public final static String RATE_CTX_PERSONAL = "R"; //kursy DETALICZNE

    public final static String RATE_ICON_CARD_AMOUNT = "e805";
    public final static String RATE_ICON_ACCT_CURRENT = "e80b";
    public final static String RATE_ICON_ACCT_SAVINGS = "e809";
    public final static String RATE_ICON_BLIK = "e929";
    public final static String RATE_ICON_CONTACT_AND_MAPS = "e910";
    public final static String RATE_ICON_ADD_SHORTCUT = "e92b";

    public final static String ALERT_ICON = "e801";

    public final static String RATE_TYPE_AMOUNT = "AMOUNT"; //wartosc liczbowa
    public final static String RATE_TYPE_PERCENTAGE = "PERCENTAGE"; //wartosc procentowa

    /**
     * Account-type codes; "C" here equals RATE_CTX_COMPANY, so checks must compare within one set
     * of codes, never across both.
     */
    public final static String RATE_ACCTYPE_CURRENT = "C"; //konto o kursie KONTO BIEZACE
    public final static String RATE_ACCTYPE_SAVINGS = "S"; //konto o kursie KONTO OSZCZEDNOSCIOWE

    public final static String FRAGMENT_LOGIN = "FRAGMENT_LOGIN";
    public final static String FRAGMENT_START = "FRAGMENT_START";
    public final static String FRAGMENT_HOME = "FRAGMENT_HOME";
    public final static String FRAGMENT_UPDATE = "FRAGMENT_UPDATE";
    public final static String FRAGMENT_WEB = "FRAGMENT_WEB";

    public final static String HP_LOGIN_CLICK = "HP_LOGIN_CLICK";

    public final static String HP_SETTINGS_CLICK = "HP_SETTINGS_CLICK";

    /**
     * Filled by String.format with two positional arguments, each placed inside a single-quoted
     * JavaScript string; for example arguments a and b give nWrapperListener.onResult('a', 'b').
     */
    public final static String jsWrapperCallback = "nWrapperListener.onResult('%1$s', '%2$s')";
    /**
     * Same scheme with three positional arguments, filled in the order %1$s, %2$s, %3$s of the
     * onerror call.
     */
    public final static String jsCxhrErrorCallback = "nXMLHTTPRequestListener.onerror('%1$s', '%2$s', '%3$s')";
    /**
     * Unlike the two above it has no argument list or placeholders, so the caller has to append
     * the call's parentheses and arguments itself.
     */
    public final static String jsCxhrSuccessCallback = "nXMLHTTPRequestListener.onresponse";
    public final static String wrapperJs = "wrapper.js";
    public final static String cxhrJs = "cxhr.js";
    public final static String frontCallback = "frontCallback";
    public final static String blikPool = "blikPool";
    public final static String cxhrAndroidJs = "cxhr-android.js";
    public final static String wrapperAndroidJs = "wrapper-android.js";
    public final static String exceptionsFileName = "exceptions.txt";

    //kanaly rigt
    public final static String RIGHT_BLIKFAST = "blikfast";
    public final static String RIGHT_FPLOGIN = "fplogin";
    public final static String RIGHT_GET_RATE_CARD = "ratecard";
    public final static String RIGHT_GET_RATE_ACCT = "rateacct";

    //wartosc true na kanalach right
    public final static String RIGHT_TRUE = "T";


    //loggerow na blika
    public final static boolean isBlikLoggingEnabled = true;
    public static final String BLIK_LOG_CLICK_NOTIFICATION = "BLIK_CLICK_NOTIFICATION";
    public static final String BLIK_LOG_SHOW_NOTIFICATION = "BLIK_SHOW_NOTIFICATION";
    public static final String BLIK_LOG_BLIKPOOL_TO_FRONT = "BLIK_BLIKPOOL_TO_FRONT";

    public final static String operationFailed = "operationFailed";
    public final static String unsupportedService = "Unsupported service";

    public final static String notFoundError = "notFoundError";
    public final static String responseParseError = "responseParseError";
    public final static String responseDataError = "responseDataError";
    public final static String httpError = "httpError";

    public final static String renmobipairdev = "renmobipairdev";
    /**
     * These two values end in 2, unlike their field names, so text matching has to use the value,
     * not the field name.
     */
    public final static String renmobigetdevinfo = "renmobigetdevinfo2";
    public final static String renmobiregetdevinfo = "renmobiregetdevinfo2";
    public final static String renexception = "renexception";
    public final static String renlogin = "renlogin";
    public final static String renchecklogin = "renchecklogin";
    public final static String renmobigetrate2 = "renmobigetrate2";
    public final static String reauth = "reauth";
    public final static String loggedout="loggedout";


    public final static String saveParamError = "saveParamError";
    public final static String saveError = "saveError";
    public final static String fileDownloadFailed = "fileDownloadFailed";
    public final static String fileOpenFailed = "fileOpenFailed";

    //    InputType dla wywalania activity result z input=file (w onShowFileChooser)
    public final static int INPUT_TYPE_FILE = 15;


    //fonts icos
    final static public String FONT_LIGHT = "fonts/" + "INGMeWeb-Italic.ttf";
    final static public String FONT_REGULAR = "fonts/" + "INGMeWeb-Regular.ttf";
    final static public String FONT_SEMIBOLD = "fonts/" + "INGMeWeb-Bold.ttf";
    final static public String FONT_ICONS = "fonts/" + "ing_font.ttf";


    /**
     * Request codes like INPUT_TYPE_FILE (15) above: 11 to 14 and 15 are all different, so a
     * result handler can tell the four actions and the file chooser apart by code alone.
     */
    final static public int MAIL_SEND_REQUEST = 14;
    final static public int SMS_SEND_REQUEST = 13;
    final static public int SEND_PDF_REQUEST = 12;
    final static public int OPEN_PDF_REQUEST = 11;

    public static final int MANUALLY_CHECK_CERT_RANDOM_VALUE = 10;
    public static final int MANUALLY_CHECK_CERT_RANDOM_VALUE_WIFI = 5;

    /**
     * enumeracja dla przeslania rodzaju akcji dla pliku
     * Zapis, Otwarcie, Wysylka
     */
    public enum FileAction {
        /**
         * Constants are declared in the order SAVE, OPEN, SEND; reordering them changes ordinal()
         * and compareTo results for any code that relies on those.
         */
        SAVE,
        OPEN,
        SEND;


    }
}
