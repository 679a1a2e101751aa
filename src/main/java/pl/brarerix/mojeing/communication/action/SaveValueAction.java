package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.utils.SmsHelper;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class SaveValueAction extends BaseAction {
    private String key;

    public SaveValueAction(Context activity, NativeMethodsProxy webProxy,
                              String requestUrl, String key) {
        super(activity, webProxy, requestUrl);
        this.key = key;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SmsHelper.getInstance().sendSms(context, key, requestUrl);
        return null;
    }

}
