/*
 * Hosts the app's native fragment stack beside a page view and bridges between the two. Subclasses
 * call initBase once their layout is set; it looks up views by id, installs the HTTPS socket
 * factory and cookie handler, and registers this activity with EventBus, which onDestroy undoes.
 * Events posted anywhere on the bus arrive in the @Subscribe methods, are turned into JavaScript
 * strings, and run through the subclass's evaluateJs on the UI thread. navigateNative and
 * callJsOnChanged call Wrapper functions in the page. hideNative and showNative swap visibility
 * between the fragment container and the view from getNativeView, and handleBackPress reads that
 * visibility to decide what a back press does.
 */
package pl.brarerix.mojeing;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adobe.mobile.Config;
import com.jakewharton.processphoenix.ProcessPhoenix;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import pl.brarerix.mojeing.communication.CrashHandler;
import pl.brarerix.mojeing.communication.action.CallJsOnNavNativeTask;
import pl.brarerix.mojeing.communication.event.ClickEvent;
import pl.brarerix.mojeing.communication.event.FileEvent;
import pl.brarerix.mojeing.communication.event.HttpErrorEvent;
import pl.brarerix.mojeing.communication.event.HttpEvent;
import pl.brarerix.mojeing.communication.event.JsEvent;
import pl.brarerix.mojeing.communication.event.LoginEvent;
import pl.brarerix.mojeing.communication.event.NativeErrorEvent;
import pl.brarerix.mojeing.communication.event.NativeEvent;
import pl.brarerix.mojeing.communication.file.FileActionHandler;
import pl.brarerix.mojeing.communication.http.HttpConnectionFactory;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.model.LoginResult;
import pl.brarerix.mojeing.communication.model.MojeINGWebResourceResponse;
import pl.brarerix.mojeing.communication.model.OnNavigateNativeRsp;
import pl.brarerix.mojeing.communication.model.ResultRsp;
import pl.brarerix.mojeing.communication.service.ServiceInvoker;
import pl.brarerix.mojeing.communication.ssl.ServerActivity;
import pl.brarerix.mojeing.communication.ssl.ServerHostnameVerifier;
import pl.brarerix.mojeing.communication.ssl.SSLSocketFactoryProvider;
import pl.brarerix.mojeing.components.INGProgressBar;
import pl.brarerix.mojeing.fragment.ErrorFragment;
import pl.brarerix.mojeing.fragment.HomePageFragment;
import pl.brarerix.mojeing.fragment.INGFragment;
import pl.brarerix.mojeing.fragment.LoginFragment;
import pl.brarerix.mojeing.fragment.MaintErrorFragment;
import pl.brarerix.mojeing.fragment.UpdateFragment;
import pl.brarerix.mojeing.fragment.WebFragment;
import pl.brarerix.mojeing.gcm.RegistrationIntentService;
import pl.brarerix.mojeing.utils.AppSettings;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.ConnectivityUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;
import pl.brarerix.mojeing.utils.FileUtils;
import pl.brarerix.mojeing.utils.GoogleUtils;
import pl.brarerix.mojeing.utils.JsEscaper;
import pl.brarerix.mojeing.utils.Logger;
import pl.brarerix.mojeing.utils.SecureStorage;

