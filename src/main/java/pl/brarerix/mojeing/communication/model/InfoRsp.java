/*
 * Describes the app and device through one lazily created shared instance. Construction derives
 * version strings from AppSettings, setRenDevInfo adds rights and update info, and prepareInvoke
 * wraps the shared instance in an HttpRsp while rebuilding the map of native operations, marking
 * any name in disabledFuncs with B. disabledFuncs is transient, so Gson leaves it out of the JSON,
 * while the operation map it shapes is included.
 */
package pl.brarerix.mojeing.communication.model;

import android.os.Build;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pl.brarerix.mojeing.communication.service.RenDevInfo;
import pl.brarerix.mojeing.utils.AppSettings;

public class InfoRsp extends ResultRsp
{
    private static final String TAG = "InfoRsp";
    /**
     * Shared instance; only the first getInstance call creates it, so settings passed on later
     * calls are ignored.
     */
    private static InfoRsp info = null;

    private String update;
    private ConcurrentHashMap<String, String> rights;
    private transient List<String> disabledFuncs;

    public List<String> getDisabledFuncs()
    {
        return disabledFuncs;
    }

    public void setDisabledFuncs( List<String> disabledFuncs )
    {
        this.disabledFuncs = disabledFuncs;
    }

    /**
     * Model fields are filled from android.os.Build when the object is built; language stays "PL"
     * until setLanguage runs.
     */
    public static class Device
    {
        public String model = Build.MANUFACTURER;
        public String modelIdentifier = Build.MODEL;
        public String platform = "A";
        public String language = "PL";

        public void setLanguage(String language)
        {
            this.language = language;
        }

        Device()
        {
        }
    }

    public Device device = new Device();

    public String appVersion;

    public String buildVersion;

    private ConcurrentHashMap<String, OperationAvailability> availableNativeOpers;

    enum OperationAvailability {
        A, D, B
    }

    protected InfoRsp(AppSettings settings)
    {
        // Null settings leave appVersion and buildVersion null and keep the default language.
        if ( settings != null )
        {
            // The version code needs at least six digits: the first is skipped, the next two give
            // major, the next two gamma and the rest micro, with leading zeros dropped, e.g.
            // 1020304 gives "2.3.4".
            String appVerCode = Integer.toString( settings.getAppVersionCode() );
            String major = Integer.toString( Integer.parseInt( appVerCode.substring( 1, 3 ) ) );
            String gamma = Integer.toString( Integer.parseInt( appVerCode.substring( 3, 5 ) ) );
            String micro = Integer.toString( Integer.parseInt( appVerCode.substring( 5 ) ) );
            this.appVersion = settings.getAppVersionName();
            this.buildVersion = major + "." + gamma + "." + micro;
            this.device.setLanguage( settings.getLanguage() );
        }
    }

    public static InfoRsp getInstance(AppSettings settings)
    {
        if (info == null)
        {
            info = new InfoRsp(settings);
        }
        return info;
    }

    public static InfoRsp getInstance()
    {
        if (info == null)
        {
            info = new InfoRsp(null);
        }
        return info;
    }

    public void setLanguage(String language)
    {
        // Keeps at most two characters, e.g. "pl-PL" becomes "pl"; language must not be null.
        if (language.length() > 2)
        {
            language = language.substring(0, 2);
        }
        // Writes to the shared instance's device rather than this object's, so getInstance must
        // have run first.
        info.device.language = language;
    }

    public BaseRsp prepareInvoke()
    {
        InfoRsp ir = InfoRsp.getInstance( null );
        HttpRsp rsp = new HttpRsp();
        rsp.setResult( ir );
        // Rebuilt on every call, so the current disabledFuncs list applies; set that list before
        // calling.
        availableNativeOpers = new ConcurrentHashMap<>();

        /* native functions offered on the android platform;
            functions listed in disabledFuncs are reported as disabled */
        putAvailableNativeOper( "getInfo", OperationAvailability.A );
        putAvailableNativeOper( "openPdf", OperationAvailability.A );
        putAvailableNativeOper( "sendFile", OperationAvailability.A );
        putAvailableNativeOper( "saveFile", OperationAvailability.A );
        putAvailableNativeOper( "sendMail", OperationAvailability.A );
        putAvailableNativeOper( "sendSms", OperationAvailability.A );
        putAvailableNativeOper( "copyToClipboard", OperationAvailability.A );
        putAvailableNativeOper( "setLanguage", OperationAvailability.A );
        putAvailableNativeOper( "getAdobeVisitorId", OperationAvailability.A );
        putAvailableNativeOper( "canUserAppraisal", OperationAvailability.A );
        putAvailableNativeOper( "saveUserAppraisal", OperationAvailability.A );
        putAvailableNativeOper( "reload", OperationAvailability.A );
        putAvailableNativeOper( "openUrl", OperationAvailability.A );
        putAvailableNativeOper( "nextBackToBackground", OperationAvailability.A );
        putAvailableNativeOper( "getExtraData", OperationAvailability.A );
        putAvailableNativeOper( "blik", OperationAvailability.A );
        putAvailableNativeOper( "setOnNavigateNative", OperationAvailability.A);
        putAvailableNativeOper( "frontIsReady", OperationAvailability.A);
        putAvailableNativeOper( "showNative", OperationAvailability.A);

        return rsp;
    }

    /**
     * For example, disabledFuncs ["blik"] stores B for blik while the others keep the A passed in;
     * a null list stores each rightOfUse unchanged.
     */
    private void putAvailableNativeOper(String funcName, OperationAvailability rightOfUse)
    {
        /* funcs listed in disabledFuncs are marked as disabled */
        if (disabledFuncs != null && disabledFuncs.contains( funcName ) )
        {
            availableNativeOpers.put( funcName, OperationAvailability.B );
        }
        else
        {
            availableNativeOpers.put( funcName, rightOfUse );
        }
    }

    public Map<String, String> getRights()
    {
        return rights;
    }

    public String getUpdate()
    {
        return update;
    }

    public void setRenDevInfo( RenDevInfo renDevInfo )
    {
        // A null argument keeps the previous rights and update; otherwise the map reference from
        // renDevInfo is stored as it is.
        if ( renDevInfo != null )
        {
            rights = renDevInfo.rights;
            update = renDevInfo.update;
        }
    }
}
