/*
 * Error screen with a message and a try-again button. A caller sets the message through
 * setErrorMessage, which also marks the app state as an error, before the view is built.
 * onCreateView then shows that message or the default text. Try again clears the session and
 * recreates the current activity, but only when the network is connected; back moves the app to
 * the background.
 */
package pl.brarerix.mojeing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.brarerix.mojeing.BaseActivity;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.components.INGButton;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.ConnectivityUtils;
import pl.brarerix.mojeing.utils.Logger;
import pl.brarerix.mojeing.views.bubble.CustomTextView;

public class ErrorFragment extends INGFragment implements View.OnClickListener {

    public static final String TAG = "ErrorFragment";
    String errorMessage;
    INGButton tryAgainButton;
    CustomTextView errorMessageText;
    CustomTextView appVersionText;

    public static ErrorFragment newInstance() {
        ErrorFragment fragment = new ErrorFragment();
        // screenName is a field of the INGFragment base, set here to this class's tag.
        fragment.screenName = TAG;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_error, container, false);
        appVersionText = (CustomTextView) view.findViewById(R.id.appVer);
        setHeaderHidden(false);
        hideFragmentProgress();
        hideGlobalProgress();
        appVersionText.setText(InfoRsp.getInstance().appVersion);
        tryAgainButton = (INGButton) view.findViewById(R.id.btnTryAgain);
        tryAgainButton.setOnClickListener(this);
        errorMessageText = (CustomTextView) view.findViewById(R.id.tvErrorMsg);
        // Null and the empty string both fall back to error_default_msg. A message set after the
        // view is created is not shown until the view is rebuilt.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            errorMessageText.setText(errorMessage);
        } else {
            errorMessageText.setText(getString(R.string.error_default_msg));
        }
        getLoginButton().setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (tryAgainButton.equals(v)) {
            reload();
        }
    }

    @Override
    public boolean onBackPressed() {
        Logger.debug(TAG, "goBack");
        moveToBackground();
        return true;
    }

    private void reload() {
        Logger.debug(TAG, "reload");
        BaseActivity activity = MojeINGApplication.getInstance().getCurrentActivity();
        boolean connected = ConnectivityUtils.isNetworkConnected(activity);
        // When offline nothing happens, so the screen stays as it is and the user can try again.
        if (connected) {
            // Clearing comes before recreate, so the session is already cleared when the activity
            // is rebuilt.
            AppState.getInstance().clearSession();
            activity.recreate();
        }
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
        AppState.getInstance().setErrorState();
    }

}
