/*
 * Shows the home screen: a cylinder of rate bubbles, a welcome text, and settings and login
 * buttons, with margins set by orientation and screen aspect. onCreateView inflates the views and
 * lays them out. A device-info event then goes through onDevInfoEvent and handleDevInfo, which
 * either posts a switch to the update screen or reveals the buttons and requests rates. The rate
 * response arrives through handle(), or comes as handleRateData(null) at once when no request
 * starts, and builds a BubbleModel list that creates or updates the Cylinder. The cylinder and
 * bubble fields outlive each view, so onCreateView reattaches an existing cylinder unless
 * rebuildBubbles asks for a fresh one.
 */
package pl.brarerix.mojeing.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Space;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.MojeINGApplication;
import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.communication.event.ClickEvent;
import pl.brarerix.mojeing.communication.event.DevInfoEvent;
import pl.brarerix.mojeing.communication.model.InfoRsp;
import pl.brarerix.mojeing.communication.service.ServiceHandler;
import pl.brarerix.mojeing.communication.service.ServiceInvoker;
import pl.brarerix.mojeing.communication.service.wrapper.renmobigetdevinfo.RenMobiGetDevInfoRspData;
import pl.brarerix.mojeing.communication.service.wrapper.renmobigetrate.RenMobiGetRate2;
import pl.brarerix.mojeing.communication.service.wrapper.renmobigetrate.RenMobiGetRateRspData;
import pl.brarerix.mojeing.communication.service.wrapper.wrapperservice.WrapperService;
import pl.brarerix.mojeing.utils.AppState;
import pl.brarerix.mojeing.utils.Logger;
import pl.brarerix.mojeing.utils.RateCalculator;
import pl.brarerix.mojeing.views.bubble.BubbleModel;
import pl.brarerix.mojeing.views.bubble.BubbleUtils;
import pl.brarerix.mojeing.views.bubble.CustomTextView;
import pl.brarerix.mojeing.views.bubble.Cylinder;

/**
 * Implements ServiceHandler so ServiceInvoker can hand the rate service result back through
 * handle(); also handles taps on the header login button and the settings button.
 */
public class HomePageFragment extends INGFragment implements View.OnClickListener, ServiceHandler {
    public static final String TAG = "HomePageFragment";

    /**
     * Threshold for isWideAspect, compared strictly: 1920x1080 gives 1.78 and shows the welcome
     * text, while 1280x800 gives exactly 1.6 and hides it.
     */
    private static final float BASE_ASPECT_RATIO = 1.6f;

    /**
     * All three are looked up in onCreateView; settingsButton gets its icon text only once device
     * info arrives in handleDevInfo.
     */
    CustomTextView settingsButton, welcomeMsgView, appVersionView;
    LinearLayout contentLayout;

    // margen superior usado en orientacion horizontal
    Space marginSpace;
    /**
     * Screen-relative landscape top margin, derived from the percentage_margin_top integer
     * resource; applyOrientationLayout uses it as the Space height in landscape only.
     */
    float topMarginPx;
    // margen superior del texto de bienvenida en orientacion vertical
    float welcomeMsgTopMargin;

    /**
     * One-shot flag read by onCreateView and then reset to false; when true, the kept cylinder is
     * dropped and the bubbles are rebuilt from the next rate response.
     */
    boolean rebuildBubbles;

    /**
     * Replaced by a new list on every handleRateData call, passed to the Cylinder, and passed
     * again on configuration changes.
     */
    List<BubbleModel> bubbles;
    /**
     * Outlives view recreation; null means no bubbles are shown yet, which keeps the buttons
     * hidden and makes showFadeIn skip its animation.
     */
    Cylinder cylinder;
    /**
     * Longer screen side over shorter side, computed on each onCreateView.
     */
    float aspectRatio;

