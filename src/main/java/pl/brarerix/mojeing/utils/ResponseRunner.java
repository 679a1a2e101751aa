package pl.brarerix.mojeing.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.MojeINGApplication;

/**
 * A helper for the page's sendMail: opens the mail composer.
 */
public class ResponseRunner {

    private static ResponseRunner instance = null;

    protected ResponseRunner() {
    }

    public static ResponseRunner getInstance() {
        if (instance == null) {
            instance = new ResponseRunner();
        }
        return instance;
    }

    /**
     * The callback id is stored on the current activity, which answers the page when the composer
     * returns with request code MAIL_SEND_REQUEST.
     */
    public void sendMail(Context context, String address, String message, String callbackId) {
        Intent mailIntent = createMailIntent(address, message);
        MojeINGApplication.getInstance().getCurrentActivity().setOperationId(callbackId);
        MojeINGApplication.getInstance().getCurrentActivity().startActivityForResult(mailIntent,
                AppConstants.MAIL_SEND_REQUEST);
    }

    Intent createMailIntent(String address, String message) {
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        // '@' and ',' stay readable, so "a@b.pl,c@d.pl" gives two recipients.
        mailIntent.setData(Uri.parse("mailto:" + Uri.encode(address, "@,")));
        mailIntent.putExtra(Intent.EXTRA_TEXT, message);
        return mailIntent;
    }
}
