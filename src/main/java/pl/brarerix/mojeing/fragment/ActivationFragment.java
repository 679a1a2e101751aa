/*
 * Activation screen shown before login. It shows the header and app version, hides the progress
 * indicators and the login button, and routes every click on the screen through one onClick. Only
 * the activate button acts, starting web login by native navigation followed by a posted
 * ClickEvent; the footer items and the two text links only log. Back moves the app to the
 * background.
 */
package pl.brarerix.mojeing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.communication.event.ClickEvent;
import pl.brarerix.mojeing.communication.model.CustomScreenResult;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.components.INGButton;
import pl.brarerix.mojeing.components.INGFooterItemLayout;
import pl.brarerix.mojeing.utils.Logger;
import pl.brarerix.mojeing.views.bubble.CustomTextView;

public class ActivationFragment extends INGFragment implements View.OnClickListener {

    public static final String TAG = "ActivationFragment";
    INGButton activateButton;
    CustomTextView appVersionText;
    CustomTextView departmentsText;
    CustomTextView featuresText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_activation, container, false);

        appVersionText = (CustomTextView) view.findViewById(R.id.appVer);
        departmentsText = (CustomTextView) view.findViewById(R.id.departments);
        featuresText = (CustomTextView) view.findViewById(R.id.appFeatures);

        // Show the header and hide the fragment progress and global progress.
        setHeaderHidden(false);
        hideFragmentProgress();
        hideGlobalProgress();
        // The version text is whatever the InfoRsp singleton holds when this view is created.
        appVersionText.setText(InfoRsp.getInstance().appVersion);
        activateButton = (INGButton) view.findViewById(R.id.btnActivate);
        activateButton.setOnClickListener(this);
        // The login button comes from the INGFragment base and is hidden on this screen.
        getLoginButton().setVisibility(View.GONE);
        INGFooterItemLayout language = (INGFooterItemLayout) view.findViewById(R.id.language);
        INGFooterItemLayout contact = (INGFooterItemLayout) view.findViewById(R.id.contact);
        language.setOnClickListener(this);
        contact.setOnClickListener(this);
        departmentsText.setOnClickListener(this);
        featuresText.setOnClickListener(this);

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
        // The activate button is matched by reference and the other views by id, so any view with
        // one of the listed ids logs the same way.
        if (activateButton.equals(v)) {
            openWebLogin();
        } else if (v.getId() == R.id.language) {
            Logger.debug(TAG, "onClick - language");
        } else if (v.getId() == R.id.contact) {
            Logger.debug(TAG, "onClick - contact");
        } else if (v.getId() == R.id.departments) {
            Logger.debug(TAG, "onClick - departments");
        } else if (v.getId() == R.id.appFeatures) {
            Logger.debug(TAG, "onClick - appFeatures");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back never returns to an earlier screen here; it calls moveToBackground and returns
        // true.
        moveToBackground();
        return true;
    }

    private void openWebLogin() {
        // The navigation payload names the activation screen's login step. navigateNative runs on
        // whatever activity the application reports as current.
        CustomScreenResult data = new CustomScreenResult(AppConstants.NATIVE_NAVIGATION_ACTIVATION_SCREEN_LOGIN);
        MojeINGApplication.getInstance().getCurrentActivity().navigateNative(AppConstants.NATIVE_NAVIGATION_ACTIVATION, data);
        // Posted on the default EventBus after the navigation call, carrying FRAGMENT_WEB as its
        // target.
        EventBus.getDefault().post(new ClickEvent(AppConstants.FRAGMENT_WEB));
    }
}