    /**
     * Starts with rebuildBubbles false, so the first view reuses whatever cylinder the instance
     * already holds (none on a new instance).
     */
    public static HomePageFragment newInstance() {
        HomePageFragment f = new HomePageFragment();
        f.setRebuildBubbles(false);
        f.screenName = TAG;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        setHeaderHidden(false);
        // AppState is logged out every time this view is created.
        AppState.getInstance(getContext()).logout();
        hideKeyboard();
        hideGlobalProgress();
        hideFragmentProgress();

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The login button lives in the activity header and is found through the base activity, so
        // this fragment rebinds its listener and text on each view creation.
        getLoginButton().setOnClickListener(this);
        getLoginButton().setText(getResources().getString(R.string.header_login));

        contentLayout = (LinearLayout) view.findViewById(R.id.content);

        welcomeMsgView = (CustomTextView) view.findViewById(R.id.tvWelcomeMsg);
        appVersionView = (CustomTextView) view.findViewById(R.id.appVer);
        settingsButton = (CustomTextView) view.findViewById(R.id.btnSettings);
        marginSpace = (Space) view.findViewById(R.id.margin);

        // topMarginPx must be set before applyOrientationLayout runs below, because the landscape
        // branch copies it into the Space height.
        topMarginPx = BubbleUtils.percentOfScreen(getActivity(), getResources().getInteger(R.integer.percentage_margin_top));
        welcomeMsgTopMargin = getResources().getDimension(R.dimen.welcome_msg_top_margin);

        // aspectRatio must be computed before isWideAspect is called on the next lines, and the
        // views above must already be found because applyOrientationLayout skips null views.
        aspectRatio = computeAspectRatio();
        applyOrientationLayout();
        // mensaje de bienvenida visible solamente si el aspecto > 1.6
        welcomeMsgView.setVisibility(isWideAspect() ? View.VISIBLE : View.INVISIBLE);

        TypedValue outValue = new TypedValue();
        // The width percentage is stored as a float dimension; resolveRefs is false and getFloat
        // reads the raw value, which is then turned into a minimum width relative to the screen.
        getResources().getValue(R.dimen.content_percentage_width, outValue, false);
        contentLayout.setMinimumWidth((int) BubbleUtils.percentOfScreen(getActivity(), outValue.getFloat()));

        settingsButton.setOnClickListener(this);
        // Until a cylinder exists, the buttons stay hidden and the fragment progress is shown while
        // data loads.
        if (cylinder == null) {
            hideWelcomeAndButtons();
        }

        // The version text comes from the shared InfoRsp singleton.
        appVersionView.setText(InfoRsp.getInstance().appVersion);

        // Drops the kept cylinder and any bubble views and shows progress; the buttons were
        // already hidden just above, because the earlier null check now sees no cylinder.
        if (rebuildBubbles) {
            cylinder = null;
            contentLayout.removeAllViews();
            showFragmentProgress();
        }

        // Reattaches a kept cylinder to the fresh layout. It may still be a child of the previous
        // view's layout, and Android refuses to add a view that already has a parent, so the old
        // parent is emptied first.
        if (contentLayout.getChildCount() == 0 && cylinder != null) {
            LinearLayout cylindersParent = (LinearLayout) cylinder.getParent();
            if (cylindersParent != null) {
                cylindersParent.removeAllViews();
            }
            contentLayout.addView(cylinder);
        }
        // Resets the flag so the next recreation reuses the cylinder unless a caller sets it
        // again.
        setRebuildBubbles(false);
        return view;
    }

    /**
     * The welcome text becomes INVISIBLE so it keeps its space, while both buttons become GONE;
     * handleDevInfo later reveals them.
     */
    private void hideWelcomeAndButtons() {
        welcomeMsgView.setVisibility(View.INVISIBLE);
        settingsButton.setVisibility(View.GONE);
        getLoginButton().setVisibility(View.GONE);
        showFragmentProgress();
    }

    /**
     * The fragment stays registered from onCreate to onDestroy, so the isAdded check keeps
     * handleDevInfo, which needs resources and the activity, from running while detached.
     */
    @Subscribe
    public void onDevInfoEvent(DevInfoEvent event) {
        Logger.debug(TAG, "onDevInfoEvent");
        if (isAdded()) {
            handleDevInfo(event.getDevInfoData());
        }
    }

