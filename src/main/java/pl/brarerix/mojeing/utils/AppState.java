/*
 * Singleton that tracks the session lifecycle through the State enum and the device info fetched
 * from the server. requestDevInfo starts a renMobiGetDevInfo call with this object as handler and
 * moves to WAITING_FOR_DEVINFO. handle receives the reply, stores devInfo, releases devInfoLatch,
 * and then posts a DevInfoEvent, shows an error or sends the current activity to activation.
 * checkSession compares the time since markBackgroundTime with configured limits, and
 * isCallAllowed gates service calls by state. State, devInfo and the latch are shared between the
 * requesting thread and handle.
 */
package pl.brarerix.mojeing.utils;

import android.annotation.TargetApi;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.BaseActivity;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.communication.event.DevInfoEvent;
import pl.brarerix.mojeing.communication.model.ExtraDataRsp;
import pl.brarerix.mojeing.communication.model.HttpResultRsp;
import pl.brarerix.mojeing.communication.model.LoginResult;
import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.communication.service.ServiceInvoker;
import pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo.RenMobiGetDevInfo2;
import pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo.RenMobiGetDevInfoRspData;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;

/**
 * Stan aplikacji i sesji.
 */
public class AppState implements ServiceHandler {
	
	private final String tag = "ApplicationState";
	
	/**
	 * NONE and ERROR make requestDevInfo fetch again. WAITING_FOR_DEVINFO blocks every call in
	 * isCallAllowed. RE_AUTH admits only calls whose name contains an entry of allowedCalls.
	 */
	public enum State {
		NONE,
		WAITING_FOR_DEVINFO,			// wyslano zapytanie o dev info
		UNLOGGED, 						// dostal response - ale nie ma sesji
		LOGGED_IN, 						// udalo sie zalogowac
		RE_AUTH,						// wymuszenie powtornego logowania
		ERROR
	};
	
	public static final String CALLBACK_ID_BLIK_STS = "ID_BLIK_STS";
    public static final String CALLBACK_ID_GET_DEV_INFO = "ID_GET_DEV_INFO";
    public static final String CALLBACK_ID_GET_RATE = "ID_GET_RATE";
    
    private Context context;
	private static AppState instance = null;
	private State state;
	private long backgroundTime;
	private List<String> allowedCalls;
	/**
	 * Start time of the last device-info request; requestDevInfo fetches again once it is older
	 * than server timeout minus the configured delay.
	 */
	private long devInfoTime;
	
	private LoginResult loginResult;
	
	private RenMobiGetDevInfoRspData devInfo = null;
	
	private ExtraDataRsp extraData = null;					// dane aktualne dla logowania
	
	private CountDownLatch devInfoLatch = null;				// latch do czekania na devInfo z handle()
	
	/**
	 * Flaga ustawiana przy przejsciu do aktywacji.
	 */
	private boolean activated = false;

	protected AppState(Context context) {
		this.context = context;
		backgroundTime = System.currentTimeMillis();
		allowedCalls = new ArrayList<String>();
		allowedCalls.add("renchecklogin");
		allowedCalls.add("renrelogin");
		allowedCalls.add("renlogout");
		state = State.NONE;
		devInfoTime = System.currentTimeMillis();
		devInfo = null;
	}
	
	public static AppState getInstance() {
		Context c = MojeINGApplication.getInstance().getCurrentActivity();
		return getInstance(c);
	}
	
	
	/**
	 * The first context passed creates the instance and is kept; contexts passed in later calls
	 * are ignored.
	 */
	public static AppState getInstance(Context context) {
		if (instance == null) {
			instance = new AppState(context);
		}
		return instance;
	}
	
    public void setErrorState()
    {
        state = State.ERROR;
    }
    
	public void setLoggedInState()
	{
		state = State.LOGGED_IN;
	}

	public void clearSession() {
		state = State.NONE;
		devInfo = null;
	}
	
	private void setReAuthState() {
		state = State.RE_AUTH;
	}
	
	public void setStateNone()
	{
		state = State.NONE;
	}
	
