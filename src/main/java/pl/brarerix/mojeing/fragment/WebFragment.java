/*
 * Hosts the logged-in web screen. Each time the app returns to the foreground it checks AppState.
 * If the app is activated and the state is RE_AUTH, it resets the back stack to its root and shows
 * the native view. It then clears cookies, the session and the cached token, sets the state to
 * none, and asks the JavaScript side to navigate to activation.
 */
package pl.brarerix.mojeing.fragment;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.BaseActivity;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.Logger;

public class WebFragment extends INGFragment {
    private static final String TAG = "WebFragment";

    public static WebFragment newInstance() {
        WebFragment fragment = new WebFragment();
        fragment.screenName = TAG;
        return fragment;
    }

    @Override
    protected void onForeground() {
        Logger.debug(TAG, "onForeground");
        Logger.debug(TAG, "ApplicationState.getInstance().isActivation(): " + AppState.getInstance().isActivated());
        Logger.debug(TAG, "ApplicationState.getInstance().getState(): " + AppState.getInstance().getState());

        // Both conditions must hold; in any other state the web screen stays as it is.
        if (AppState.getInstance().isActivated() && AppState.getInstance().getState().equals(AppState.State.RE_AUTH)) {
            Logger.debug(TAG, "powrot do pierwszej strony aktywacji");
            BaseActivity currentActivity = MojeINGApplication.getInstance().getCurrentActivity();
            // The stack is reset and the native view shown before the cookies, session, token and
            // state are cleared. The JavaScript call to open activation comes last, after the
            // cleanup.
            currentActivity.popFragmentToRoot();
            currentActivity.showNative();
            AppUtils.currentInstance().clearCookies();
            AppState.getInstance().clearSession();
            AppUtils.currentInstance().setCachedToken("");
            AppState.getInstance().setStateNone();
            currentActivity.callJsOnNavigateNativeAsync(AppConstants.NATIVE_NAVIGATION_ACTIVATION, null);
        }
    }

}
