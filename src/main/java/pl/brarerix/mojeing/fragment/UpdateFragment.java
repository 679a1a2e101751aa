/*
 * Shows an update prompt whose mode comes from device info. Device info cached in AppState is
 * applied when the view is created, and any later DevInfoEvent applies newer data. A "HARD" update
 * hides the skip button and makes back send the app to the background. Any other value keeps skip,
 * which pops this fragment. The market button opens the URL taken from the device info.
 */
package pl.brarerix.mojeing.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.communication.event.DevInfoEvent;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo.RenMobiGetDevInfoRspData;
import pl.brarerix.mojeing.components.INGButton;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.Logger;
import pl.brarerix.mojeing.views.bubble.CustomTextView;

public class UpdateFragment extends INGFragment implements View.OnClickListener {

    private static final String TAG = "UpdateFragment";

    public static UpdateFragment newInstance() {
        UpdateFragment fragment = new UpdateFragment();
        fragment.screenName = TAG;
        return fragment;
    }

    INGButton marketButton;
    INGButton skipButton;
    /**
     * Stays null until handleDevInfo runs; the market button uses it.
     */
    String marketUrl;
    CustomTextView appVersionText;
    /**
     * Set by handleDevInfo and read by onBackPressed to decide whether back is blocked.
     */
    boolean hardUpdate = false;
    CustomTextView titleText;
    CustomTextView downloadText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_update, container, false);
        setHeaderHidden(false);
        hideFragmentProgress();
        hideGlobalProgress();
        titleText = (CustomTextView) rootView.findViewById(R.id.title);
        downloadText = (CustomTextView) rootView.findViewById(R.id.download);
        marketButton = (INGButton) rootView.findViewById(R.id.btnGoToMarket);
        marketButton.setOnClickListener(this);
        skipButton = (INGButton) rootView.findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(this);
        appVersionText = (CustomTextView) rootView.findViewById(R.id.appVer);
        appVersionText.setText(InfoRsp.getInstance().appVersion);

        // Applies cached device info right away; when there is none the screen waits for a
        // DevInfoEvent.
        if (AppState.getInstance().getDevInfo() != null) {
            handleDevInfo(AppState.getInstance().getDevInfo());
        }

        getLoginButton().setVisibility(View.GONE);
        return rootView;
    }

    @Subscribe
    public void onDevInfoEvent(DevInfoEvent event) {
        Logger.debug(TAG, "onDevInfoEvent");
        if (isAdded()) {
            handleDevInfo(event.getDevInfoData());
        }
    }

    /**
     * Requires devInfoData and its devInfo to be non-null, since both are read without checks.
     */
    public void handleDevInfo(RenMobiGetDevInfoRspData devInfoData) {
        marketUrl = devInfoData.marketurl;
        getLoginButton().setVisibility(View.GONE);
        // Only "HARD" counts as a hard update; "SOFT", any other value or null gives the soft text
        // with skip left in place.
        if (devInfoData.devInfo.update != null && devInfoData.devInfo.update.equals("HARD")) {
            // The listener is removed as well as the button hidden, so skip cannot fire during a
            // hard update.
            skipButton.setOnClickListener(null);
            skipButton.setVisibility(View.GONE);
            hardUpdate = true;
            downloadText.setText(getString(R.string.hard_update_download));
        }
        else {
            hardUpdate = false;
            downloadText.setText(getString(R.string.soft_update_download));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

        if (marketButton.equals(v)) {
            // Opens the market URL with an ACTION_VIEW intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
            startActivity(intent);
        }
        else if (skipButton.equals(v)) {
            MojeINGApplication.getInstance().getCurrentActivity().popFragment();
        }
    }

    @Override
    public boolean onBackPressed() {
        // During a hard update, back is consumed and the app moves to the background. Otherwise
        // false lets the default back handling run.
        if (hardUpdate) {
            moveToBackground();
            return true;
        }
        return false;
    }
}