    /**
     * Three outcomes: an update flag while online redirects to the update screen; non-null data
     * reveals the buttons and requests rates; null data only resets the login button text, so any
     * shown progress stays.
     */
    public void handleDevInfo(RenMobiGetDevInfoRspData rspData) {
        Logger.debug(TAG, "handleDevInfo");
        getLoginButton().setText(getResources().getString(R.string.header_login));

        // Offline mode is set before the redirect, so a later call with the same SOFT or HARD flag
        // takes the else branch and shows the home content instead of redirecting again.
        if (!MojeINGApplication.getInstance().isOfflineMode() && rspData != null && rspData.devInfo != null && rspData.devInfo.update != null && (rspData.devInfo.update.equals("SOFT") || rspData.devInfo.update.equals("HARD"))) {
            MojeINGApplication.getInstance().setOfflineMode(true);
            EventBus.getDefault().post(new ClickEvent(AppConstants.FRAGMENT_UPDATE));
        } else {
            if (rspData != null) {
                welcomeMsgView.setText(rspData.welcomemsg);

                // The settings icon text is produced from the hex constant by
                // BubbleUtils.hexToString.
                String settingsFont = BubbleUtils.hexToString(AppConstants.SETTINGS_ICON);
                settingsButton.setText(settingsFont);
                // On a first show the cylinder is still null, so showFadeIn only makes these views
                // visible without animating; the welcome text appears only on wide screens.
                if (cylinder == null) {
                    if (isWideAspect()){
                        showFadeIn(welcomeMsgView);
                    }
                    showFadeIn(settingsButton);
                    showFadeIn(getLoginButton());
                } else {
                    // With a kept cylinder, only the cylinder and the login button are made
                    // visible; the settings button keeps whatever visibility it had.
                    cylinder.setVisibility(View.VISIBLE);
                    getLoginButton().setVisibility(View.VISIBLE);
                }
                // Rates are fetched only after usable device info, so the bubbles always follow a
                // device-info event.
                requestRates();
            }
        }
    }

    /**
     * Acts only when AppState.requestDevInfo() returns true. It then drops the cylinder, clears
     * the layout and hides the buttons, so the next device-info event takes the first-show path.
     */
    private void resetBubbles() {
        if (AppState.getInstance().requestDevInfo()) {
            cylinder = null;
            if (contentLayout != null) {
                contentLayout.removeAllViews();
            }
            hideWelcomeAndButtons();
        }
    }

    /**
     * renMobiGetRate returns false when no request was started; handleRateData(null) then builds
     * the fallback bubbles at once, and otherwise the result comes back later through handle().
     */
    private void requestRates() {
        if (!ServiceInvoker.getInstance(getActivity()).renMobiGetRate(this, AppState.CALLBACK_ID_GET_RATE)) {
            handleRateData(null);
        }
    }