	/**
	 * Returns the script to run in the page. It is AppConstants.loggedout when the background time
	 * exceeds server_timeout_sec, AppConstants.reauth when a logged-in session exceeds
	 * reauth_time_sec outside activation, and empty otherwise. Example with a 300 s reauth time
	 * and a 600 s timeout: 400000 ms in the background while LOGGED_IN gives RE_AUTH and reauth;
	 * 700000 ms clears cookies and the session and gives loggedout.
	 */
	public String checkSession() {
		String callJs = "";
		long backgroundTimeDiff = System.currentTimeMillis() - backgroundTime;
		long reAuthTimeMs = context.getResources().getInteger(R.integer.reauth_time_sec) * 1000;
		long serverTimeoutMs = context.getResources().getInteger(R.integer.server_timeout_sec) * 1000;
		if (backgroundTimeDiff > serverTimeoutMs) { 	// nastapil timeout sesji
			// czyscimy cookies
			AppUtils.getInstance(context).clearCookies();
			clearSession();
			callJs = AppConstants.loggedout;
		} else if (this.getState() == State.LOGGED_IN && backgroundTimeDiff > reAuthTimeMs) {
			Logger.debug(tag, "backgroundTime > reAuthTime");
			setReAuthState();
			if (!isActivated()) {
				Logger.debug(tag, "nie Activation");
				callJs = AppConstants.reauth;
			} else {
				Logger.debug(tag, "tak Activation");
				// During activation the state still becomes RE_AUTH, but no script is returned.
				callJs = "";
			}
		}
		return callJs;
	}

	public boolean isCallAllowed(final String call) {
		boolean allowed = false;
		switch (state) {
			case NONE:
			case UNLOGGED:
			case LOGGED_IN:
				allowed = true;
				break;
			case WAITING_FOR_DEVINFO:
				allowed = false;
				break;
			case RE_AUTH:
				// Substring match, so any call name containing renchecklogin, renrelogin or
				// renlogout passes; every other call is refused while RE_AUTH holds.
				for (final String element : allowedCalls) {
					if (call.contains(element)) {
						allowed = true;
						break;
					}
				}
				break;
			default:
				allowed = false;
		}
		if (!allowed) {
			Logger.debug(tag, "nie da sie zawolac " + call + " state: " + state);
		}
		return allowed;
	}

	public boolean requestDevInfo() {
		boolean requested = false;
		long devInfoTimeDiff = System.currentTimeMillis() - devInfoTime;
		// The refresh window is shortened by server_timeout_delay_sec: with a 600 s timeout and a
		// 60 s delay, a devInfo older than 540000 ms is fetched again.
		long serverTimeoutMs =  (context.getResources().getInteger(R.integer.server_timeout_sec) - context.getResources().getInteger(R.integer.server_timeout_delay_sec)) * 1000;
		Logger.debug(tag, "state: " + state);
		Logger.debug(tag, "devInfoTime    : " + devInfoTimeDiff);
		Logger.debug(tag, "serverTimeoutMs: " + serverTimeoutMs);
		
		String deviceId = DatabaseHelper.getInstance(context).getValue(DatabaseHelper.DEVICE_ID);
		
		if(deviceId != null && !deviceId.isEmpty())
		{		
			
			// A new request is made in NONE, ERROR or LOGGED_IN, or once the window has passed.
			// Otherwise the devInfo already held is posted again.
			if (state == State.NONE || state == State.ERROR || devInfoTimeDiff > serverTimeoutMs  || state == State.LOGGED_IN) {
				Logger.debug(tag, "pytamy o nowe devInfo ");
				// devInfo is cleared and a fresh one-count latch is created before the call, so
				// postDevInfoEvent waits for this reply rather than posting stale data.
				devInfo = null;
				devInfoLatch = new CountDownLatch(1);
				devInfoTime = System.currentTimeMillis();
				ServiceInvoker.getInstance(context).renMobiGetDevInfo(this, AppState.CALLBACK_ID_GET_DEV_INFO);
				
				state = State.WAITING_FOR_DEVINFO;
				requested = true;
			} else {
				Logger.debug(tag, "dajemy stare devInfo ");
				postDevInfoEvent();
			}
		}
		
		else
		{
			// With no stored device id the device goes to activation: state NONE, the activated
			// flag set, and the activity navigated there. requested stays false.
			AppState.getInstance().setStateNone();
			BaseActivity currentActicity = MojeINGApplication.getInstance().getCurrentActivity();
			setActivated(true);
			currentActicity.callJsOnNavigateNativeAsync(AppConstants.NATIVE_NAVIGATION_ACTIVATION, null);
		}
		
		return requested;
	}		
	 
