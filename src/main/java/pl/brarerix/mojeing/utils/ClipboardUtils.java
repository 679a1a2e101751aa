/*
 * Copies text to the system clipboard on the UI thread of the current activity and waits for the
 * outcome. It returns an empty string on success and AppConstants.operationFailed when the copy
 * throws.
 */
package pl.brarerix.mojeing.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.MojeINGApplication;

public class ClipboardUtils {
	
	private static ClipboardUtils instance = null;
	private final String tag = "MojeINGClipboardManager";

	protected ClipboardUtils() {
	}

	public static ClipboardUtils getInstance() {
		if (instance == null) {
			instance = new ClipboardUtils();
		}
		return instance;
	}
	
	@SuppressLint("NewApi")
	public String copyToClipboard(final Context context, final String text)
	{
		// The copy runs inside a FutureTask so that the caller can block on its result.
		// runOnUiThread runs the task at once when already on the UI thread, so the get below
		// still returns in that case.
		FutureTask<String> fut = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
            	return copy(); 
            }
            
            public String copy()
            {
        		String ret = AppConstants.operationFailed;
	            try {
	            		// Below API 11 the older android.text ClipboardManager takes the plain
	            		// text. Newer levels set a ClipData with an empty label.
	            		if (Build.VERSION.SDK_INT < 11) {
	                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	                        clipboard.setText(text);
	                    } else {
	                    	android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
	                                    .getSystemService(Context.CLIPBOARD_SERVICE);
	                    	android.content.ClipData clip = android.content.ClipData
	                                    .newPlainText("", text);
	                            clipboard.setPrimaryClip(clip);
	
	                    }
	                    ret = "";
	            } catch (Exception e) {
	            }
	            return ret;
            }
		});
		
		MojeINGApplication.getInstance().getCurrentActivity().runOnUiThread(fut);
    	String ret = "";
        try
        {
        	ret = fut.get();
        }
        catch (InterruptedException ie)
        {
        	Logger.error(tag, "Interrupted verifyDomain", ie);
        	// An interrupt restores the thread's flag and leaves the empty string set above as the
        	// return value.
        	Thread.currentThread().interrupt();
    	}
	    catch (ExecutionException ee)
	    {
	    	Logger.error(tag, "Execution verifyDomain", ee);
	    }
	    
	    return ret;
	}
}
