/*
 * Runs the PIN login screen and the chain of requests behind it. On view creation it sets a
 * default length filter and asks AppState for device info, which comes back as a DevInfoEvent. If
 * an update is flagged, the app switches to offline mode and asks for the update screen. Otherwise
 * the fragment shows the masked login and calls renCheckLogin. The check-login reply in handle()
 * stores checkLoginData, sets the PIN length and replays any action queued in pendingAction. The
 * login reply then either stores the result and opens the web screen, or shows an error.
 */
package pl.brarerix.mojeing.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.communication.event.ClickEvent;
import pl.brarerix.mojeing.communication.event.DevInfoEvent;
import pl.brarerix.mojeing.communication.event.LoginEvent;
import pl.brarerix.mojeing.communication.model.ForgotPinResult;
import pl.brarerix.mojeing.communication.model.HttpResultRsp;
import pl.brarerix.mojeing.communication.model.LoginResult;
import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.communication.service.ServiceInvoker;
import pl.brarerix.mojeing.communication.service.wrapper.renchecklogin.RenCheckLogin;
import pl.brarerix.mojeing.communication.service.wrapper.renchecklogin.RenCheckLoginRspData;
import pl.brarerix.mojeing.communication.service.wrapper.renlogin.RenLogin;
import pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo.RenMobiGetDevInfoRspData;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.components.INGEditText;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.Logger;
import pl.brarerix.mojeing.views.bubble.BubbleUtils;
import pl.brarerix.mojeing.views.bubble.CustomTextView;

/**
 * The fragment acts as its own click, editor, text-change and service-response listener, so all UI
 * and network callbacks end up in this class.
 */
public class LoginFragment extends INGFragment implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, ServiceHandler {

