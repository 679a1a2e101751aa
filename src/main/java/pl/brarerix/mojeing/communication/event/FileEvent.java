package pl.brarerix.mojeing.communication.event;

import android.net.Uri;

/**
 * A file downloaded for the page, with what is to be done with it.
 */
public class FileEvent extends JsEvent {

    /**
     * Save, open or send the file.
     */
    public enum ACTION {
        SAVE,
        OPEN,
        SEND
    }

    private String id;
    private ACTION actionType;
    private String fileName;
    private Uri fileUri;
    private String mimeType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ACTION getActionType() {
        return actionType;
    }

    public void setActionType(ACTION actionType) {
        this.actionType = actionType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The page's OK answer for this file's callback id.
     */
    public synchronized String toJsString() {
        return new NativeEvent().createOperationOKEvent(id).toJsString();
    }
}
