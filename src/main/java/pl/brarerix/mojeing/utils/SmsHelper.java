package pl.brarerix.mojeing.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.MojeINGApplication;

/**
 * A helper for sending SMS messages.
 */
public class SmsHelper {

    private static SmsHelper instance = null;
    String smsBody = "sms_body";

    protected SmsHelper() {
    }

    public static SmsHelper getInstance() {
        if (instance == null) {
            instance = new SmsHelper();
        }
        return instance;
    }

    /**
     * The callback id is stored on the current activity, which answers it on the result with
     * request code 13.
     */
    public void sendSms(Context context, String message, String callbackId) {
        Intent smsIntent = createSmsIntent(message);
        MojeINGApplication.getInstance().getCurrentActivity().setOperationId(callbackId);
        MojeINGApplication.getInstance().getCurrentActivity().startActivityForResult(smsIntent, AppConstants.SMS_SEND_REQUEST);
    }

    Intent createSmsIntent(String message) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.putExtra(smsBody, message);
        // The URI carries no recipient, so the SMS app opens with none filled in.
        Uri uri = Uri.parse("smsto:" + Uri.encode(""));
        smsIntent.setData(uri);
        return smsIntent;
    }

}
