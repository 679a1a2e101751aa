/*
 * Passes the key and callback id, with the task's context, to SmsHelper.sendSms. Any reply to the
 * web page is left to that helper, and no domain verification runs first.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import pl.brarerix.mojeing.utils.SmsHelper;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class SaveValueAction extends BaseAction {
    private String key;

    public SaveValueAction(Context activity, NativeMethodsProxy webProxy,
                              String callbackId, String key) {
        super(activity, webProxy, callbackId);
        this.key = key;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SmsHelper.getInstance().sendSms(context, key, callbackId);
        return null;
    }

}
