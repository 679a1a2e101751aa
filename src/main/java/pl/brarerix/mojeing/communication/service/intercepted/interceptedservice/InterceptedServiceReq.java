/*
 * Generic request envelope that Gson turns into JSON. The constructor copies the cached token and
 * the current activity's language in upper case, and sets an empty trace. Subclasses type the data
 * payload and may override the empty processData hook.
 */
package pl.brarerix.mojeing.communication.service.intercepted.interceptedservice;

import android.content.Context;

import com.google.gson.GsonBuilder;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperServiceReqData;
import pl.brarerix.mojeing.utils.AppUtils;

public class InterceptedServiceReq <Data extends WrapperServiceReqData> {
    public String token;
    public String locale;
    public String trace;
    public Data data;
    
    
    
    public InterceptedServiceReq(){

        token = AppUtils.currentInstance().getCachedToken();
        // The constructor needs a current activity, and its language is read once here, so a later
        // language change does not alter an existing request.
        locale = MojeINGApplication.getInstance().getCurrentActivity().getLanguage().toUpperCase();
        trace = "";
        
    }
    
    
    public void processData(Context context){
        
    }

    
    public String toJson() {
        // With HTML escaping off, characters such as < and & stay literal instead of becoming
        // unicode escapes; Gson leaves out null fields, such as an unset data.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
