/*
 * Handles uncaught exceptions by turning the stack trace into text, showing a native error dialog,
 * saving the trace to a file, closing the current activity and logging it. It then passes the
 * exception on to the handler that was the default when this one was built.
 */
package pl.brarerix.mojeing.communication;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.FileUtils;
import pl.brarerix.mojeing.utils.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    protected static final String TAG = "CustomExceptionHandler";
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public CrashHandler(Context c) {
        context = c;
        // Captured at construction time, so the handler chained to is whichever was the default
        // before this one gets installed.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();

        // The dialog is shown, the trace saved and the app closed before the default handler ends
        // the process.
        AppUtils.getInstance(this.context).showNativeErrorDialog(this.context.getString(R.string.native_error));
        FileUtils fUtils = new FileUtils();
        fUtils.writeExceptionsFile(this.context, stacktrace);
        MojeINGApplication.getInstance().getCurrentActivity().closeApp();
        Logger.error(TAG, "uncaughtException", ex);
        defaultHandler.uncaughtException(thread, ex);
    }


}
