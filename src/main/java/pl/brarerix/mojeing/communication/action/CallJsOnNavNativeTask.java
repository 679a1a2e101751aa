/*
 * Coordinates native navigation with the web front end. In the background it shows a progress
 * fragment or hides the native view, then polls the application's front-ready flag every half
 * second until it is set or a timeout from resources runs out. onPostExecute then navigates with
 * the stored result unless the wait timed out. For the activation action it first posts a click
 * event for the web fragment. AppStartAction is what sets the flag.
 */
package pl.brarerix.mojeing.communication.action;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import org.greenrobot.eventbus.EventBus;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.communication.event.ClickEvent;
import pl.brarerix.mojeing.communication.model.ResultRsp;
import pl.brarerix.mojeing.utils.Logger;

public class CallJsOnNavNativeTask extends AsyncTask<Void, Void, Void> {
	protected String action;
	protected ResultRsp result;
	
	protected final String tag = "AsyncCallJsOnNavNative";
	
	/**
	 * Written on the worker thread just before the loop breaks, and read in onPostExecute, which
	 * runs after doInBackground has returned.
	 */
	private boolean frontTimedOut = false;
	
	public CallJsOnNavNativeTask(String action, ResultRsp result) {
		this.action = action;
		this.result = result;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The progress fragment appears only for the activation action while the front is not yet
		// ready. Every other case hides the native view instead.
		if (!MojeINGApplication.getInstance().isFrontReady() && isActivation()) {
			Logger.debug(tag, "pokazujemy progressBar");
			MojeINGApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
	            @TargetApi(Build.VERSION_CODES.KITKAT)
	            public void run() {
	            	MojeINGApplication.getInstance().getCurrentActivity().showFragmentProgress();
	            }
	        });
		} else {
			Logger.debug(tag, "nie pokazujemy progressBara, chowamy native");
			MojeINGApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
	            @TargetApi(Build.VERSION_CODES.KITKAT)
	            public void run() {
	            	MojeINGApplication.getInstance().getCurrentActivity().hideNative(false);
	            }
	        });
		}
		
		long startTime = System.currentTimeMillis();
		int timeoutSec = MojeINGApplication.getInstance().getCurrentActivity().getResources().getInteger(R.integer.front_is_ready_timeout_sec);
		// The timeout resource is in seconds: a value of 10 gives 10000 ms. The check follows each
		// 500 ms sleep, so the wait can overrun by up to half a second.
		int timeoutMiliSec = timeoutSec * 1000;
		
		Logger.debug(tag, "sprawdzamy frontIsReady");
		while (!MojeINGApplication.getInstance().isFrontReady()) {
			try {
				Logger.debug(tag, "czekamy na frontIsReady...");
				Thread.sleep(500);
				if (System.currentTimeMillis() > (startTime + timeoutMiliSec)) {
					Logger.debug(tag, "BRAK frontIsReady!");
					// nie dajemy uzytkownikowi wylacznie spinnera, wyswietlamy blad generyczny
					MojeINGApplication.getInstance().getCurrentActivity().showGenericError();
					frontTimedOut = true;
					break;
				}
			} catch (InterruptedException e) {
				Logger.error(tag, "Przerwane oczekiwanie na frontIsReady", e);
			}
		}
		
		// For activation, the progress fragment is hidden both when the front became ready and
		// when the wait timed out.
		if (isActivation()) {
			MojeINGApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

				@TargetApi(Build.VERSION_CODES.KITKAT)
				@Override
				public void run() {
					MojeINGApplication.getInstance().getCurrentActivity().hideFragmentProgress();
				}
			});
		}
		
		Logger.debug(tag, "frontIsReady, wysylamy callback do frontu");
		return null;
	}

	private boolean isActivation() {
		return AppConstants.NATIVE_NAVIGATION_ACTIVATION.equals(action);
	}

	@Override
	protected void onPostExecute(Void params) {
		super.onPostExecute(params);
		// After a timeout no navigation happens, and the generic error shown inside the loop stays
		// on screen.
		if (!frontTimedOut) {
			// This comparison calls action.equals, so action must be non-null by this point.
			// isActivation compares the other way round and accepts null.
			if (action.equals(AppConstants.NATIVE_NAVIGATION_ACTIVATION)) {
				EventBus.getDefault().post(new ClickEvent(AppConstants.FRAGMENT_WEB));
			}
			MojeINGApplication.getInstance()
					.getCurrentActivity().navigateNative(action, this.result);
		}
	}
}