    private static final String TAG = "LoginFragment";

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        fragment.screenName = TAG;
        return fragment;

    }

    /**
     * Holds the action the user asked for before checkLoginData arrived; handle() runs it once the
     * check-login reply comes and then clears it.
     */
    LoginFragment.LoginAction pendingAction;
    /**
     * Stays null until a renchecklogin reply with status "OK"; both login and forgot-pin need its
     * key, salt and mobimask.
     */
    RenCheckLoginRspData checkLoginData;
    CustomTextView wrongPinText;
    CustomTextView wrongPinIcon;
    CustomTextView loginUserText;
    Button closeOuterButton;
    CustomTextView closeText;
    Button forgotPinButton;
    CustomTextView forgotPinOuter;
    INGEditText pinEdit;
    /**
     * Request ids passed to ServiceInvoker along with this handler.
     */
    private final String checkLoginId = "ID_CHECK_LOGIN";
    private final String loginId = "ID_LOGIN";
    private final int defaultPinLength = 4;
    /**
     * Starts at defaultPinLength and is replaced by the count of '*' in mobimask after
     * check-login; validatePin and afterTextChanged both compare against it.
     */
    int pinLength;

    private enum LoginAction {
        LOGIN, FORGOTPIN
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the fragment keeps receiving
        // DevInfoEvent while its view is destroyed and recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getLoginButton().setVisibility(View.GONE);
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        closeText = (CustomTextView) rootView.findViewById(R.id.btnClose);
        closeOuterButton = (Button) rootView.findViewById(R.id.btnCloseOuter);
        String icon = BubbleUtils.hexToString(AppConstants.CLOSE_ICON);
        closeText.setText(icon);
        closeText.setOnClickListener(this);
        closeOuterButton.setOnClickListener(this);
        forgotPinButton = (Button) rootView.findViewById(R.id.loginForgotPin);
        forgotPinButton.setOnClickListener(this);
        forgotPinOuter = (CustomTextView) rootView.findViewById(R.id.login_forgot_pin_outer);
        forgotPinOuter.setOnClickListener(this);
        pinEdit = (INGEditText) rootView.findViewById(R.id.passText);
        pinEdit.setOnEditorActionListener(this);
        pinEdit.addTextChangedListener(this);
        loginUserText = (CustomTextView) rootView.findViewById(R.id.loginUser);
        wrongPinIcon = (CustomTextView) rootView.findViewById(R.id.wrongPinIcon);
        wrongPinText = (CustomTextView) rootView.findViewById(R.id.wrongPin);
        icon = BubbleUtils.hexToString(AppConstants.ALERT_ICON);
        wrongPinIcon.setText(icon);
        // The error icon, message and orange border start hidden.
        showPinError(false, "");
        pinLength = defaultPinLength;
        // Limits input to 4 characters until the check-login reply sets the real length.
        pinEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pinLength) });
        setHeaderHidden(true);

        // The reply comes back asynchronously through onDevInfoEvent.
        requestDevInfo();
        return rootView;
    }

    private void requestDevInfo() {
        AppState.getInstance().requestDevInfo();
    }

    @Subscribe
    public void onDevInfoEvent(DevInfoEvent event) {
        Logger.debug(TAG, "onDevInfoEvent");
        // Events can arrive while the fragment is detached, when its views and activity are not
        // usable, so they are dropped.
        if (isAdded()) {
            handleDevInfo(event.getDevInfoData());
        }
    }

    public void handleDevInfo(RenMobiGetDevInfoRspData devInfoData) {
        // Only a "SOFT" or "HARD" update while not yet offline opens the update screen. Because
        // offline mode is then set, a later dev-info event goes to the else branch and continues
        // the login. A null devInfoData does nothing.
        if (!MojeINGApplication.getInstance().isOfflineMode() && devInfoData != null && devInfoData.devInfo != null
                && devInfoData.devInfo.update != null
                && (devInfoData.devInfo.update.equals("SOFT") || devInfoData.devInfo.update.equals("HARD"))) {
            MojeINGApplication.getInstance().setOfflineMode(true);
            EventBus.getDefault().post(new ClickEvent(AppConstants.FRAGMENT_UPDATE));
        }
        else if (devInfoData != null) {
            loginUserText.setText(" " + devInfoData.maskedLogin + ":");
            requestCheckLogin();
        }
    }

    private void requestCheckLogin() {
        // The reply is delivered to handle() with service name renchecklogin.
        ServiceInvoker.getInstance(getBaseActivity()).renCheckLogin(this, checkLoginId);
        showGlobalProgress();
        // Forgot-pin stays hidden until handle() gets a successful check-login reply.
        forgotPinOuter.setVisibility(View.GONE);
    }

    public void clickLogin() {
        Logger.debug(TAG, "clickLogin");
        showPinError(false, "");
        // Without check-login data the tap is queued as LOGIN and the progress indicator stays up
        // until handle() replays it.
        if (checkLoginData == null) {
            showGlobalProgress();
            pendingAction = LoginAction.LOGIN;
        }
        else {
            requestLogin();
        }
    }

    private void requestLogin() {
        // On a length mismatch validatePin shows the wrong-PIN error itself, so this branch only
        // logs.
        if (validatePin()) {
            hideKeyboard();
            String maskedPin = pinEdit.getText().toString();
            // The PIN goes out with the key, salt and mobimask from the check-login reply; the
            // reply is again routed to handle().
            ServiceInvoker.getInstance(getBaseActivity()).renLogin(this, loginId, checkLoginData.key, checkLoginData.salt,
                    checkLoginData.mobimask, maskedPin);
            showGlobalProgress();
        }
        else {
            Logger.debug(TAG, "!validate");
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        // Views are compared by identity; each screen element has its own pair of buttons.
        if (v.equals(closeText) || v.equals(closeOuterButton)) {
            getBaseActivity().handleBackPress();
        }
        else if (v.equals(forgotPinButton) || v.equals(forgotPinOuter)) {
            // Same queueing as clickLogin: with no check-login data the FORGOTPIN action waits for
            // handle().
            if (checkLoginData == null) {
                showGlobalProgress();
                pendingAction = LoginAction.FORGOTPIN;
            }
            else {
                requestForgotPin();
            }
        }
    }

    private void requestForgotPin() {
        // The check-login data is wrapped and handed to the native forgot-pin navigation.
        ForgotPinResult req = new ForgotPinResult(checkLoginData);
        MojeINGApplication.getInstance().getCurrentActivity().navigateNative(AppConstants.NATIVE_NAVIGATION_FORGOTPIN, req);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter key or the IME Done action both submit. Returning false leaves the
        // event unconsumed, so the default editor handling still runs.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            Log.i(TAG, "Enter pressed");
            clickLogin();
        }
        return false;
    }

    @Override
    public void handle(WrapperService service) {
        // The progress indicator is hidden first, whichever service replied.
        hideGlobalProgress();

        if (AppConstants.renchecklogin.equals(service.getServiceName())) {
            RenCheckLogin res = (RenCheckLogin) service;
            // On a non-OK status checkLoginData stays null, so later login or forgot-pin taps are
            // queued again.
            if (!"OK".equals(res.getRsp().getStatus())) {
                Logger.debug(TAG, "Blad na renchecklogin");
                MojeINGApplication.getInstance().getCurrentActivity().showGenericError();
            }
            else {
                showKeyboard();
                forgotPinOuter.setVisibility(View.VISIBLE);
                checkLoginData = res.getRspData();
                // the PIN length is the number of masked positions
                pinLength = 0;
                // Worked example: a mobimask of "*x**" gives pinLength 3, so the filter accepts 3
                // characters and afterTextChanged submits at the third.
                for (int i = 0; i < checkLoginData.mobimask.length(); i++) {
                    if (checkLoginData.mobimask.charAt(i) == '*') {
                        pinLength++;
                    }
                }
                pinEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pinLength) });
                // Runs whatever the user asked for while waiting for this reply.
                if (LoginAction.LOGIN.equals(pendingAction)) {
                    Logger.debug(TAG, "po czekaniu odpalamy login");
                    requestLogin();
                }
                else if (LoginAction.FORGOTPIN.equals(pendingAction)) {
                    Logger.debug(TAG, "po czekaniu odpalamy forgotPin");
                    requestForgotPin();
                }
                // Cleared so that a later check-login reply does not run the same action again.
                pendingAction = null;
            }
        }
        else if (AppConstants.renlogin.equals(service.getServiceName())) {
            RenLogin res = (RenLogin) service;
            if ("OK".equals(res.getRsp().getStatus())) {
                // On "OK" the result is a LoginResult. It is stored in AppState before the events
                // are posted, so subscribers can read it.
                LoginResult loginResult = (LoginResult) res.getRsp().getResult();
                AppState.getInstance().setLoginResult(loginResult);
                EventBus.getDefault().post(new LoginEvent());
                EventBus.getDefault().post(new ClickEvent(AppConstants.FRAGMENT_WEB));
            }
            else {
                // On failure the result is read as an HttpResultRsp. Code "0" gives the generic
                // error and any other code gives the wrong-PIN message.
                HttpResultRsp rsp = (HttpResultRsp) res.getRsp().getResult();
                if (rsp.code.equals("0")) {
                    MojeINGApplication.getInstance().getCurrentActivity().showGenericError();
                }
                else {
                    showPinError(true, getBaseActivity().getString(R.string.wrong_pin));
                }
            }
        }
    }

    /**
     * With show true it turns the border orange and falls back to the hard_error text for a null
     * or empty message. It also clears the PIN and reopens the keyboard. Clearing fires
     * afterTextChanged with length 0, which neither hides the error nor submits while pinLength is
     * non-zero.
     */
    private void showPinError(boolean show, String message) {
        if (show) {
            wrongPinIcon.setVisibility(View.VISIBLE);
            wrongPinText.setVisibility(View.VISIBLE);
            pinEdit.setBackgroundResource(R.drawable.textview_border_orange);
            if (message == null || message.isEmpty()) {
                message = getBaseActivity().getString(R.string.hard_error);
            }
            Logger.debug(TAG, "Blad: " + message);
            wrongPinText.setText(message);
            pinEdit.setText("");
            showKeyboard();
        }
        else {
            wrongPinIcon.setVisibility(View.GONE);
            wrongPinText.setVisibility(View.GONE);
            pinEdit.setBackgroundResource(R.drawable.textview_border);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Logger.debug(TAG, "afterTextChanged: ");
        // Any typed character hides an error left from the last attempt.
        if (s.length() > 0) {
            showPinError(false, "");
        }
        // Submits automatically once the PIN reaches the expected length; the LengthFilter stops
        // input from going past it.
        if (s.length() == pinLength) {
            clickLogin();
        }
    }

    private boolean validatePin() {
        boolean success = true;
        // Only the length is checked here; the content is left to the server.
        int length = pinEdit.getText().length();
        if (length != pinLength) {
            success = false;
            showPinError(true, getBaseActivity().getString(R.string.wrong_pin));
        }
        return success;
    }

    @Override
    public void onForeground() {
        Logger.debug(TAG, "onForeground");

        // When the app returns and the native view is not showing, the back stack is reset to its
        // root.
        if (!MojeINGApplication.getInstance().getCurrentActivity().isNativeVisible()) {
            MojeINGApplication.getInstance().getCurrentActivity().popFragmentToRoot();
        }
    }
}
