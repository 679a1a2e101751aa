/*
 * Packages check-login response data with a start action that pairs code "L" with the masked login
 * read from the app state's device info when the object is built.
 */
package pl.brarerix.mojeing.communication.model;

import pl.brarerix.mojeing.communication.service.wrapper.renchecklogin.RenCheckLoginRspData;
import pl.brarerix.mojeing.utils.AppState;

public class ForgotPinResult extends ResultRsp
{
    public RenCheckLoginRspData renCheckLoginData;
    public StartActionData startActionData;

    public ForgotPinResult(RenCheckLoginRspData renCheckLoginData)
    {
        this.renCheckLoginData = renCheckLoginData;
        startActionData = new StartActionData();
        startActionData.requiredAction = "L";
        startActionData.login = AppState.getInstance().getDevInfo().maskedLogin;
    }

    /**
     * Gson still writes these package-private fields when the result is serialized through the
     * inherited toJson.
     */
    private class StartActionData
    {
        String requiredAction;
        String login;
    }

}
