/*
 * Sends a login request carrying an auth type and a password hash. On an OK status, onHandleRsp
 * sets a LoginResult on the response, marks the app logged in and caches the returned token. On
 * any status it then calls onLoginFinished on the current activity.
 */
package pl.brarerix.mojeing.communication.service.wrapper.renlogin;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.model.LoginResult;
import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceSubclass;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;

public class RenLogin extends WrapperService<RenLoginReqData, RenLoginRspData>{

    public RenLogin(ServiceHandler handler, String msgId, String authType, String pwdHash){
        super (handler, msgId, new WrapperServiceSubclass<RenLoginReqData, RenLoginRsp, RenLoginRspData>
                (RenLogin.class.getSimpleName(),RenLoginReqData.class,RenLoginRsp.class,RenLoginRspData.class));

        getReqData().authtype = authType;
        getReqData().pwdhash = pwdHash;
    }

    @Override
    public void onHandleRsp(){

        // The literal comes first, so a null status counts as not OK rather than throwing.
        if ("OK".equals(getRsp().getStatus())) {
            LoginResult result = new LoginResult(getRspData());
            getRsp().setResult(result);

            AppState.getInstance().setLoggedInState();

            AppUtils.currentInstance().setCachedToken(getRspData().token);
        }

        // This call is outside the if, so the activity is told the login finished even when this
        // method set no LoginResult.
        MojeINGApplication.getInstance().getCurrentActivity().onLoginFinished();
    }

}