/**
 * Subclasses supply the page side through loadUrl, evaluateJs, initWebView, handleWebBack,
 * getNativeView and getPageName. Every bridge call in this class goes through evaluateJs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected static final String TAG = "BaseActivity";

    /**
     * Found in initBase, so setHeaderHidden must not run before it. It is toggled only between
     * GONE and VISIBLE.
     */
    protected RelativeLayout headerLayout;

    /**
     * Holds the file event whose open or send intent is in flight. onActivityResult reads its id
     * and file URI for the PDF request codes, so setFileEvent has to run before that intent is
     * started.
     */
    protected FileEvent fileEvent = null;

    /**
     * Id reported in the OK event after an SMS or mail intent returns. It starts empty and is
     * replaced by setOperationId.
     */
    protected String operationId = "";

    /**
     * Owns the native fragment stack in R.id.fragment_layout. onCreate builds it with
     * HomePageFragment as the only root; push, pop and peek calls elsewhere need it to exist.
     */
    private NavigationController navigationController;

    /**
     * Stays null until initBase creates it; getLanguageHelper returns whatever is current.
     */
    private AppSettings languageHelper = null;

    /**
     * Set by initNavigation after the bridge scripts are injected. Until then navigateNative
     * defers to the async task, and callJsOnChangedWithBlik skips the page call.
     */
    protected boolean webPageLoaded = false;

    /**
     * True while the global progress overlay is shown; handleBackPress swallows back presses as
     * long as it is set.
     */
    private boolean backLocked = false;

    /**
     * Makes the first asset request after each finished page get a certificate check.
     * afterPageFinished sets it, and needsCertificateCheck clears it.
     */
    protected boolean firstCheck = true;

    /**
     * Same container as the fragment stack. hideNative hides it while showing getNativeView, and
     * showNative does the reverse.
     */
    private RelativeLayout nativeLayout;

    /**
     * Single-URI file chooser callback. It is set to null after delivery so the same callback is
     * not answered again.
     */
    protected ValueCallback<Uri> uploadCallback;

    /**
     * Multi-URI chooser callback used on Lollipop and later. onActivityResult fills it from
     * WebChromeClient.FileChooserParams.parseResult and then clears it.
     */
    protected ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Registers this activity as the current one on the application singleton. hideNative,
        // showNative, showError and onClickEvent reach the activity through that reference.
        MojeINGApplication.getInstance().setCurrentActivity(this);
        // In the short-lived process ProcessPhoenix uses to relaunch the app, no fragment stack is
        // built.
        if (!ProcessPhoenix.isPhoenixProcess(this)) {

            Logger.debug("MAINAPP", "onCreate Base");

            // inicjalizacja kontrolera nawigacji aplikacji i tworzenie
            // początkowego fragmentu
            try {
                List<Fragment> fragments = new ArrayList<>();
                fragments.add(HomePageFragment.newInstance());
                // The null check keeps an existing controller. The saved bundle is handed over
                // with the one-element root list and index 0.
                if (navigationController == null)
                    navigationController = new NavigationController(bundle,
                            getSupportFragmentManager(), R.id.fragment_layout,
                            fragments, 0);
            } catch (Exception e) {
                Logger.debug(TAG, "restart aplikacji z powodu navigationController");
                // A failure here restarts the whole app instead of continuing with a null
                // controller, which pushFragment and popFragment would dereference.
                AppUtils.restartApp(BaseActivity.this);
            }
        }
    }

    public void pushFragment(INGFragment fragment) {
        Logger.debug(TAG, "pushFragment name: " + fragment.getScreenName());
        // Needs the controller built in onCreate.
        navigationController.push(fragment);
    }

    public void popFragment() {
        Logger.debug(TAG, "popFragment size: " + navigationController.size());
        INGFragment fragment = (INGFragment) navigationController.peek();
        if (fragment != null) {
            String name = fragment.getScreenName();
            Logger.debug(TAG, "name: " + name);
            // Home, error, maintenance and activation screens only get onBackPressed and are not
            // popped. Any other fragment is popped unless its onBackPressed returns true to
            // consume the press.
            if ("HomePageFragment".equals(name) ||
                    "ErrorFragment".equals(name) ||
                    "MaintErrorFragment".equals(name) ||
                    "ActivationFragment".equals(name)) {
                fragment.onBackPressed();
            } else if (!fragment.onBackPressed()) {
                navigationController.pop();
            }
        }
        // The keyboard is hidden even when nothing was popped or the stack was empty.
        hideKeyboard();
    }

    /**
     * Clears the stack down to the root fragment; showNative calls this after making the fragment
     * container visible.
     */
    public void popFragmentToRoot() {
        Logger.debug(TAG, "popFragmentToRoot size: " + navigationController.size());
        navigationController.popToRoot();
        hideKeyboard();
    }

    public void setHeaderHidden(boolean headerHidden) {
        if (headerHidden) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only logs the flag; onLoginFinished, onLoginResult and onLogout call it.
     */
    public void setFromLogout(boolean fromLogout) {
        Logger.debug(TAG, "setFromLogout: " + fromLogout);
    }

    /**
     * Must be called after the content view is set, because it looks up the header, fragment and
     * progress layouts by id and attaches a listener to the progress layout.
     */
    protected void initBase() {
        Logger.debug("MAINAPP", "init Base");
        getWindow().setBackgroundDrawableResource(R.color.white);

        // The platform network security config is used only on Android N or later and only when
        // the android_n_security_config string resource is exactly "true". In every other case the
        // process-wide default factory from SSLSocketFactoryProvider is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || !"true".equals(getApplicationContext().getString(R.string.android_n_security_config))) {
            // Custom socket factory unless the Android N network security config is in use
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLSocketFactoryProvider
                    .getInstance(this).createSocketFactory());
        }

        // Cookies for HttpURLConnection are kept in the default in-memory store. They are accepted
        // only from the server that set them.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        // Sends crash text saved on disk by an earlier run before anything else starts.
        reportPendingException();
        // The analytics Config needs a context before onResume and onPause start and pause
        // lifecycle collection.
        Config.setContext(this);
        Config.setDebugLogging(Boolean.TRUE);

        // Start IntentService to register this application with GCM.
        GoogleUtils googleUtils = GoogleUtils.getInstance(this);
        // GCM registration starts only when Play services are available; otherwise no registration
        // service runs.
        if (googleUtils.isPlayServicesAvailable()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        // From here every @Subscribe method below receives events. onDestroy unregisters this
        // activity.
        EventBus.getDefault().register(this);

        languageHelper = new AppSettings(this);
        // Creates or fetches the InfoRsp singleton with these settings; the return value is
        // unused.
        InfoRsp.getInstance(languageHelper);
        // The instanceof check stops a second CrashHandler from replacing the first when another
        // activity runs initBase.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        nativeLayout = (RelativeLayout) findViewById(R.id.fragment_layout);
        headerLayout = (RelativeLayout) findViewById(R.id.layout_header);
        LinearLayout layoutProgress = (LinearLayout) findViewById(R.id.global_progress_bar_layout);
        // While the overlay is visible, the views beneath it cannot be tapped. showGlobalProgress
        // also locks the back key at the same time.
        layoutProgress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume touches under the progress overlay
                return true;
            }
        });
    }

    public View getViewById(int resourceId) {
        return findViewById(resourceId);
    }

    /**
     * Reads the saved exceptions file and sends its whole content under the ID_EXCEPTION id, then
     * deletes the file. A null or empty read sends nothing and leaves the file alone.
     */
    private void reportPendingException() {
        FileUtils fileUtils = new FileUtils();
        String exceptions = fileUtils.readExceptionsFile(getApplicationContext());
        if (exceptions != null && !exceptions.isEmpty()) {
            ServiceInvoker.getInstance(getApplicationContext()).renException(null, "ID_EXCEPTION",
                    exceptions);
            fileUtils.deleteExceptionsFile(getApplicationContext());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug("WebViewActivity", "---");
        Logger.debug("WebViewActivity", "--- onConfigurationChanged");
    }

    protected abstract void loadUrl(String url);

    /**
     * Runs a script in the page. The subscribers, navigateNative, callJsOnChangedWithBlik and
     * initNavigation all send their JavaScript through it.
     */
    public abstract void evaluateJs(String script);

    protected abstract void initWebView();

    /**
     * Asked only when handleBackPress returns false; its answer becomes onKeyDown's return value.
     */
    protected abstract boolean handleWebBack();

    /**
     * Injects the scripts that FileUtils.readScripts reads and marks the page loaded. After that,
     * navigateNative and callJsOnChangedWithBlik call the page directly.
     */
    protected void initNavigation() {
        evaluateJs(new FileUtils().readScripts(this));
        webPageLoaded = true;
    }

    /**
     * Plain concatenation of server url and entry point, with no separator added between them.
     */
    protected String getBaseUrl() {
        return AppUtils.getInstance(BaseActivity.this).getServerUrl()
                + AppUtils.getInstance(this).getEntryPoint();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true tells the system the key was handled, so default behaviour such as
        // closing the activity on back is skipped.
        boolean result = true;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if ("mich".equals("prd")) {
                        Logger.debug(TAG, "menu");
                        Intent intent = new Intent(this, ServerActivity.class);
                        startActivity(intent);
                    } else {
                        result = false;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // False from handleBackPress means the page should go back itself, so the
                    // subclass's handleWebBack decides the result.
                    if (!handleBackPress()) {
                        Logger.debug(TAG, "clickBack zwrocil false");
                        result = handleWebBack();
                    }
                    break;
                default:
                    result = super.onKeyDown(keyCode, event);
                    break;
            }
        } else {
            // Key-up and other actions go straight to the superclass.
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Checks run in priority order. A locked back, shown while progress is up, or
     * re-authentication swallows the press. An error state, or a missing or hidden getNativeView,
     * pops the native stack. Otherwise a logged-in user is either moved to the background or given
     * page back navigation, and a logged-out user is returned to the native screens.
     */
    public boolean handleBackPress() {
        // zwracamy false, jesli chcemy aby nastapilo przechodzenie w tyl
        // w widoku webowym, true, jesli tego nie chcemy

        boolean result = true;
        if (backLocked) {
            Logger.debug(TAG, "lockBack");
        } else if (AppState.getInstance(this).getState() == AppState.State.RE_AUTH) {
            Logger.debug(TAG, "back reauth");
        } else if (AppState.getInstance(this).getState() == AppState.State.ERROR || getNativeView() == null
                || getNativeView().getVisibility() != View.VISIBLE) {
            Logger.debug(TAG, "back fragmentu");
            popFragment();
        } else {
            Logger.debug(TAG, "back nextgen");
            if (AppState.getInstance().getState().equals(AppState.State.LOGGED_IN)) {
                // isReady is true only if the last finished page url contained NG_HOME_PAGE (see
                // afterPageFinished). On that page back sends the whole task to the background
                // instead of closing it.
                if (AppUtils.getInstance(this).isReady()) {
                    Logger.debug(TAG, "back moveTaskToBack");
                    moveTaskToBack(true);
                } else {
                    Logger.debug(TAG, "back przegladarkowy");
                    result = false;
                }
            } else {
                Logger.debug(TAG, "back z showNative");
                // showNative also pops the fragment stack to its root, so a logged-out back lands
                // on the home fragment.
                showNative();
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == AppConstants.OPEN_PDF_REQUEST) {
            // wyslanie eventu na servicebus o otwarciu pdf'a
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                Logger.debug(TAG, "PDF otwarty");
                NativeEvent event = new NativeEvent().createOperationOKEvent(fileEvent.getId());
                EventBus.getDefault().post(event);
            } else {
                Logger.debug(TAG, "Nie udalo sie otworzyc PDFa");
                NativeErrorEvent event = new NativeErrorEvent("", AppConstants.fileOpenFailed, fileEvent.getId());
                EventBus.getDefault().post(event);
            }
            // usuniecie pliku
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                File file = new File(fileEvent.getFileUri().getPath());
                boolean res = file.delete();
                Logger.debug(TAG, "deleted: " + res);
            }
        } else if (requestCode == AppConstants.SEND_PDF_REQUEST) {
            // wyslanie eventu na servicebus o wyslaniu maila z pdf'em
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                Logger.debug(TAG, "PDF wyslany");
                NativeEvent event = new NativeEvent().createOperationOKEvent(fileEvent.getId());
                EventBus.getDefault().post(event);
            } else {
                Logger.debug(TAG, "Nie udalo sie wyslac PDFa");
                NativeErrorEvent event = new NativeErrorEvent("", AppConstants.emailCantSend, fileEvent
                        .getId());
                EventBus.getDefault().post(event);
            }
            // usuniecie pliku
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                File file = new File(fileEvent.getFileUri().getPath());
                boolean res = file.delete();
                Logger.debug(TAG, "deleted: " + res);
            }
        } else if (requestCode == AppConstants.SMS_SEND_REQUEST) {
            // SMS and mail results post OK with operationId whatever the result code.
            NativeEvent event = new NativeEvent().createOperationOKEvent(operationId);
            EventBus.getDefault().post(event);
        } else if (requestCode == AppConstants.MAIL_SEND_REQUEST) {
            NativeEvent event = new NativeEvent().createOperationOKEvent(operationId);
            EventBus.getDefault().post(event);
        } else if (requestCode == AppConstants.INPUT_TYPE_FILE) {
            // wyslanie pliku z widoku
            if ("webview".equals("xwalk")) {
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                }
            } else {
                // On Lollipop and later the chooser result is parsed into the URI array the page
                // expects. Below Lollipop this branch delivers nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(
                                WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                        filePathCallback = null;
                    }
                }
            }

        }
    }

    public void setFileEvent(FileEvent fileEvent) {
        this.fileEvent = fileEvent;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    /**
     * Runs CallJsOnNavNativeTask on the shared thread pool rather than the serial AsyncTask
     * executor, so pending calls do not wait behind one another.
     */
    public void callJsOnNavigateNativeAsync(String callbackName, ResultRsp resultRsp) {
        Logger.debug(TAG, "callJsOnNavigateNativeAsync " + callbackName + " " + resultRsp);
        CallJsOnNavNativeTask callJsOnNavNativeTask = new CallJsOnNavNativeTask(callbackName, resultRsp);
        callJsOnNavNativeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * When the bridge is injected and the application reports the front ready, the action and
     * result go as JSON to Wrapper.onNavigateNative. The page view is then brought forward and
     * progress cleared. Otherwise the same pair is handed to the async task.
     */
    public void navigateNative(final String action, final ResultRsp resultRsp) {
        if (webPageLoaded && MojeINGApplication.getInstance().isFrontReady()) {
            OnNavigateNativeRsp rsp = new OnNavigateNativeRsp();
            rsp.setAction(action);
            rsp.setData(resultRsp);
            String dataJson = rsp.toJson();
            // The JSON is escaped because it sits inside a single-quoted JavaScript literal, where
            // an unescaped quote would end the string early.
            String js = "Wrapper.onNavigateNative('" + JsEscaper.getInstance().escape(dataJson) + "');";
            Logger.debug(TAG, js);
            evaluateJs(js);
            // The flag passed is false for the activation, blik and maps navigation actions and
            // true for all others.
            hideNative(isNotSpecialPage(action));
            hideGlobalProgress();
        } else {
            callJsOnNavigateNativeAsync(action, resultRsp);
        }
    }

    private boolean isNotSpecialPage(String action) {
        return !AppConstants.NATIVE_NAVIGATION_ACTIVATION.equals(action) && !AppConstants.NATIVE_NAVIGATION_BLIK.equals(action)
                && !AppConstants.NATIVE_NAVIGATION_MAPS.equals(action);
    }

    public void callJsOnChanged(final String action, final boolean callWebview) {
        callJsOnChangedWithBlik(action, callWebview, false);
    }

    /**
     * Runs on the UI thread because evaluateJs and hideNative touch views, while callers such as
     * onNewIntent and the lifecycle methods do not all guarantee that thread.
     */
    public void callJsOnChangedWithBlik(final String action, final boolean callWebview, final boolean isBlik) {
        Logger.debug(TAG, "callJsOnChanged " + isBlik);
        runOnUiThread(new Runnable() {

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                // For the blikPool action, a set secure-screen flag is cleared, and when isBlik is
                // true that change is also reported through renException. With callWebview the
                // page view is shown and the blik service stopped.
                if (action.equals(AppConstants.blikPool)) {
                    if (MojeINGApplication.getInstance().getSecureScreen()) {
                        MojeINGApplication.getInstance().setSecureScreen(false);
                        if (isBlik) {
                            Log.e(TAG, "BLIK_LOG_BLIKPOOL_TO_FRONT");
                            ServiceInvoker.getInstance(getApplicationContext()).renException(null,
                                    "ID_EXCEPTION", AppConstants.BLIK_LOG_BLIKPOOL_TO_FRONT);
                        }
                    }
                    if (callWebview) {
                        hideNative(true);
                        MojeINGApplication.getInstance().stopBlikService();
                    }
                }
                // Before initNavigation the change is dropped, not queued, so the page never hears
                // of it.
                if (webPageLoaded) {
                    String js = "Wrapper.onChanged('" + JsEscaper.getInstance().escape(action) + "');";
                    Logger.debug(TAG, js);
                    evaluateJs(js);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The action comes from the frontCallback extra. It is forwarded only when it is non-empty
        // and the secure-screen flag is set, and each forward is also logged through renException.
        String action = intent.getStringExtra(AppConstants.frontCallback);
        Log.e(TAG, "onNewIntent frontCallback: " + action);
        boolean isBlik = MojeINGApplication.getInstance().getSecureScreen();
        Log.e(TAG, "onNewIntent isBlik: " + isBlik);
        Logger.debug(TAG, "intent from param: " + intent.toString());
        if (action != null && !action.isEmpty() && isBlik) {
            callJsOnChangedWithBlik(action, true, true);
            ServiceInvoker.getInstance(getApplicationContext()).renException(null, "ID_EXCEPTION", AppConstants.BLIK_LOG_CLICK_NOTIFICATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MojeINGApplication.getInstance().setInForeground(true);
        Logger.debug(TAG, "onResume");
        // The database is opened on every resume and closed only in onDestroy.
        DatabaseHelper.getInstance(this).openDatabase();
        Logger.debug(TAG, "ApplicationState: " + AppState.getInstance(this).getState());
        // Order matters to the page: it hears foreground first, then blikPool if the secure flag
        // is set, then any action returned by checkSession.
        callJsOnChanged(AppConstants.foreground, false);

        Log.i(TAG, "isBlik: " + MojeINGApplication.getInstance().getSecureScreen());
        if (MojeINGApplication.getInstance().getSecureScreen()) {
            Log.e(TAG, "blikPool: blikPool");
            // callJsOnChangedWithBlik clears the secure flag on the UI thread. A later check of
            // the flag in this same method may therefore still see it set.
            callJsOnChangedWithBlik(AppConstants.blikPool, true, true);
        }

        String action = AppState.getInstance(this).checkSession();
        if (action != null && !action.isEmpty()) {
            callJsOnChanged(action, true);
        }
        Config.collectLifecycleData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MojeINGApplication.getInstance().setInForeground(false);
        Logger.debug(TAG, "onPause");
        Logger.debug(TAG, "ApplicationState: " + AppState.getInstance(this).getState());
        callJsOnChanged(AppConstants.background, false);
        // Records the background time after the page has been told; onResume's checkSession runs
        // on the next return.
        AppState.getInstance(this).markBackgroundTime();
        Config.pauseCollectingLifecycleData();
        hideKeyboard();
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "onStop");
        hideKeyboard();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        DatabaseHelper.getInstance(this).closeDatabase();
        // Pairs with the register call in initBase so the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);
        hideKeyboard();
        super.onDestroy();
    }

    /**
     * HTTP results, HTTP errors and native results from anywhere in the app all end up as one
     * JavaScript call through sendJsEvent.
     */
    @Subscribe
    public void onHttpErrorEvent(HttpErrorEvent httpErrorEvent) {
        sendJsEvent(httpErrorEvent);
    }

    @Subscribe
    public void onHttpEvent(HttpEvent httpEvent) {
        sendJsEvent(httpEvent);
    }

    @Subscribe
    public void onNativeErrorEvent(NativeErrorEvent nativeErrorEvent) {
        sendJsEvent(nativeErrorEvent);
    }

    @Subscribe
    public void onNativeEvent(NativeEvent nativeEvent) {
        sendJsEvent(nativeEvent);
    }

    @Subscribe
    public void onClickEvent(ClickEvent clickEvent) {
        // The login and settings clicks differ only in the page name stored in SecureStorage under
        // NATIVE_NAVIGATION_PAGENAME before LoginFragment is pushed. Unknown actions are ignored.
        String action = clickEvent.getAction();
        if (action.equals(AppConstants.HP_LOGIN_CLICK)) {
            Logger.debug(TAG, "HP_LOGIN_CLICK");
            SecureStorage.getInstance(MojeINGApplication.getInstance().getCurrentActivity()).putString(SecureStorage.NATIVE_NAVIGATION_PAGENAME, AppConstants.NATIVE_NAVIGATION_LOGGEDINNAVIGATE_HOME);
            pushFragment(LoginFragment.newInstance());
        } else if (action.equals(AppConstants.HP_SETTINGS_CLICK)) {
            Logger.debug(TAG, "HP_SETTINGS_CLICK");
            SecureStorage.getInstance(MojeINGApplication.getInstance().getCurrentActivity()).putString(SecureStorage.NATIVE_NAVIGATION_PAGENAME, AppConstants.NATIVE_NAVIGATION_LOGGEDINNAVIGATE_SETTINGS);
            pushFragment(LoginFragment.newInstance());
        } else if (action.equals(AppConstants.UPDATE_SKIP)) {
            Logger.debug(TAG, "UPDATE_SKIP");
            pushFragment(HomePageFragment.newInstance());
        } else if (action.equals(AppConstants.FRAGMENT_UPDATE)) {
            Logger.debug(TAG, "FRAGMENT_UPDATE");
            pushFragment(UpdateFragment.newInstance());
        } else if (action.equals(AppConstants.FRAGMENT_WEB)) {
            Logger.debug(TAG, "FRAGMENT_WEB");
            // The page view is brought forward through the current activity before WebFragment is
            // pushed.
            MojeINGApplication.getInstance().getCurrentActivity().hideNative(true);
            pushFragment(WebFragment.newInstance());
        }
    }

    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        // The event itself is not read; the result comes from AppState. A missing result is logged
        // and ignored, and a present one is always sent through the async task rather than
        // navigateNative.
        AppState appState = AppState.getInstance();
        LoginResult loginResult = appState.getLoginResult();
        if (loginResult == null) {
            Logger.error(TAG, "brak danych logowania", null);
            return;
        }
        Logger.debug(TAG, "rsp logina: " + loginResult.toJson());
        callJsOnNavigateNativeAsync(AppConstants.NATIVE_NAVIGATION_LOGGEDINNAVIGATE, loginResult);
    }

    /**
     * Each event formats its own script with toJsString, and it is posted to the UI thread because
     * subscribers may be called on the posting thread.
     */
    private void sendJsEvent(final JsEvent jsEvent) {
        runOnUiThread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                String script = jsEvent.toJsString();
                Logger.debug(TAG, "COMMUNICATION: " + script);
                evaluateJs(script);
            }
        });
    }

    @Subscribe
    public void onFileEvent(FileEvent fileEvent) {
        if (fileEvent != null) {
            // A null or empty file name counts as a failed download, reported as a 500
            // NativeErrorEvent with the event's id. SAVE is acknowledged at once, OPEN and SEND go
            // to FileActionHandler with this activity, and other types are ignored.
            if (fileEvent.getFileName() != null && !fileEvent.getFileName().isEmpty()) {
                if (fileEvent.getActionType() == FileEvent.ACTION.SAVE) {
                    FileActionHandler.postOperationOk(fileEvent);
                } else if (fileEvent.getActionType() == FileEvent.ACTION.OPEN) {
                    FileActionHandler.openFile(fileEvent, this);
                } else if (fileEvent.getActionType() == FileEvent.ACTION.SEND) {
                    FileActionHandler.shareFile(fileEvent, this);
                }
            } else {
                EventBus.getDefault().post(new NativeErrorEvent("500", AppConstants.fileDownloadFailed,
                        fileEvent.getId()));
            }
        }
    }

    public void restartApp() {
        // Reloads AppState first, then finishes this activity and starts the launcher intent with
        // CLEAR_TOP so the app starts from its entry activity.
        AppState.getInstance(this).reloadState();
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
    }

    public void showError(final String message, final boolean fatalError) {
        // The front is marked not ready first, so navigateNative falls back to the async task
        // while an error screen is up.
        MojeINGApplication.getInstance().setFrontReady(false);
        INGFragment fragment = (INGFragment) navigationController.peek();
        // A maintenance screen already on top stays, and nothing is pushed over it. Otherwise
        // fatal errors push MaintErrorFragment and others ErrorFragment, on the current activity's
        // UI thread.
        if (fragment != null && fragment instanceof MaintErrorFragment) {
            // jak jestesmy na ekranie prac serwisowych to nie pokazujemy nowego
            Logger.debug(TAG, "nie pokazujemy nowego errora na ekranie prac serwisowych");
        } else {
            MojeINGApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void run() {
                    if (fatalError) {
                        MaintErrorFragment fragment = MaintErrorFragment.newInstance();
                        fragment.setMessage(message);
                        pushFragment(fragment);
                    } else {
                        ErrorFragment fragment = ErrorFragment.newInstance();
                        fragment.setErrorMessage(message);
                        pushFragment(fragment);
                    }
                }
            });
        }
    }

    public void showGenericError() {
        // A null message leaves the ErrorFragment with no custom text set.
        showError(null, false);
    }

    /**
     * A request failed without a response; runs on the main thread (HttpInvoker observes there).
     */
    public void onCommunicationError() {
        Logger.debug(TAG, "onCommunicationError");
        // Progress is hidden first so its touch-consuming overlay does not sit over the error
        // screen.
        hideGlobalProgress();
        showGenericError();
    }

    public void closeApp() {
        Logger.debug(TAG, "closeApp");
        finish();
    }

    /**
     * Native login (renlogin) answered; its progress ends.
     */
    public void onLoginFinished() {
        Logger.debug(TAG, "onLoginFinished");
        setFromLogout(false);
        hideGlobalProgress();
    }

    /**
     * Web login (intercepted renlogin) answered, successful or not; called on the UI thread.
     */
    public void onLoginResult() {
        Logger.debug(TAG, "onLoginResult: " + AppState.getInstance(this).getState());
        if (AppState.getInstance(this).getState() == AppState.State.LOGGED_IN) {
            setFromLogout(false);
        }
        // Progress is hidden whatever the resulting state; only a LOGGED_IN state also resets the
        // logout flag.
        hideGlobalProgress();
    }

    public void onLogout() {
        Logger.debug(TAG, "onLogout");
        setFromLogout(true);
    }

    /**
     * A new device id was stored (renmobipairdev); called from the request thread.
     */
    public void onDevicePaired() {
        Logger.debug(TAG, "onDevicePaired");
        // Hiding progress touches views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideGlobalProgress();
            }
        });
    }

    protected void afterPageStarted(View view, String url) {
        // Stylesheet, script, /assets and /ingoffer urls are skipped. Only a url that also
        // contains the configured server url triggers initNavigation, so the bridge is injected on
        // each such page start.
        if (!url.contains(".css") && !url.contains(".js") && !url.contains("/assets") && !url.contains("/ingoffer")) {
            if (url.contains(AppUtils.getInstance(getApplicationContext()).getServerUrl())) {
                Logger.debug(TAG, "COMMUNICATION afterPageStarted url: " + url);
                initNavigation();
            }
        }
    }

    /**
     * Resets firstCheck so the new page's first asset gets checked. The ready flag read by
     * handleBackPress is true only when the url contains NG_HOME_PAGE.
     */
    protected void afterPageFinished(View view, String url) {
        firstCheck = true;
        Logger.debug(TAG, "COMMUNICATION -- afterPageFinished url: " + url);
        if (url.contains(AppConstants.NG_HOME_PAGE)) {
            AppUtils.getInstance(this).setReady(true);
        } else {
            AppUtils.getInstance(this).setReady(false);
        }
    }

    protected boolean isHttpsAllowed(String url) {
        if (AppUtils.getInstance(getApplicationContext()).getServerUrl()
                .startsWith("https://") && !url.startsWith("https://")) {
            return false;
        } else {
            return true;
        }
    }

    protected AppSettings getLanguageHelper() {
        return languageHelper;
    }

    /**
     * The custom hostname verifier is set only for urls that matchesVerifyingHostname accepts,
     * while every connection gets the provider's socket factory. The same connection is returned.
     */
    public HttpsURLConnection configureSsl(Context context, HttpsURLConnection conn, String url) {
        if (ServerHostnameVerifier.matchesVerifyingHostname(context, url)) {
            conn.setHostnameVerifier(new ServerHostnameVerifier(context));
        }
        conn.setSSLSocketFactory(SSLSocketFactoryProvider.getInstance(context).createSocketFactory());
        return conn;
    }

    /**
     * With pinning off, or when needsCertificateCheck declines, it returns null and the web view
     * loads the request itself. Otherwise the request is replayed with the same method and headers
     * through the configured socket factory, and the body stream is handed back.
     */
    protected MojeINGWebResourceResponse interceptRequest(String url, String method, Map<String, String> headers) {
        if (AppUtils.getInstance(getApplicationContext()).isSslPinningEnabled()) {
            if (needsCertificateCheck(url)) {
                Logger.debug(TAG, "custom checkCertificate " + url);
                boolean isHttps = url.contains("https://");
                // One excluded host is not replayed, so it falls through to null and the web view
                // loads it normally.
                if (!url.contains("https://analytics-collector.example")) {
                    HttpURLConnection conn = null;
                    try {
                        conn = new HttpConnectionFactory().openConnection(getApplicationContext(),
                                url);
                        conn.setReadTimeout(getResources().getInteger(R.integer.read_timeout));
                        conn.setConnectTimeout(getResources().getInteger(R.integer.connect_timeout));
                        if (isHttps) {
                            configureSsl(BaseActivity.this, (HttpsURLConnection) conn, url);
                        }
                        conn.setDoInput(true);
                        conn.setRequestMethod(method);
                        if (("POST".equals(method))) {
                            conn.setDoOutput(true);
                        }
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }

                        InputStream is;
                        // getResponseCode sends the request. Codes below 400 read the normal
                        // stream, a 404 returns null so the web view handles it, and other codes
                        // pass the error stream on.
                        final int responseCode = conn.getResponseCode();
                        if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                            is = conn.getInputStream();
                        } else {
                            Logger.debug(TAG, "COMMUNICATION responseCode: " + responseCode);
                            is = conn.getErrorStream();
                            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                return null;
                            }
                        }
                        return new MojeINGWebResourceResponse(conn.getContentType(),
                                conn.getContentEncoding(), is);
                    } catch (ConnectException e) {
                        Logger.error(TAG, "JSONException", e);
                        return new MojeINGWebResourceResponse("", "", null);
                    } catch (MalformedURLException e) {
                        Logger.error(TAG, "MalformedURLException", e);
                        return new MojeINGWebResourceResponse("", "", null);
                    } catch (SSLHandshakeException e) {
                        Log.e(TAG, "SSLHandshakeException " + url);
                        // Only a handshake failure also shows the generic error screen. Every
                        // caught failure returns an empty response with a null stream.
                        showGenericError();
                        return new MojeINGWebResourceResponse("", "", null);
                    } catch (IOException e) {
                        Log.e(TAG, "IOException " + url);
                        return new MojeINGWebResourceResponse("", "", null);
                    } catch (Exception e) {
                        Logger.error(TAG, "Exception", e);
                        return new MojeINGWebResourceResponse("", "", null);
                    }
                }
            } else {
                Logger.debug(TAG, "default checkCertificate " + url);
            }
        }
        return null;
    }

    protected boolean needsCertificateCheck(String url) {
        boolean result = true;
        Random rand = new Random();
        if (url.contains("#")) {
            // nawigacja przegladarkowa - pokryte 100% (uzywamy '#' w nawigacji)
        } else {
            // requesty o assety
            if (firstCheck) {
                // pierwszy asset pobierany przy wejsciu na strone tez zawsze poddany sprawdzeniu certyfikatu
                firstCheck = false;
            } else {
                // wszystkie pozostale requesty o assety
                int percent = ConnectivityUtils.isWifiConnected() ? AppConstants.MANUALLY_CHECK_CERT_RANDOM_VALUE_WIFI : AppConstants.MANUALLY_CHECK_CERT_RANDOM_VALUE;
                // nextInt can be negative, and Java's % then gives a negative or zero remainder,
                // so only an exact zero selects the check. The percent divisor is the Wi-Fi
                // constant when Wi-Fi is connected and the other constant otherwise.
                result = (rand.nextInt() * 12 % percent) == 0;
            }
        }
        return result;
    }

    /**
     * Posted on the current activity's UI thread. It hides the fragment container and shows the
     * view from getNativeView, which must then be non-null.
     */
    public void hideNative(boolean freezeWebView) {
        Logger.debug(TAG, "hideNative");
        MojeINGApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                if (nativeLayout != null) {
                    nativeLayout.setVisibility(View.GONE);
                }
                getNativeView().setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });
    }

    /**
     * Reverses hideNative and then pops the fragment stack to its root on the same UI-thread run.
     */
    public void showNative() {
        Logger.debug(TAG, "showNative");
        MojeINGApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                if (nativeLayout != null) {
                    nativeLayout.setVisibility(View.VISIBLE);
                }
                getNativeView().setVisibility(View.GONE);
                popFragmentToRoot();
            }
        });
    }

    public void showKeyboard() {
        Logger.debug(TAG, "showKeyboard");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // With nothing focused, a new detached View receives the focus request. The forced toggle
        // then opens the keyboard even without an editable field.
        if (v == null) {
            v = new View(BaseActivity.this);
        }
        v.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideKeyboard() {
        Logger.debug(TAG, "hideKeyboard");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // Falls back to a new View when nothing has focus, so the call does not dereference null.
        if (v == null) {
            v = new View(BaseActivity.this);
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public String getLanguage() {
        // Builds a new AppSettings on each call instead of using languageHelper, so it works
        // before initBase has run.
        AppSettings languageHelper = new AppSettings(BaseActivity.this);
        String language = languageHelper.getLanguage();
        Logger.debug(TAG, "language: " + language);
        Logger.debug(TAG, "Locale.getDefault().getLanguage(): " + Locale.getDefault().getLanguage());
        return language;
    }

    public void changeResourcesLanguage() {
        Logger.debug(TAG, "changeResourcesLanguage");
        String language = getLanguage();
        // Compares case-insensitively with the default locale. For example, a stored "PL" against
        // default "pl" matches and nothing happens. Otherwise resources are switched to the stored
        // language and the app is restarted.
        if (!language.toUpperCase().equals(Locale.getDefault().getLanguage().toUpperCase())) {
            // Below Jelly Bean MR1 the locale is written onto the live configuration. Later
            // versions build the configuration through createConfigurationContext and copy it back
            // into the resources.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Resources rsrc = getResources();
                DisplayMetrics dsm = rsrc.getDisplayMetrics();
                Configuration cfg = rsrc.getConfiguration();
                cfg.locale = new Locale(language.toLowerCase());
                rsrc.updateConfiguration(cfg, dsm);
            } else {
                Configuration cfg = getBaseContext().getResources().getConfiguration();
                cfg.setLocale(new Locale(language));
                Resources rsrc = createConfigurationContext(cfg).getResources();
                getResources().updateConfiguration(rsrc.getConfiguration(), rsrc.getDisplayMetrics());
            }
            Logger.debug(TAG, "restart z powodu language");
            AppUtils.restartApp(BaseActivity.this);
        }
    }

    /**
     * handleBackPress, hideNative, showNative and isNativeVisible read or toggle this view's
     * visibility, and hideNative and showNative assume it is not null.
     */
    public abstract View getNativeView();

    public void showGlobalProgress() {
        LinearLayout progress = (LinearLayout) findViewById(R.id.global_progress_bar_layout);
        progress.setVisibility(View.VISIBLE);
        // Locks back presses until hideGlobalProgress runs.
        backLocked = true;
    }

    public void hideGlobalProgress() {
        LinearLayout progress = (LinearLayout) findViewById(R.id.global_progress_bar_layout);
        progress.setVisibility(View.GONE);
        final INGProgressBar progressBar = (INGProgressBar) findViewById(R.id.global_progress_bar);
        // Any running bar animation is cancelled so it does not keep running while hidden.
        if (progressBar.getAnimation() != null) {
            progressBar.getAnimation().cancel();
        }
        // Unlocks back presses even if progress was never shown.
        backLocked = false;
    }

    /**
     * Unlike the global overlay, this progress does not lock the back key.
     */
    public void showFragmentProgress() {
        LinearLayout progress = (LinearLayout) findViewById(R.id.fragment_progress_bar_layout);
        progress.setVisibility(View.VISIBLE);
    }

    public void hideFragmentProgress() {
        LinearLayout progress = (LinearLayout) findViewById(R.id.fragment_progress_bar_layout);
        progress.setVisibility(View.GONE);
        final INGProgressBar progressBar = (INGProgressBar) findViewById(R.id.fragment_progress_bar);
        if (progressBar.getAnimation() != null) {
            progressBar.getAnimation().cancel();
        }
    }

    public boolean isNativeVisible() {
        // True when the view from getNativeView exists and is VISIBLE, which hideNative sets and
        // showNative clears.
        return (getNativeView() != null && getNativeView().getVisibility() == View.VISIBLE);
    }

    public abstract String getPageName();

    /**
     * Empty by default; subclasses may override it.
     */
    public void onPageReset() {
    }

}
