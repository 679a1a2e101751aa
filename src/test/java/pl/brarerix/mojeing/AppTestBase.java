package pl.brarerix.mojeing;

import android.app.Application;
import android.provider.Settings;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BankBackend;
import pl.brarerix.mojeing.communication.HeaderManager;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.service.ServiceInterceptor;
import pl.brarerix.mojeing.communication.service.ServiceInvoker;
import pl.brarerix.mojeing.communication.ssl.SSLSocketFactoryProvider;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.ClipboardUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.utils.GoogleUtils;
import pl.brarerix.mojeing.utils.SecureStorage;
import pl.brarerix.mojeing.webproxy.NativeMethodsProxy;
import pl.brarerix.mojeing.webproxy.XmlHttpRequestProxy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the backend stand-in. The app keeps its state in singletons,
 * which live as long as the sandbox: each test starts with them cleared, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<WebViewActivity> controller;

    /** The backend stand-in's address, as in the app's server_url. */
    protected static final String SERVER = "http://127.0.0.1:18080";

    @Before
    public void startBackend() throws Exception {
        newProcess();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        BankBackend.start();
    }

    /** Clears the app's singletons and Dexter's (which keeps its first application) as a new process would. */
    private static void newProcess() {
        try {
            for (Class<?> c : new Class<?>[]{MojeINGApplication.class, AppUtils.class, AppState.class,
                    DatabaseHelper.class, SecureStorage.class, ServiceInvoker.class, InfoRsp.class,
                    HeaderManager.class, GoogleUtils.class, ClipboardUtils.class, SSLSocketFactoryProvider.class,
                    EventBus.class}) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            Field dexter = Dexter.class.getDeclaredField("instance");
            dexter.setAccessible(true);
            dexter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Dexter.initialize(RuntimeEnvironment.getApplication());
        ServiceInterceptor.confirmDocIds.clear();
    }

    @After
    public void stopBackend() {
        // A ready page ends the app's waits for it, which would otherwise reach into later tests.
        MojeINGApplication.getInstance().setFrontReady(true);
        await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BankBackend.stop();
    }

    /** Starts the launcher activity as Android does and waits until the home screen has its data. */
    protected WebViewActivity startApp() {
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Starts the app as a new process of a paired installation finds it: device id DEV1, known to the backend. */
    protected WebViewActivity startPaired() {
        return startPaired(null);
    }

    /** As startPaired(), with DEV1 registered at the backend under the given device hash (null: this device's). */
    protected WebViewActivity startPaired(String hash) {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper.getInstance(app).saveValue(DatabaseHelper.DEVICE_ID, "DEV1");
        String own = AppUtils.getInstance(app).getDeviceIdHash();
        DatabaseHelper.getInstance(app).closeDatabase();
        newProcess();
        BankBackend.account().getAsJsonObject("devices").addProperty("DEV1", hash == null ? own : hash);
        return startApp();
    }

    /** startPaired(), then lets the page start and waits until the home screen has the user's rights. */
    protected WebViewActivity startPairedOnPage() {
        WebViewActivity activity = startPaired();
        pageStarted();
        await(() -> InfoRsp.getInstance().getRights() != null);
        return activity;
    }

    /** Lets the WebView start the page it loaded, as it would once the page begins. */
    protected void pageStarted() {
        shadowOf(webView()).getWebViewClient().onPageStarted(webView(), shadowOf(webView()).getLastLoadedUrl(), null);
    }

    /** Starts the page, which then reports its front ready. */
    protected void pageReady() {
        pageStarted();
        bridge().frontIsReady("cb-front");
    }

    protected Fragment top() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    protected NativeMethodsProxy bridge() {
        return (NativeMethodsProxy) shadowOf(webView()).getJavascriptInterface("NativeMethodsProxy");
    }

    protected XmlHttpRequestProxy proxy() {
        return (XmlHttpRequestProxy) shadowOf(webView()).getJavascriptInterface("XmlHttpRequestProxy");
    }

    /** The request json as the page's XHR wrapper hands it to XmlHttpRequestProxy.sendHandler. */
    protected static String xhr(String id, String service, String data) {
        JsonObject req = new JsonObject();
        req.addProperty("id", id);
        req.addProperty("method", "POST");
        req.addProperty("url", SERVER + "/rest/" + service);
        req.addProperty("headers", "{\"Content-Type\":\"application/json\"}");
        req.addProperty("data", data);
        return req.toString();
    }

    protected WebView webView() {
        return (WebView) controller.get().findViewById(R.id.webview);
    }

    protected String lastJs() {
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    protected void back() {
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: the app's requests run on other threads. */
    protected static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }
}
