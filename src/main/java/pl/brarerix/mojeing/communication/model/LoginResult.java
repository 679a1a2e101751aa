/*
 * Packages login response data under renloginData.data, together with a page name read from
 * SecureStorage for the current activity.
 */
package pl.brarerix.mojeing.communication.model;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.service.wrapper.renlogin.RenLoginRspData;
import pl.brarerix.mojeing.utils.SecureStorage;

public class LoginResult extends ResultRsp
{
    /**
     * Read as soon as the object is constructed, before the constructor body runs.
     */
    public String pageName =
            SecureStorage.getInstance(MojeINGApplication.getInstance().getCurrentActivity()).getString(SecureStorage.NATIVE_NAVIGATION_PAGENAME);
    public Data renloginData = new Data();

    public LoginResult(RenLoginRspData loginData)
    {
        this.renloginData.data = loginData;
    }

    class Data{

        public RenLoginRspData data;
    }
}
