/*
 * Sends XhrRequestData requests on RxJava's io scheduler and delivers the resulting HttpRsp to an
 * HttpInvocationListener on the Android main thread. send checks whether the call is allowed and
 * builds a deferred Observable. That Observable runs either a canned demo response or a real HTTP
 * exchange through HttpConnectionFactory, and its Subscription goes into a static list shared by
 * all instances. Both request paths pass the body and the response through ServiceInterceptor and
 * need a JSON object with a "status" field; failures become hard-error responses that carry the
 * request id. The subscriber then routes each response to the success or error callback.
 */
package pl.brarerix.mojeing.communication.http;

import android.content.Context;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.communication.HeaderManager;
import pl.brarerix.mojeing.communication.event.HttpErrorEvent;
import pl.brarerix.mojeing.communication.model.HttpResultRsp;
import pl.brarerix.mojeing.communication.model.HttpRsp;
import pl.brarerix.mojeing.communication.model.XhrRequestData;
import pl.brarerix.mojeing.communication.service.DemoService;
import pl.brarerix.mojeing.communication.service.ServiceInterceptor;
import pl.brarerix.mojeing.communication.ssl.ServerActivity;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.Logger;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class HttpInvoker {

    private static final String TAG = "HttpInvoker2";
    private Context context;
    /**
     * May be null, in which case onNext drops every response silently.
     */
    private HttpInvocationListener listener;

    /**
     * Shared by all instances; finished subscriptions are dropped when a request is added, and a
     * logout URL clears them all.
     */
    private static List<Subscription> subscriptions;


    static {
        subscriptions = new ArrayList<>();
    }

    public HttpInvoker(Context context, HttpInvocationListener listener) {
        this.listener = null;
        this.context = context;
        this.listener = listener;
    }

    /**
     * A refused call never reaches the listener; instead an unsupported-service error keyed by the
     * request id is posted on the default EventBus.
     */
    public void send(XhrRequestData xhrRequestData) {
        boolean call = AppState.getInstance(context).isCallAllowed(xhrRequestData.getUrl());
        if (call) {
            // Any URL containing "renlogout" first cancels every pending request, so responses to
            // earlier requests never reach their listeners.
            if (xhrRequestData.getUrl().contains("renlogout")) {
                cancelSubscriptions();
            }
            Subscription subscription = createObservable(xhrRequestData)
                    .subscribeOn(Schedulers.io())   //  Wykonywne na watku poolu wątków
                    .observeOn(AndroidSchedulers.mainThread())    //  Oczekuje wyniku na głównym
                    .subscribe(createSubscriber());  //Tworzenie subskrybenta, który zajmuje się przetwarzaniem wyników
            // Locks the same monitor as the static synchronized cancelSubscriptions, so pruning,
            // adding and cancelling never interleave.
            synchronized (HttpInvoker.class) {
                for (Iterator<Subscription> it = subscriptions.iterator(); it.hasNext(); ) {
                    if (it.next().isUnsubscribed()) {
                        it.remove();
                    }
                }
                subscriptions.add(subscription);
            }
        } else {
            EventBus.getDefault().post(new HttpErrorEvent().createUnsupportedServiceError(xhrRequestData.getId()));
        }
    }

    //Rozsyła zapytanie do obserwatora (tutaj do subskrybenta)
    private Observable<HttpRsp> createObservable(final XhrRequestData xhrRequestData) {
        Logger.debug(TAG, "getObservable");
        // defer postpones the work until subscription, so it runs on the io thread rather than the
        // calling thread. Exceptions escaping the block become Observable.error and reach onError.
        return Observable.defer(() -> {
            try {
                Logger.debug(TAG, "in getObservable");
                if (AppUtils.currentInstance().isDemo()) {
                    for (DemoService demoService : AppUtils.currentInstance().getDemoServices()) {
                        // Matches on the last path segment: for ".../api/getAccounts" the segment
                        // "getAccounts" is compared with each demo service name. A query string
                        // would stay part of that segment.
                        List<String> pathSegments = Arrays.asList(xhrRequestData.getUrl().split("/"));
                        if (demoService.getName().equals(pathSegments.get(pathSegments.size() - 1))) {
                            return Observable.just(executeDemoRequest(xhrRequestData, demoService));
                        }
                    }
                }
                // In demo mode, a URL with no matching demo service still goes to the real server.
                return Observable.just(executeHttpRequest(xhrRequestData));
            } catch (Exception ex) {
                Logger.error(TAG, "ex getObservable", ex);
                return Observable.error(ex);
            }
        });
    }

    //Obserwator
    private Subscriber<HttpRsp> createSubscriber() {
        return new Subscriber<HttpRsp>() {
            @Override
            public void onCompleted() {
                Logger.debug(TAG, "onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError", e);
                // Stream errors go to the current activity, not to the listener, so the listener
                // gets no callback for this request.
                MojeINGApplication.getInstance().getCurrentActivity().onCommunicationError();
            }

            @Override
            public void onNext(HttpRsp httpRsp) {
                Logger.debug(TAG, "onNext");
                if (listener != null && httpRsp != null) {
                    HttpResultRsp httpResultRsp = (HttpResultRsp) httpRsp.getResult();
                    // Success needs no error flag and a code that parses to exactly 200, so a
                    // returned "404" response goes to httpInvocationError.
                    boolean isNotError = !httpRsp.isError() && httpRsp.getCode() != null && Integer.parseInt(httpRsp.getCode()) == 200;

                    if (isNotError) {
                        boolean goodStatus = httpResultRsp != null && "OK".equals(httpResultRsp.status);
                        // A 200 whose result status is not "OK" is turned into a soft error, but
                        // it is still delivered through httpInvocationSuccess.
                        if (!goodStatus) {
                            httpRsp = new HttpRsp().createSoftError(httpRsp);
                        }
                        listener.httpInvocationSuccess(httpRsp);
                    } else {
                        listener.httpInvocationError(httpRsp);
                    }
                }
            }
        };
    }


    protected HttpRsp executeHttpRequest(XhrRequestData requestData) {

        //korekta w srodowisku developerskim ServerActivity
        if ("mich".equals("prd") || "dev".equals("prd")) {

            String serverName = ServerActivity.selectServerUrl((AppUtils.getInstance(context).getChangeServer()));
            if (!(serverName == null || serverName.isEmpty())) {
                String newUrl = requestData.getUrl().replace(AppUtils.getInstance(context).getServerUrl(), serverName);
                requestData.setUrl(newUrl);
            }
        }
        Logger.debug(TAG, "COMMUNICATION cookies before request");
        HeaderManager.getInstance().getCookies();
        HttpURLConnection connection = null;
        OutputStream os = null;
        InputStream is = null;
        // Stays 400 if the request fails before a response code is read, so a ConnectException or
        // MalformedURLException gives a hard error with code 400.
        int statusCode = 400;
        HttpRsp httpRsp = new HttpRsp();
        ServiceInterceptor serviceInterceptor = new ServiceInterceptor(context);
        // The interceptor may rewrite the request body; the pair's second value is handed back to
        // interceptRsp for the response.
        Pair<String, String> xhrDataPair = serviceInterceptor.interceptReq(requestData.getUrl(), requestData.getData());
        requestData.setData(xhrDataPair.first);
        try {
            HttpConnectionFactory connFactory = new HttpConnectionFactory();
            connection = connFactory.createConnection(context, requestData, false);
            if (connection == null) {
                return new HttpRsp();
            }
            // Getting the output stream connects and sends the headers; the response code is read
            // only after the whole body has been written.
            os = connection.getOutputStream();
            writeRequestBody(requestData, os);
            statusCode = connection.getResponseCode();
            // Codes of 400 and above read the error stream, so a 500 with a JSON body is still
            // parsed and returned with code "500".
            if (statusCode < 400) {
                is = connection.getInputStream();
            } else {
                Logger.debug(TAG, "COMMUNICATION responseCode: " + statusCode);
                is = connection.getErrorStream();
            }
            // an error status without a body has no error stream: a hard error with that status
            if (is == null) {
                throw new IOException("No response body: " + statusCode);
            }
            String result = IOUtils.toString(is);
            Logger.debug(TAG, "COMMUNICATION RSP FROM SERVER: " + result);
            result = serviceInterceptor.interceptRsp(requestData.getUrl(), result, xhrDataPair.second);
            // The body must be a JSON object with a string "status". Otherwise a JSONException
            // gives a hard error with the real code, for example an HTML page served with 200
            // becomes a hard error with 200.
            final JSONObject status = new JSONObject(result);
            httpRsp.setResult(result);
            httpRsp.setStatus(status.getString("status"));
            Map<String, List<String>> headers = connection.getHeaderFields();
            httpRsp.setHeadersText(HeaderManager.getInstance().buildHeaderString(headers, requestData.getUrl()));
            // Set last, so a code appears only when every step above has succeeded.
            httpRsp.setCode(Integer.toString(statusCode));

        } catch (ConnectException e) {
            Logger.error(TAG, "ConnectException", e);
            httpRsp = new HttpRsp().createHardError(statusCode, requestData.getId());
        } catch (MalformedURLException e) {
            Logger.error(TAG, "MalformedURLException", e);
            httpRsp = new HttpRsp().createHardError(statusCode, requestData.getId());
        } catch (IOException e) {
            // Also catches the "No response body" exception thrown above.
            Logger.debug(TAG, "IOException");
            httpRsp = new HttpRsp().createHardError(statusCode, requestData.getId());
        } catch (JSONException e) {
            Logger.debug(TAG, "JSONException");
            httpRsp = new HttpRsp().createHardError(statusCode, requestData.getId());
        } finally {
            // Runs on every path, so hard errors carry the request id as well.
            httpRsp.setId(requestData.getId());
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    Logger.error(TAG, "IOException", ex);
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.error(TAG, "IOException", ex);
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        Logger.debug(TAG, "zwracamy httpRsp");
        return httpRsp;
    }

    /**
     * Synchronized on the invoker, so one instance never writes two bodies at once. Closing the
     * writer also closes os.
     */
    private synchronized void writeRequestBody(final XhrRequestData xhrRequestData, final OutputStream os) throws IOException {
        OutputStreamWriter osw = new OutputStreamWriter(os);
        Logger.debug(TAG, "COMMUNICATION REQUEST TO SERVER: " + xhrRequestData.getUrl() + ": " + xhrRequestData.getData());
        osw.write(xhrRequestData.getData());
        osw.flush();
        osw.close();
    }

    /**
     * Static synchronized, so it holds the HttpInvoker.class lock that send uses for the list.
     */
    private static synchronized void cancelSubscriptions() {
        Logger.debug(TAG, "cancelSubscriptions");
        for (Subscription s : subscriptions) {
            s.unsubscribe();
        }
        subscriptions.clear();
        Logger.debug(TAG, "after cancelSubscriptions");
    }


    /**
     * Mirrors executeHttpRequest without a network call: it waits, takes the demo service's canned
     * data through the same interceptors, and reports code 200. Any exception, including an
     * interrupted sleep or a missing "status", gives a hard error with 400. Because the method is
     * synchronized, demo requests from one invoker wait for each other.
     */
    protected synchronized HttpRsp executeDemoRequest(XhrRequestData xhrRequestData, DemoService demoService) {
        HttpRsp httpRsp = new HttpRsp();
        String url = xhrRequestData.getUrl();

        Logger.debug(TAG, "COMMUNICATION cookies before request");
        ServiceInterceptor serviceInterceptor = new ServiceInterceptor(context);
        Pair<String, String> xhrDataPair = serviceInterceptor.interceptReq(xhrRequestData.getUrl(), xhrRequestData.getData());
        xhrRequestData.setData(xhrDataPair.first);
        try {

            String result;
            // URLs containing "ffsfsfslogin" wait a fixed 5000 ms; every other request waits
            // demo_session_delay milliseconds.
            if (url.contains("ffsfsfslogin")) {
                Thread.sleep(5000);
            } else {
                Thread.sleep(context.getResources().getInteger(R.integer.demo_session_delay));
            }
            result = demoService.getHttpRsp().getRspData();
            Logger.debug(TAG, "COMMUNICATION RSP DEMO: " + result);

            result = serviceInterceptor.interceptRsp(xhrRequestData.getUrl(), result, xhrDataPair.second);

            final JSONObject status = new JSONObject(result);
            httpRsp.setResult(result);
            httpRsp.setStatus(status.getString("status"));

            // Demo responses always carry this fixed header text instead of real server headers.
            httpRsp.setHeadersText("{\"Content-Type\":\"application/json\"}");
            httpRsp.setCode(Integer.toString(200));
        } catch (Exception ex) {
            Logger.debug(TAG, "Exception");
            httpRsp = new HttpRsp().createHardError(400, xhrRequestData.getId());
        } finally {
            httpRsp.setId(xhrRequestData.getId());
        }
        return httpRsp;
    }

}
