/*
 * Downloads one file on a background thread into the external storage root and reports the outcome
 * on the default EventBus. The task takes the first XhrRequestData, opens a connection through
 * HttpConnectionFactory, names the file from the Content-Disposition header, checks that the path
 * stays inside the directory and copies the body in one-megabyte chunks. Success yields a
 * FileEvent with the file uri, MIME type, action and id; any IOException yields a NativeErrorEvent
 * carrying the last known status code.
 */
package pl.brarerix.mojeing.communication.file;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.communication.event.FileEvent;
import pl.brarerix.mojeing.communication.event.JsEvent;
import pl.brarerix.mojeing.communication.event.NativeErrorEvent;
import pl.brarerix.mojeing.communication.http.HttpConnectionFactory;
import pl.brarerix.mojeing.communication.model.XhrRequestData;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.Logger;

public class FileDownloadTask extends AsyncTask<XhrRequestData, Void, JsEvent> {
    private final String TAG = "FileDownloadTask";
    /**
     * 1024 * 1024 = 1,048,576 bytes, which is the size of the copy buffer.
     */
    private static final int MEGABYTE = 1024 * 1024;
    protected Context context;

    public FileDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected JsEvent doInBackground(XhrRequestData... xhrReqDataSet) {
        return download(xhrReqDataSet);
    }

    protected JsEvent download(XhrRequestData[] xhrReqDataSet) {
        // Only the first request is used, and any further ones are ignored.
        if ((xhrReqDataSet.length >= 1) && (xhrReqDataSet[0] != null)) {
            XhrRequestData xhrReqData = xhrReqDataSet[0];
            return downloadFile(xhrReqData);

        } else {
            // A null result is still passed to onPostExecute and then on to postEvent.
            return null;
        }
    }

    protected JsEvent downloadFile(XhrRequestData data) {

        // Starts at 400 so that an exception before getResponseCode, such as a failed connect,
        // still reports a code: it would produce NativeErrorEvent("400", ...).
        int responseCode = 400;
        String mimeType;

        // Files are written directly into the external storage root, not into a subfolder.
        String downloadDirectory = Environment.getExternalStorageDirectory().toString();

        File file;
        String fileName;
        HttpURLConnection connection = null;
        try {
            connection = new HttpConnectionFactory().createConnection(context, data, true);
            connection.connect();
            responseCode = connection.getResponseCode();

            // error responses are saved from the error stream
            InputStream input = null;
            // For example, a 404 response with a body is written to disk just like a successful
            // download.
            if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                input = connection.getInputStream();
            } else {
                input = connection.getErrorStream();
            }
            // an error status without a body has no error stream: the download failed
            if (input == null) {
                throw new IOException("No response body: " + responseCode);
            }

            // The header is passed through unchanged, including any charset parameter, and is null
            // if the header is missing.
            mimeType = connection.getHeaderField("Content-Type");

            //get file name
            final String contentDisposition  = connection.getHeaderField("Content-Disposition");
            fileName = AppUtils.currentInstance().getFileNameFromContentDisposition(contentDisposition);

            //Read buffer in chunk
            int buffSize = MEGABYTE;
            byte[] buffer = new byte[buffSize];

            file = new File(downloadDirectory, fileName);
            // Canonical paths resolve ".." segments and links, and the added trailing separator
            // stops a sibling directory whose name merely begins with the base name from passing
            // the prefix check.
            String basePath = new File(downloadDirectory).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                int bytesRead = 0;
                // read returns -1 at the end of the stream, and the loop stops at any value that
                // is not above zero.
                while ((bytesRead = input.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
            } catch (IOException e) {
                // a partial file is not left behind
                file.delete();
                throw e;
            } finally {
                // Closing in finally releases the file handle after both a full copy and a failed
                // one.
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "FileNotFound", e);
            // The request's id is used as the callback id, so the error reaches the same
            // JavaScript callback as the original call.
            return new NativeErrorEvent(Integer.toString(responseCode), AppConstants.fileDownloadFailed, data.getId());
        } catch (MalformedURLException e) {
            Logger.error(TAG, "zly adres", e);
            return new NativeErrorEvent(Integer.toString(responseCode), AppConstants.fileDownloadFailed, data.getId());
        } catch (IOException e) {
            Logger.error(TAG, "IOException", e);
            return new NativeErrorEvent(Integer.toString(responseCode), AppConstants.fileDownloadFailed, data.getId());
        } finally {
            // also closes the response stream
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This line is reached only after a complete copy; file, fileName and mimeType are
        // definitely assigned because every failure path returns or throws first.
        return createFileEvent(data, file, fileName, mimeType);
    }

    /**
     * Uri.fromFile gives a file-scheme uri that points at the saved file.
     */
    FileEvent createFileEvent(XhrRequestData data, File file, String fileName, String mimeType) {
        FileEvent event = new FileEvent();
        event.setActionType(data.getActionType());
        event.setFileName(fileName);
        event.setFileUri(Uri.fromFile(file));
        event.setMimeType(mimeType);
        event.setId(data.getId());
        return event;
    }

    @Override
    protected void onPostExecute(JsEvent event) {
        postEvent(event);
    }

    /**
     * Because this method is protected, a subclass can override it to change how the result is
     * delivered.
     */
    protected void postEvent(JsEvent event) {
        EventBus.getDefault().post(event);

    }
}