	// czeka przez Latcha - zeby bylo synchronicznie
	private void postDevInfoEvent() {
		if (devInfo == null) {
			Logger.debug(tag, "czekamy...");
			try {
				devInfoLatch.await();
			} catch (InterruptedException ex) {
				Logger.error(tag, "postDevInfoEvent ex", ex);
			}
		}
		// Only a non-empty maskedLogin moves a state other than LOGGED_IN to UNLOGGED; LOGGED_IN
		// is left as it is.
		if (state != State.LOGGED_IN
				&& devInfo != null
				&& devInfo.maskedLogin != null
				&& ! devInfo.maskedLogin.isEmpty()) {			
			state = State.UNLOGGED;
		}
		// Subscribers receive the event on the current activity's UI thread. devInfo is still null
		// here if the wait was interrupted.
		MojeINGApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
			
			@TargetApi(19)
			@Override
			public void run() {
				 EventBus.getDefault().post(new DevInfoEvent(devInfo));
			}
		});
		
	}
	
	@Override
	public void handle(WrapperService ws) {
		Logger.debug(tag, "handle " + ws.getServiceName());
		try {
			// Only the get and re-get device-info replies are handled; any other service name is
			// just logged.
			if (AppConstants.renmobigetdevinfo.equals(ws.getServiceName()) || AppConstants.renmobiregetdevinfo.equals(ws.getServiceName())) {
				// UNLOGGED is set before the reply is inspected; the unregistered branch below
				// overrides it with NONE.
				state = State.UNLOGGED;
				Logger.debug(tag, "setState UNLOGGED");
				devInfo = ((RenMobiGetDevInfo2) ws).getRspData();
				if (devInfoLatch != null) {
					// Releases a thread waiting in postDevInfoEvent(), once devInfo holds the reply.
					devInfoLatch.countDown();
				}
				// A null payload is an error. With no result object a generic error is shown;
				// otherwise the result's msg is shown, as a maintenance page when its code equals
				// ERROR_MAINT_CODE.
				if (devInfo == null) {
					if (ws.getRsp() == null || ws.getRsp().getResult() == null)
						MojeINGApplication.getInstance().getCurrentActivity().showGenericError();
					else
					{
						HttpResultRsp errorRSP = (HttpResultRsp)ws.getRsp().getResult();
						if (AppConstants.ERROR_MAINT_CODE.equals(errorRSP.code))
						{
							Logger.debug(tag, "strona bledu serwisowego");
							MojeINGApplication.getInstance().getCurrentActivity().showError(errorRSP.msg, true);
						} 
						else
						{
							Logger.debug(tag, "strona bledu normalnego");
							MojeINGApplication.getInstance().getCurrentActivity().showError(errorRSP.msg, false);
						}
					}
				} else if (devInfo.maskedLogin != null && !devInfo.maskedLogin.isEmpty()) { 
					extraData = new ExtraDataRsp(devInfo);
					EventBus.getDefault().post(new DevInfoEvent(devInfo));
				} else { // jest niepoprawny, nie istnieje===UNREGISTERED
					// This takes the same activation path as a missing device id in
					// requestDevInfo.
					AppState.getInstance().setStateNone();
					BaseActivity currentActicity = MojeINGApplication.getInstance().getCurrentActivity();
					setActivated(true);
					currentActicity.callJsOnNavigateNativeAsync(AppConstants.NATIVE_NAVIGATION_ACTIVATION, null);
				}
			} else {
				Logger.debug(tag, "handle czego innego niz renmobigetdevinfo! " + ws.getServiceName());
			}
		} catch (Exception e) {
			Logger.error(tag, "handle ex", e);
		}
	}
	

	/**
	 * Unlike clearSession, this also drops extraData; loginResult and the activated flag are kept.
	 */
	public void reset() {
		devInfo = null;
		extraData = null;
		state = State.NONE;
	}
	
	/**
	 * @return the state
	 */
	public State getState() {
		return state;
	}

	/**
	 * @return extra data na potrzeby wierszy w logowaniu
	 */
	public ExtraDataRsp getExtraData() {
		return extraData;
	}

	/**
	 * @return Cache zawierajÄ…cy dane zalogowanego default
	 */
	public LoginResult getLoginResult() {
		return loginResult;
	}
	
	/**
	 * Ustawia cache danymi logowania default
	 * @param loginResult
	 */
	public void setLoginResult(LoginResult loginResult) {
		this.loginResult = loginResult;
	}

	public RenMobiGetDevInfoRspData getDevInfo() {
		return this.devInfo;
	}

	public void markBackgroundTime() {
		backgroundTime = System.currentTimeMillis();
	}

	public void logout() {
        // Only a logged-in session is torn down. State and devInfo are cleared, the cached token
        // is emptied, the activity is notified, and then cookies are cleared.
        if (state == State.LOGGED_IN)
        {
            clearSession();
            
            AppUtils.getInstance(context).setCachedToken("");
            
            BaseActivity activity = MojeINGApplication.getInstance()
                    .getCurrentActivity();

            activity.onLogout();
            
            AppUtils.getInstance(context).clearCookies();
        }	
	}
	
	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public void reloadState() {
		state = State.NONE;
		Logger.debug(tag, "reload");
	}


}
