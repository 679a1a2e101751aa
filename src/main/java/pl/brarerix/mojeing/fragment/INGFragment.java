package pl.brarerix.mojeing.fragment;

import android.support.v4.app.Fragment;

import pl.brarerix.mojeing.BaseActivity;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.components.INGLoginButton;
import pl.brarerix.mojeing.utils.Logger;

/**
 * Klasa definiujaca podstawowe zachowania dla wszystkich fragmentow wyswietlanych wewnatrz Activity
 */
public abstract class INGFragment extends Fragment {
    private static final String TAG = "INGFragment";
    private INGLoginButton ingLoginButton;
    private boolean headerVisibilitySet = false;
    private boolean resumedOnce = false;

    // usado en los subclases para saber cual es el nombre de la pantalla (fragment) actual
    protected String screenName = TAG;

    public INGFragment() {
        // Subclasses overwrite this with their own screen name.
        screenName = TAG;
    }

    public BaseActivity getBaseActivity() {
        // Resolved through the application on each call rather than through getActivity().
        return MojeINGApplication.getInstance().getCurrentActivity();
    }

    public void setHeaderHidden(boolean hidden) {
        getBaseActivity().setHeaderHidden(hidden);
        headerVisibilitySet = true;
    }

    protected INGLoginButton getLoginButton() {
        if (ingLoginButton == null) {
            // Looked up once in the activity and cached; a null result is retried on the next
            // call.
            ingLoginButton = (INGLoginButton) getBaseActivity().getViewById(R.id.login_button);
        }
        return ingLoginButton;
    }

    protected void showKeyboard() {
        getBaseActivity().showKeyboard();
    }

    protected void hideKeyboard() {
        getBaseActivity().hideKeyboard();
    }

    protected void showGlobalProgress() {
        getBaseActivity().showGlobalProgress();
    }

    protected void hideGlobalProgress() {
        getBaseActivity().hideGlobalProgress();
    }

    public boolean onBackPressed() {
        // false means the press is not handled here.
        return false;
    }

    /**
     * Metoda wysyla aplikacje w Background
     */
    protected void moveToBackground() {
        getBaseActivity().moveTaskToBack(true);
    }

    protected void showFragmentProgress() {
        getBaseActivity().showFragmentProgress();
    }

    protected void hideFragmentProgress() {
        getBaseActivity().hideFragmentProgress();
    }

    /**
     * Wywolywany w kazdym resume(pierwszy sie tez bedzie wywolywac przy tworzeniu fragmentu)
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");

        // The first resume comes with creation, so onForeground() runs only on later resumes while
        // the fragment is added.
        if (resumedOnce && isAdded()) {
            onForeground();
        }

        resumedOnce = true;
    }

    /**
     * Wywolywany w kazdym kolejnym resume (poza pierwszym) gdy fragment jest dodany do Activity
     */
    protected void onForeground() {
        Logger.debug(TAG, "empty onForeground");
    }

    public String getScreenName() {
        return screenName;
    }
}
