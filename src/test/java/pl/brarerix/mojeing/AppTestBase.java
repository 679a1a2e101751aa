package pl.brarerix.mojeing;

import android.provider.Settings;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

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

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the backend stand-in. The app keeps its state in singletons,
 * which live as long as the sandbox: each test starts with them cleared, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<WebViewActivity> controller;

    @Before
    public void startBackend() throws Exception {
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
        ServiceInterceptor.confirmDocIds.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        BankBackend.start();
    }

    @After
    public void stopBackend() {
        // A ready page ends the app's waits for it, which would otherwise reach into later tests.
        MojeINGApplication.getInstance().setDebugMode(true);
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

    protected WebView webView() {
        return (WebView) controller.get().findViewById(R.id.webview);
    }

    protected String lastJs() {
        return shadowOf(webView()).getLastEvaluatedJavascript();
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
