/*
 * Polls the status of a pending code until the status is final or the code expires. onStartCommand
 * reads the expiry time and poll interval from the extras and makes a first status request, whose
 * reply reaches handle() and then handleBlikStatus. A BlikEvent with WAITING status, received
 * through EventBus, schedules one delayed check, so polling goes on only while such events keep
 * arriving. Any other status removes the pending check, informs the page or shows a notification,
 * and stops the service.
 */
package pl.brarerix.mojeing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import org.joda.time.DateTime;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.communication.event.BlikEvent;
import pl.brarerix.mojeing.communication.service.BlikStatus;
import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.communication.service.ServiceInvoker;
import pl.brarerix.mojeing.communication.service.wrapper.renblikgetcodests.RenBlikGetCodeStsRsp;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DateParser;
import pl.brarerix.mojeing.utils.Logger;

public class BlikService extends Service implements ServiceHandler {
    private final String tag = "BlikService";
    private Context context;
    private DateTime expiryTime;
    /**
     * Delay in milliseconds between a WAITING event and the next status check.
     */
    private int poolInterval;
    /**
     * Created in onStartCommand on the main thread, so delayed checks run on the main looper;
     * startPolling and handleBlikStatus use it and need onStartCommand to have run first.
     */
    private Handler handler = null;
    private Runnable pollRunnable = null;
    /**
     * Set once a final status or expiry has stopped the service; after that, startPolling calls
     * stopSelf again instead of scheduling a check.
     */
    private boolean stopped = false;
    /**
     * Limits this service instance to one notification, even if several final statuses arrive.
     */
    boolean notified = false;

    public BlikService() {
    }


    @Override
    public boolean stopService(Intent intent) {
        EventBus.getDefault().unregister(this);
        return super.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(tag, "onStartCommand");
        handler = new Handler();
        // With the default sticky return value, the system may restart the service with a null
        // intent; in that case nothing is read and no check is made.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            String expiryText = (String) bundle.get("expiry");
            String intervalText = (String) bundle.get("pool");
            DateTime expiry = DateParser.parseDateTime(expiryText);
            // Fallback when the pool extra is missing or is not a number: null or "abc" makes
            // parseInt throw, so 3000 ms is kept.
            int interval = 3000;
            try {
                interval = Integer.parseInt(intervalText);
            } catch (Exception e) {
                Logger.debug(tag, "blikPool parse exception");
            }
            this.expiryTime = expiry;
            this.poolInterval = interval;
            

            checkStatus(getApplicationContext(), this);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void checkStatus(Context context, ServiceHandler handler) {
        Logger.debug(tag, "checkStatus");
        // In the foreground no request is sent, and the front end gets a failure callback.
        if (MojeINGApplication.getInstance().isInForeground()) {
            callbackToFront(false);
        } else {
            ServiceInvoker.getInstance(context).renBlikGetCodeSts(handler, AppState.CALLBACK_ID_BLIK_STS);
        }
    }

    /**
     * Passes AppConstants.blikPool and the flag to the current activity's page; the flag is false
     * when checkStatus skipped the request because the app is in the foreground, and true after a
     * final status.
     */
    private void callbackToFront(boolean success) {
        Logger.debug(tag, "callbackToFront ");
        MojeINGApplication.getInstance().getCurrentActivity().callJsOnChangedWithBlik(AppConstants.blikPool, success, false);

    }

    private void handleBlikStatus(String status, String message) {
        Logger.debug(tag, "handleBlikSts");
        // Any status other than WAITING ends polling by removing the pending poll, and stops the
        // service.
        if (!BlikStatus.WAITING.toString().equals(status)) {
            handler.removeCallbacks(pollRunnable);
            if (MojeINGApplication.getInstance().isInForeground()) {
                callbackToFront(true);
            } else if (!notified && !BlikStatus.EXPIRED.toString().equals(status)) {
                notified = true;
                AppUtils.getInstance(this).sendNotificationWithCallback(message, AppConstants.blikPool);
                ServiceInvoker.getInstance(getApplicationContext()).renException(null, "ID_EXCEPTION", AppConstants.BLIK_LOG_SHOW_NOTIFICATION);
                MojeINGApplication.getInstance().setSecureScreen(true);
            }
            stopSelf();
            stopped = true;
        }
    }

    @Override
    public void handle(WrapperService wrapperService) {
        Logger.debug(tag, "handle BLIK");
        RenBlikGetCodeStsRsp rsp = (RenBlikGetCodeStsRsp) wrapperService.getRsp();
        if (rsp != null && rsp.getData() != null) {
            Logger.debug(tag, "handle BLIK rsp != null");

            handleBlikStatus(rsp.getData().status, rsp.getData().statusmsg);
        } else {
            // A reply without data leaves the status unhandled, so no pending check is removed and
            // the service is not stopped here.
            MojeINGApplication.getInstance().setSecureScreen(true);
        }
    }

    /**
     * Only WAITING schedules another check; the final statuses listed here are just logged, and
     * they are acted on when they come through handle().
     */
    @Subscribe
    public void onBlikEvent(BlikEvent blikEvent) {
        Logger.debug(tag, "onBlikEvent");


        if (BlikStatus.WAITING.toString().equals(blikEvent.getStatus())) {
            Log.i(tag, "blikPooling w onBlikEvent");
            startPolling();
        } else if (BlikStatus.CONFIRM.toString().equals(blikEvent.getStatus()) || BlikStatus.CONFIRMPIN.toString().equals(blikEvent.getStatus()) || BlikStatus.REJECTED.toString().equals(blikEvent.getStatus())) {
            Log.e(tag, "onBlikEvent status: " + blikEvent.getStatus());

        }
    }

    private void startPolling() {

        Log.i(tag, "blikPooling");
        // The runnable checks once and does not post itself again. Each WAITING event builds a new
        // one, and handleBlikStatus removes only the latest.
        pollRunnable = new Runnable() {
            public void run() {
                DateTime now = new DateTime();
                // Once the expiry time has passed, the service stops without a final status or any
                // callback to the page.
                if (now.isBefore(expiryTime)) {
                    checkStatus(context, BlikService.this);
                } else {
                    Log.i(tag, "Kod wygasl");
                    stopSelf();
                    stopped = true;
                }
            }
        };
        // A WAITING event that arrives after a final status has stopped the service schedules
        // nothing.
        if (!stopped) {
            handler.postDelayed(pollRunnable, poolInterval);
        } else {
            Logger.debug(tag, "stopSelf");
            stopSelf();
        }

    }
}
