/*
 * Shows a maintenance error screen with a message, the app version, two tappable phone numbers and
 * a try-again button. The message must be set through setMessage before onCreateView runs, which
 * reads it once. A null or empty message is replaced by the default string. The text is split at
 * line breaks over three text views. Try-again clears the session and recreates the activity only
 * when the network is connected. Back sends the app to the background instead of leaving the
 * screen.
 */
package pl.brarerix.mojeing.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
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

public class MaintErrorFragment extends INGFragment implements View.OnClickListener {

    public static final String TAG = "MaintErrorFragment";

    public static MaintErrorFragment newInstance() {
        MaintErrorFragment fragment = new MaintErrorFragment();
        fragment.screenName = TAG;
        return fragment;
    }

    INGButton tryAgainButton;
    /**
     * Read only in onCreateView, so setting it after the view exists has no visible effect.
     */
    String message;
    CustomTextView firstPartText;
    CustomTextView secondPartText;
    CustomTextView thirdPartText;
    CustomTextView appVersionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_maint_error, container, false);
        appVersionText = (CustomTextView) rootView.findViewById(R.id.appVer);
        // Shows the header and clears both progress indicators, since this screen can replace one
        // that was loading.
        setHeaderHidden(false);
        hideFragmentProgress();
        hideGlobalProgress();
        appVersionText.setText(InfoRsp.getInstance().appVersion);
        tryAgainButton = (INGButton) rootView.findViewById(R.id.btnTryAgain);
        tryAgainButton.setOnClickListener(this);
        rootView.findViewById(R.id.firstPhoneNo).setOnClickListener(this);
        rootView.findViewById(R.id.secondPhoneNo).setOnClickListener(this);

        firstPartText = (CustomTextView) rootView.findViewById(R.id.msgFirstPart);
        secondPartText = (CustomTextView) rootView.findViewById(R.id.msgSecondPart);
        thirdPartText = (CustomTextView) rootView.findViewById(R.id.msgThirdPart);

        // A null or empty message falls back to error_maint_default_msg.
        if (message != null && !message.isEmpty()) {
            showMessage(message);
        }
        else {
            showMessage(getString(R.string.error_maint_default_msg));
        }

        getLoginButton().setVisibility(View.GONE);
        return rootView;
    }

    // splits the message on line breaks into up to three text views
    private void showMessage(String msg) {
        // Worked example: "A\nB\nC" puts A, B and C in the three views, and "A\nB\nC\nD" puts
        // "C\nD" in the third. "A\n" shows only A and hides the other two. Text with no break goes
        // only into the first view.
        int index = msg.indexOf('\n');
        if (index != -1) {
            firstPartText.setText(msg.substring(0, index));
            int length = msg.length();
            // A break as the last character leaves nothing for the second and third views, so both
            // are hidden.
            if (index + 1 == length) {
                secondPartText.setVisibility(View.GONE);
                thirdPartText.setVisibility(View.GONE);
            }
            else {
                String afterFirstBreak = msg.substring(index + 1, length);
                int index2 = afterFirstBreak.indexOf('\n');

                if (index2 != -1) {
                    secondPartText.setText(afterFirstBreak.substring(0, index2));
                    thirdPartText.setText(afterFirstBreak.substring(index2 + 1, afterFirstBreak.length()));
                }
                else {
                    secondPartText.setText(afterFirstBreak);
                }
            }
        }
        else {
            firstPartText.setText(msg);
            secondPartText.setVisibility(View.GONE);
            thirdPartText.setVisibility(View.GONE);
        }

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

        if (v.getId() == R.id.firstPhoneNo || v.getId() == R.id.secondPhoneNo) {
            Context context = v.getContext();
            // Builds a tel: URI from the tapped view's text, so the two phone-number views must be
            // CustomTextView instances.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + ((CustomTextView) v).getText()));
            i.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            try {
                context.startActivity(i);
            }
            catch (ActivityNotFoundException e) {
                Logger.debug(TAG, "Actvity was not found for phone call");
            }

        }
        else if (v.getId() == R.id.btnTryAgain) {
            reload();
        }
    }

    @Override
    public boolean onBackPressed() {
        Logger.debug(TAG, "goBack");
        // Back is consumed and the app moves to the background, so the user cannot go back from
        // this screen.
        moveToBackground();
        return true;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private void reload() {
        Logger.debug(TAG, "reload");
        BaseActivity activity = MojeINGApplication.getInstance().getCurrentActivity();
        // Without a connection the button does nothing. With one, the session is cleared before
        // the activity is recreated, so the restart begins from a clean state.
        if (ConnectivityUtils.isNetworkConnected(activity)) {
            AppState.getInstance().clearSession();
            activity.recreate();
        }
    }
}