    /**
     * The view is always made visible, but it animates only when a cylinder exists; handleRateData
     * assigns the new cylinder before calling this, so a new cylinder does fade in.
     */
    private void showFadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        if (cylinder != null) {
            Animation fade_in_cylinder = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_cylinder);
            view.startAnimation(fade_in_cylinder);
        }
    }

    /**
     * Reached either from handle() or as an EventBus subscriber. It builds either a single error
     * bubble or, in order: a placeholder (only without data), account, card, the RIGHT_BLIKFAST or
     * shortcut bubble, and contact.
     */
    @Subscribe
    public void handleRateData(RenMobiGetRateRspData rateData) {
        Logger.debug(TAG, "handleRateData");
        if (!isAdded()) {
            Logger.debug(TAG, "!isAdded");
            return;
        }
        // Any data, even null, ends the loading state shown while bubbles were pending.
        hideFragmentProgress();

        if (bubbles != null) {
            bubbles.clear();
        }
        bubbles = new ArrayList<>();

        // Error case: the user holds either rate right but no data came back. For example, a
        // request that did not start passes null, and an account-rate right then gives only this
        // bubble, without the contact bubble.
        if ((ServiceInvoker.getInstance(getContext()).isOnRightsList(AppConstants.RIGHT_GET_RATE_ACCT) || ServiceInvoker.getInstance(getContext()).isOnRightsList(AppConstants.RIGHT_GET_RATE_CARD)) && rateData == null) {
            Logger.debug(TAG, "Babel bledu");
            BubbleModel bubble = new BubbleModel();
            bubble.setAmount(AppConstants.ALERT_ICON);
            bubble.setDescription(getContext().getString(R.string.connection_error));
            bubble.setShowAnimation(false);
            bubble.setAnimationPercentage(0f);
            bubble.setType(BubbleModel.BubbleType.BIG_DOTTED_ERROR);
            bubble.setSkin(BubbleModel.BubbleSkin.BIG_DOTTED_ERROR);
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the error bubble retries by clearing the cylinder, if resetBubbles'
                    // request check passes.
                    resetBubbles();
                }
            });
            bubbles.add(bubble);
        } else {
            // Placeholder shown first when there is no data, or when data carries neither account
            // nor card; it sends the user to settings.
            if (rateData == null || (rateData.acct == null && rateData.card == null)) {
                Logger.debug(TAG, "Brak danych dla babli, pokazujemy pusty");
                BubbleModel bubble = new BubbleModel();
                bubble.setAmount("e80b");
                bubble.setDescription(getString(R.string.hp_set_rate));
                bubble.setShowAnimation(false);
                bubble.setAnimationPercentage(0f);
                bubble.setType(BubbleModel.BubbleType.BIG_DOTTED);
                bubble.setSkin(BubbleModel.BubbleSkin.BIG_DOTTED);
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // przenies uzytkownika do settings
                        ClickEvent clickEvent = new ClickEvent(AppConstants.HP_SETTINGS_CLICK);
                        EventBus.getDefault().post(clickEvent);
                    }
                });
                bubbles.add(bubble);
            }
            // The description prefers custAccountName and falls back to accountName when it is
            // null or empty.
            if (rateData != null && rateData.acct != null) {
                Logger.debug(TAG, "tworzymy babel konta");
                BubbleModel bubble = new BubbleModel();
                String accName = rateData.acct.custAccountName;
                bubble.setDescription(accName == null || accName.isEmpty() ? rateData.acct.accountName : accName);
                // For percentage rates the header comes from RateCalculator.toAmount, and the ring
                // fill comes from getRate of the value with its fraction dropped: a value of 45.7
                // is passed as 45. Other rate types show the raw value with the currency and no
                // animation.
                if (AppConstants.RATE_TYPE_PERCENTAGE.equals(rateData.acct.rateType)) {
                    bubble.setHeaderText(RateCalculator.getInstance().toAmount(rateData.acct.value.doubleValue()));
                    bubble.setShowAnimation(true);
                    bubble.setAnimationPercentage(RateCalculator.getInstance().getRate(rateData.acct.value.intValue()) * 1f);
                    bubble.setSubText(BubbleUtils.PERCENTAGE);
                } else {
                    bubble.setHeaderText(rateData.acct.value.toString());
                    bubble.setShowAnimation(false);
                    bubble.setAnimationPercentage(0f);
                    bubble.setSubText(rateData.acct.currency);
                }
                // Any accountType other than the current-account constant gets the savings icon.
                if (AppConstants.RATE_ACCTYPE_CURRENT.equals(rateData.acct.accountType)) {
                    bubble.setAmount(AppConstants.RATE_ICON_ACCT_CURRENT);
                } else {
                    bubble.setAmount(AppConstants.RATE_ICON_ACCT_SAVINGS);
                }
                // Both contexts use the big stroke type; only the skin colour differs, orange for
                // the personal context and blue otherwise.
                if (AppConstants.RATE_CTX_PERSONAL.equals(rateData.acct.ctx)) {
                    bubble.setType(BubbleModel.BubbleType.BIG_STROKE);
                    bubble.setSkin(BubbleModel.BubbleSkin.BIG_STROKE_ORANGE);
                } else {
                    bubble.setType(BubbleModel.BubbleType.BIG_STROKE);
                    bubble.setSkin(BubbleModel.BubbleSkin.BIG_STROKE_BLUE);
                }
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickEvent event = new ClickEvent(AppConstants.HP_LOGIN_CLICK);
                        EventBus.getDefault().post(event);
                    }
                });
                bubbles.add(bubble);
            }
            // The card bubble is big when it is the only rate bubble and small when an account
            // bubble sits beside it.
            if (rateData != null && rateData.card != null) {
                Logger.debug(TAG, "tworzymy babel karty");
                BubbleModel bubble = new BubbleModel();
                if (AppConstants.RATE_TYPE_PERCENTAGE.equals(rateData.card.rateType)) {
                    bubble.setHeaderText(RateCalculator.getInstance().toAmount(rateData.card.value.doubleValue()));
                    bubble.setShowAnimation(true);
                    bubble.setAnimationPercentage(RateCalculator.getInstance().getRate(rateData.card.value.intValue()) * 1f);
                    bubble.setSubText(BubbleUtils.PERCENTAGE);
                } else {
                    bubble.setHeaderText(rateData.card.value.toString());
                    bubble.setShowAnimation(false);
                    bubble.setAnimationPercentage(0f);
                    bubble.setSubText(rateData.card.currency);
                    // Non-percentage cards always get the card amount icon here; a percentage card
                    // gets it only through the branch below where no account exists, and otherwise
                    // no amount is set.
                    bubble.setAmount(AppConstants.RATE_ICON_CARD_AMOUNT);
                }
                bubble.setDescription(rateData.card.name);
                if (rateData.acct == null) {
                    if (AppConstants.RATE_CTX_PERSONAL.equals(rateData.card.ctx)) {
                        bubble.setType(BubbleModel.BubbleType.BIG_STROKE);
                        bubble.setSkin(BubbleModel.BubbleSkin.BIG_STROKE_ORANGE);
                    } else {
                        bubble.setType(BubbleModel.BubbleType.BIG_STROKE);
                        bubble.setSkin(BubbleModel.BubbleSkin.BIG_STROKE_BLUE);
                    }
                    bubble.setAmount(AppConstants.RATE_ICON_CARD_AMOUNT);
                } else {
                    // Beside an account, percentage cards use the balance-and-description layout
                    // and other cards use the all-fields layout, coloured by context as for the
                    // account.
                    if (AppConstants.RATE_CTX_PERSONAL.equals(rateData.card.ctx)) {
                        if (AppConstants.RATE_TYPE_PERCENTAGE.equals(rateData.card.rateType)) {
                            bubble.setType(BubbleModel.BubbleType.SMALL_BALANCE_DESC);
                            bubble.setSkin(BubbleModel.BubbleSkin.SMALL_BALANCE_DESC_ORANGE);
                        } else {
                            bubble.setType(BubbleModel.BubbleType.SMALL_ALL_FIELDS);
                            bubble.setSkin(BubbleModel.BubbleSkin.SMALL_ALL_FIELDS_ORANGE);
                        }
                    } else {
                        if (AppConstants.RATE_TYPE_PERCENTAGE.equals(rateData.card.rateType)) {
                            bubble.setType(BubbleModel.BubbleType.SMALL_BALANCE_DESC);
                            bubble.setSkin(BubbleModel.BubbleSkin.SMALL_BALANCE_DESC_BLUE);
                        } else {
                            bubble.setType(BubbleModel.BubbleType.SMALL_ALL_FIELDS);
                            bubble.setSkin(BubbleModel.BubbleSkin.SMALL_ALL_FIELDS_BLUE);
                        }
                    }
                }
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickEvent event = new ClickEvent(AppConstants.HP_LOGIN_CLICK);
                        EventBus.getDefault().post(event);
                    }
                });
                bubbles.add(bubble);
            }
            // The RIGHT_BLIKFAST bubble appears only when the rights map holds that key with the
            // RIGHT_TRUE value; otherwise a dotted shortcut bubble leading to settings takes its
            // place.
            if (InfoRsp.getInstance().getRights() != null && InfoRsp.getInstance().getRights().containsKey(AppConstants.RIGHT_BLIKFAST) &&
                    InfoRsp.getInstance().getRights().get(AppConstants.RIGHT_BLIKFAST).equals(AppConstants.RIGHT_TRUE)) {
                Logger.debug(TAG, "tworzymy babel blik");
                BubbleModel bubble = new BubbleModel();
                bubble.setAmount(AppConstants.RATE_ICON_BLIK);
                bubble.setDescription(getString(R.string.bubble_blik));
                bubble.setShowAnimation(false);
                bubble.setAnimationPercentage(0f);
                bubble.setType(BubbleModel.BubbleType.SMALL_ICON_DESC);
                bubble.setSkin(BubbleModel.BubbleSkin.SMALL_BLACK_ICON_DESC);
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // przenies uzytkownika do blika
                        openFeature(AppConstants.NATIVE_NAVIGATION_BLIK);
                    }
                });
                bubbles.add(bubble);
            } else {
                Logger.debug(TAG, "tworzymy babel skrot");
                BubbleModel bubble = new BubbleModel();
                bubble.setAmount(AppConstants.RATE_ICON_ADD_SHORTCUT);
                bubble.setDescription(getString(R.string.hp_add_shortcut));
                bubble.setShowAnimation(false);
                bubble.setAnimationPercentage(0f);
                bubble.setType(BubbleModel.BubbleType.SMALL_DOTTED);
                bubble.setSkin(BubbleModel.BubbleSkin.SMALL_DOTTED);
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // przenies uzytkownika do settings
                        ClickEvent clickEvent = new ClickEvent(AppConstants.HP_SETTINGS_CLICK);
                        EventBus.getDefault().post(clickEvent);
                    }
                });
                bubbles.add(bubble);
            }
            // The contact bubble always closes the list outside the error case.
            Logger.debug(TAG, "tworzymy babel kontakt");
            BubbleModel bubble = new BubbleModel();
            bubble.setAmount(AppConstants.RATE_ICON_CONTACT_AND_MAPS);
            bubble.setDescription(getString(R.string.bubble_contact_and_maps));
            bubble.setShowAnimation(false);
            bubble.setAnimationPercentage(0f);
            bubble.setType(BubbleModel.BubbleType.SMALL_ICON_DESC);
            bubble.setSkin(BubbleModel.BubbleSkin.SMALL_ORANGE_ICON_DESC);
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // przenies uzytkownika do maps
                    openFeature(AppConstants.NATIVE_NAVIGATION_MAPS);
                }
            });
            bubbles.add(bubble);
        }

        Logger.debug(TAG, "bubblesContainer.getChildCount(): " + contentLayout.getChildCount());

        // The first response creates the cylinder with wrap-content size and fades it in; later
        // responses reuse it through updateBubbles with the new list.
        if (cylinder == null) {
            cylinder = new Cylinder(getActivity(), bubbles);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            cylinder.setLayoutParams(params);
            showFadeIn(cylinder);
            contentLayout.addView(cylinder);
        } else {
            Logger.debug(TAG, "bubblesContainer.getChildCount(): " + contentLayout.getChildCount());
            cylinder.updateBubbles(getActivity(), bubbles);
        }
    }

    /**
     * Registration lasts from onCreate to onDestroy and spans every view recreation, which is why
     * the handlers check isAdded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Views are matched by identity against the header login button and the settings button; each
     * posts a ClickEvent on the default EventBus for other subscribers to act on.
     */
    @Override
    public void onClick(View v) {
        if (getLoginButton() == v) {
            ClickEvent event = new ClickEvent(AppConstants.HP_LOGIN_CLICK);
            EventBus.getDefault().post(event);
        } else if (settingsButton == v) {
            ClickEvent event = new ClickEvent(AppConstants.HP_SETTINGS_CLICK);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Delegates navigation to the base activity asynchronously with no extra argument.
     */
    private void openFeature(String feature) {
        getBaseActivity().callJsOnNavigateNativeAsync(feature, null);
    }

    /**
     * Only the service named renmobigetrate2 is handled; its response data is passed to
     * handleRateData, which may be null.
     */
    @Override
    public void handle(WrapperService service) {
        if (AppConstants.renmobigetrate2.equals(service.getServiceName())) {
            handleRateData(((RenMobiGetRate2) service).getRspData());
        }
    }

    /**
     * Returns true so the back press counts as handled; the task is sent to the background instead
     * of leaving the home screen.
     */
    @Override
    public boolean onBackPressed() {
        moveToBackground();
        return true;
    }

    /**
     * Unless the current activity reports its native view as visible, resetBubbles runs. The
     * superclass also calls onForeground on resumes after the first.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        if (MojeINGApplication.getInstance().getCurrentActivity().isNativeVisible()) {
            Logger.debug(TAG, "isFrontOnTop");
        } else {
            Logger.debug(TAG, "renMobiGetDevInfo");
            resetBubbles();
        }
    }

    public void setRebuildBubbles(boolean rebuildBubbles) {
        this.rebuildBubbles = rebuildBubbles;
    }

    /**
     * Only the margins and the bubble layout are refreshed. aspectRatio is not recomputed, and
     * computeAspectRatio gives the same value in both orientations anyway.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
        if (cylinder != null) {
            cylinder.refreshBubbles(bubbles);
        }
    }

    // ajustando el margen en funcion del modo de orientacion
    private void applyOrientationLayout() {
        // Landscape uses the computed Space height and no top margin on the welcome text; portrait
        // collapses the Space and applies the welcome_msg_top_margin dimension instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape
            if (marginSpace != null) {
                ViewGroup.LayoutParams params = marginSpace.getLayoutParams();
                if (params != null) {
                    params.height = (int) topMarginPx;
                }
            }

            if (welcomeMsgView != null) {
                // The cast relies on the welcome text's parent supplying margin layout parameters.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) welcomeMsgView.getLayoutParams();
                if (params != null) {
                    params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
                }
            }
        } else {
            // portrait
            if (marginSpace != null) {
                ViewGroup.LayoutParams params = marginSpace.getLayoutParams();
                if (params != null) {
                    params.height = 0;
                }
            }

            if (welcomeMsgView != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) welcomeMsgView.getLayoutParams();
                if (params != null) {
                    params.setMargins(params.leftMargin, (int)welcomeMsgTopMargin, params.rightMargin, params.bottomMargin);
                }
            }
        }
    }

    /**
     * Strictly greater, so an exact 1.6 counts as not wide.
     */
    private boolean isWideAspect(){
        return aspectRatio > BASE_ASPECT_RATIO;
    }

    /** Compute and return the ratio of the longer screen side to the shorter one. */
    public float computeAspectRatio() {
        // Always divides the longer side by the shorter one, so rotation does not change the
        // result: 1080x2340 gives 2340 / 1080 = 2.17. The 1f factor forces float division, which
        // integer division would cut to 2.
        float ratio;
        int width = getResources().getDisplayMetrics().widthPixels, height = getResources().getDisplayMetrics().heightPixels;
        if (width <= height) {
            ratio = height*1f / width;
        } else {
            ratio = width*1f / height;
        }
        Logger.debug(TAG, "aspect ratio " + ratio);
        return ratio;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both progress indicators belong to the activity, so they are hidden here and do not
        // outlive this fragment's view.
        hideFragmentProgress();
        hideGlobalProgress();
    }
}
