/*
 * Starts file downloads for save, open and share requests, and later turns a finished FileEvent
 * into an Android chooser or a success event. Each request method records the callback id and runs
 * a FileDownloadTask with an XhrRequestData holding the url and the action type; the task posts
 * its result on the default EventBus. The static helpers build a view or send intent from the
 * file's uri and MIME type, store the event on the current activity and start a chooser under a
 * request code, so the activity result can be matched to it.
 */
package pl.brarerix.mojeing.communication.file;

import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.event.FileEvent;
import pl.brarerix.mojeing.communication.event.NativeEvent;
import pl.brarerix.mojeing.communication.model.Native;
import pl.brarerix.mojeing.communication.model.XhrRequestData;

public class FileActionHandler extends Native {
    private final String TAG = "FileDownloader";

    public void save(Context ctx, String url, String callbackId) {
        // The id field comes from Native, and each call overwrites it, so after several requests
        // it holds only the latest callback id.
        this.id = callbackId;
        new FileDownloadTask(ctx).execute(new XhrRequestData(callbackId, "", url, null, "", FileEvent.ACTION.SAVE));
    }

    public void open(Context ctx, String url, String callbackId) {
        this.id = callbackId;
        new FileDownloadTask(ctx).execute(new XhrRequestData(callbackId, "", url, null, "", FileEvent.ACTION.OPEN));
    }

    public void share(Context ctx, String url, String callbackId) {
        this.id = callbackId;
        new FileDownloadTask(ctx).execute(new XhrRequestData(callbackId, "", url, null, "", FileEvent.ACTION.SEND));
    }


    /**
     * Reports success for the event's id on the default EventBus, with a completed OperationRsp as
     * the result.
     */
    public static void postOperationOk(FileEvent e) {
        NativeEvent evt = new NativeEvent().createOperationOKEvent(e.getId());
        EventBus.getDefault().post(evt);
    }

    public static void openFile(FileEvent e, Context ctx) {
        final Intent intent = createViewIntent(e);
        // The event is stored on the activity before the chooser starts, so it is already there
        // when the activity result comes back.
        MojeINGApplication.getInstance().getCurrentActivity().setFileEvent(e);
        final Intent chooserIntent = Intent.createChooser(intent, e.getFileName());
        MojeINGApplication.getInstance().getCurrentActivity().startActivityForResult(chooserIntent, AppConstants.OPEN_PDF_REQUEST);
    }

    static Intent createViewIntent(FileEvent e) {
        String mimeType = e.getMimeType();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(e.getFileUri(), mimeType);
        return intent;
    }

    public static void shareFile(FileEvent e, Context ctx) {
        final Intent intent = createSendIntent(e);
        MojeINGApplication.getInstance().getCurrentActivity().setFileEvent(e);
        MojeINGApplication.getInstance().getCurrentActivity().startActivityForResult(Intent.createChooser(intent, e.getFileName()), AppConstants.SEND_PDF_REQUEST);
    }

    static Intent createSendIntent(FileEvent e) {
        String mimeType = e.getMimeType();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, e.getFileName());
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, e.getFileUri());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
