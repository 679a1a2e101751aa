/*
 * Handles a start request from the web page. Once verifyDomain confirms that the current page is
 * on the configured server, it asks the current activity to show its native view and posts an
 * empty operation result for the callback id. While the task runs it is registered on the default
 * EventBus, so a LoginEvent sets its login flag. It registers in onPreExecute and unregisters
 * after execution and in both cancel hooks.
 */
package pl.brarerix.mojeing.communication.action;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.event.LoginEvent;
import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.model.OperationRsp;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;

public class ActivityStartAction extends BaseAction {
	/**
	 * Starts false for each task instance and is set only by onLoginEvent while the task is
	 * registered.
	 */
	private boolean loginReceived = false;

	public ActivityStartAction(Context activity,
			NativeMethodsProxy webProxy, String callbackId) {
		super(activity, webProxy, callbackId);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPostExecute(Void params) {
		super.onPostExecute(params);
		EventBus.getDefault().unregister(this);
	}

	private final String tag = "AsyncStartAction";

	@Override
	protected Void doInBackground(Void... params) {
		if (verifyDomain(callbackId)) {
			MojeINGApplication.getInstance().getCurrentActivity().showNative();
			HttpRsp httpRsp = new HttpRsp();
			httpRsp.setResult(new OperationRsp());
			sendResponse(httpRsp, callbackId);
		}
		return null;
	}

	@Override
	protected void onCancelled(Void result) {
		super.onCancelled(result);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onLoginEvent(LoginEvent result) {
		loginReceived = true;
	}
}
