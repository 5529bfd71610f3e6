/*
 * Home screen fragment. It shows the member's point balances, billed total, latest charge,
 * contract shortcuts, banners and message badge, and passes most user actions and many errors as
 * TopEvent values to the host activity, which must implement TopFragmentListener. When the view is
 * created, it either binds the user info already cached in App or fetches it. On an auto-login
 * launch it first waits for app control, runs the maintenance and version check, and then
 * exchanges the stored refresh token. After a fetch and bind, the rush settings from
 * AppControlManager are saved into App, and OkrTopFragmentUseCase loads the fixed and unfixed
 * contracts, which report back through mListener. Shared state lives in App's singleton fields and
 * in manager singletons. Their listeners are attached in onResume and detached in onPause, where
 * pending requests are also cancelled.
 */
package jp.co.dornevan.point.appopgw.ui.top;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.allenliu.badgeview.BadgeFactory;
import com.allenliu.badgeview.BadgeView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManagerListener;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.maintenance.MaintenanceManager;
import jp.co.dornevan.point.appopgw.managers.message.MessageManager;
import jp.co.dornevan.point.appopgw.managers.message.UrgentMessage;
import jp.co.dornevan.point.appopgw.managers.review.ReviewData;
import jp.co.dornevan.point.appopgw.managers.review.ReviewManager;
import jp.co.dornevan.point.appopgw.managers.rtoaster.RtoasterManager;
import jp.co.dornevan.point.appopgw.managers.sso.SSOManager;
import jp.co.dornevan.point.appopgw.managers.version.ForceUpdateListener;
import jp.co.dornevan.point.appopgw.managers.version.VersionManager;
import jp.co.dornevan.point.appopgw.models.listeners.OnMessageListener;
import jp.co.dornevan.point.appopgw.models.requests.HomeBannerRequest;
import jp.co.dornevan.point.appopgw.models.requests.IdTokenAuthRequest;
import jp.co.dornevan.point.appopgw.models.requests.PointTransferRequestManager;
import jp.co.dornevan.point.appopgw.models.requests.RushJsonRequest;
import jp.co.dornevan.point.appopgw.models.requests.UserInfoRequest;
import jp.co.dornevan.point.appopgw.models.types.ErrorType;
import jp.co.dornevan.point.appopgw.models.types.HomeBannerArray;
import jp.co.dornevan.point.appopgw.models.types.IdTokenAuthType;
import jp.co.dornevan.point.appopgw.models.types.RushJsonType;
import jp.co.dornevan.point.appopgw.models.types.UserInfoType;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedContract;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedContract;
import jp.co.dornevan.point.appopgw.repository.IndicatorRepository;
import jp.co.dornevan.point.appopgw.repository.MessageRepository;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrAutoLoginProgressDialog;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiTopRetryErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrBodyErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrInvalidTokenErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrUnificationErrorFragment;
import jp.co.dornevan.point.appopgw.ui.message.OkrMessageFragment;
import jp.co.dornevan.point.appopgw.ui.messagelist.OkrMessageListFragment;
import jp.co.dornevan.point.appopgw.ui.widget.custom.CustomTextView;
import jp.co.dornevan.point.appopgw.ui.widget.viewpager.ScrollViewAutoPagerIndicator;
import jp.co.dornevan.point.appopgw.utils.AppLog;
import jp.co.dornevan.point.appopgw.utils.Appirater;
import jp.co.dornevan.point.appopgw.utils.Utility;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Receives its own button clicks, the footer tabs' touch events for pressed styling, and the
 * message list's change callback. The host activity is checked for TopFragmentListener in
 * onAttach.
 */
public class OkrTopFragment extends OkrBaseFragment implements View.OnClickListener, View.OnTouchListener, OkrMessageListFragment.OkrMessageListListener {

    /**
     * Used as the log tag and in the onAttach exception message.
     */
    public static final String TAG = "OkrTopFragment";

    /**
     * Argument key read in onActivityCreated, in bindUserInfo and in the force-update callback to
     * choose the launch behaviour.
     */
    public static final String KEY_ARGUMENTS_LAUNCH_MODE = "key.arguments.launch.type";

    /**
     * With this value and no cached user info, the fragment waits for app control and then runs
     * auto-login instead of fetching user info directly.
     */
    public static final String VAL_ARGUMENTS_LAUNCH_AUTO_LOGIN = "val.arguments.launch.auto.login";
    /**
     * With this value, the first successful bindUserInfo starts a point transfer poll.
     */
    public static final String VAL_ARGUMENTS_LAUNCH_SWAP = "val.arguments.launch.swap";

    /**
     * Set in onAttach; every TopEvent this fragment raises goes through it.
     */
    private TopFragmentListener mFragmentListener;
    /**
     * Kept from onAttach and used as the Context for preferences, dialogs, fragment managers and
     * requests.
     */
    private Activity mActivity = null;
    private View mView;
    /**
     * Holds only the auto-login request from executeAutoLogin; the cancel helpers and forceLogout
     * cancel it when present.
     */
    private Request mRequest = null;
    /**
     * Badge drawn on the message button; refreshMessageBadge sets its count and visibility.
     */
    private BadgeView mBadgeView = null;
    /**
     * Becomes true once the launch argument has been acted on, in the force-update callback or in
     * startPointTransfer, so auto-login or the swap runs at most once per fragment instance.
     */
    private boolean isReadArgument = false;

    /**
     * Auto-login progress dialog; it is created in the force-update callback and dismissed by
     * either executeAutoLogin callback.
     */
    private OkrAutoLoginProgressDialog mProgress = null;

    /**
     * Current banner adapter; the auto-advance timer reads its count on every tick.
     */
    private TopBannerAdapter adapter = null;

    /**
     * Non-null only while a user info request is in flight; the callbacks clear it, and onPause
     * cancels it if it is still set.
     */
    private UserInfoRequest userInfoRequest = null;
    private RushJsonRequest rushJsonRequest = null;

    /**
     * Makes checkMaintenanceAndVersion run once per instance; it is reset only on the auto-login
     * path in onActivityCreated.
     */
    private boolean isMaintenanceChecked = false;

    /**
     * Fails fast with UnsupportedOperationException when the host activity does not implement
     * TopFragmentListener, because every click handler calls it without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        AppLog.log(TAG, "XXX OkrTopFragment onAttach");

        if (activity instanceof TopFragmentListener) {
            mFragmentListener = (TopFragmentListener) activity;
            mActivity = activity;

        } else {
            throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
        }
    }

    /**
     * The use case gets the saved state and the activity; onResume registers its contract listener
     * and onPause clears it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.log(TAG, "XXX OkrTopFragment onCreate");

        mUseCase = new OkrTopFragmentUseCase(savedInstanceState, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching; the framework adds the returned view to the container
        // itself.
        mView = inflater.inflate(R.layout.fragment_top, container, false);

        // The badge is anchored to the message button through the library's builder chain.
        mBadgeView = BadgeFactory.a(mActivity).b(Color.WHITE).a(15, 15)
                .c(Color.RED).a(12).e(Gravity.TOP | Gravity.RIGHT).a(mView.findViewById(R.id.top_message_btn));
        // The badge starts hidden and the launcher count is removed; refreshMessageBadge shows
        // real counts once message state is known.
        mBadgeView.setVisibility(View.GONE);
        setShortcutBadge(0);

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Logs whether App has cached user info, which decides the branch below.
        AppLog.log(TAG, "XXX OkrTopFragment onActivityCreated " + (App.getInstance().userInfo == null));

        // The guard view is looked up again here and in onResume, because onPause clears the
        // reference. A 500 ms guard blocks taps right after the view appears.
        mTapGuardView = getView().findViewById(R.id.tap_guard_view);
        startTapGuard(500);

        // Both flags are recomputed each time the view is recreated. Only a synchronous bind below
        // can set mSetData before the check on the next step.
        mSetData = false;
        mRequireCacheData = false;

        // No cached user info: either the auto-login path or a fresh fetch. Cached user info: bind
        // it at once.
        if (App.getInstance().userInfo == null) {
            // The auto-login path is taken only once per instance (isReadArgument) and only when
            // the launch argument asks for it.
            if (!isReadArgument && getArguments() != null && getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE) != null && getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_AUTO_LOGIN)) {

                // Cleared so that checkMaintenanceAndVersion, whose guard depends on it, runs for
                // this launch.
                isMaintenanceChecked = false;

                // If app control has already finished, the check runs now. Otherwise the control is
                // requested (after a reset nothing else asks for it) and the listener runs the
                // check when the update arrives.
                if (AppControlManager.INSTANCE.isFinished()) {
                    checkMaintenanceAndVersion();
                } else {
                    AppControlManager.INSTANCE.requestControl(mAppControlManagerListener);
                }

            } else {
                // A normal launch without cached data fetches user info; contracts load after it
                // succeeds.
                requestUserInfo();
            }

        } else {
            // bindUserInfo runs synchronously here, so on success mSetData is already true when it
            // is checked two steps below.
            bindUserInfo(App.getInstance().userInfo);
            // Both contract buttons are enabled straight away, because their data is reloaded in
            // onResume.
            setFixedContractEnabled(true);
            setUnfixedContractEnabled(true);
        }

        // Example: the cached path sets mSetData, so mRequireCacheData becomes true and onResume
        // reloads rush and contracts. The fetch path leaves it false, because requestUserInfo's
        // success chain loads contracts itself.
        if (mSetData) mRequireCacheData = true;

        // Header buttons; each click is filtered through the tap guard in onClick.
        mView.findViewById(R.id.top_swap_btn).setOnClickListener(this);
        mView.findViewById(R.id.top_message_btn).setOnClickListener(this);
        mView.findViewById(R.id.top_menu_btn).setOnClickListener(this);
        mView.findViewById(R.id.top_help_btn).setOnClickListener(this);

        mView.findViewById(R.id.top_total_btn).setOnClickListener(this);
        mView.findViewById(R.id.top_total_money_enable_switch).setOnClickListener(this);
        mView.findViewById(R.id.top_dornevan_point_btn).setOnClickListener(this);
        mView.findViewById(R.id.top_kura_smile_btn).setOnClickListener(this);
        mView.findViewById(R.id.top_tab1).setOnClickListener(this);
        mView.findViewById(R.id.top_tab2).setOnClickListener(this);
        mView.findViewById(R.id.top_tab3).setOnClickListener(this);
        mView.findViewById(R.id.top_tab4).setOnClickListener(this);
        mView.findViewById(R.id.top_tab5).setOnClickListener(this);

        // The footer tabs also get touch listeners. These only restyle the icon and text, and
        // onTouch returns false so the click still fires.
        mView.findViewById(R.id.top_tab1).setOnTouchListener(this);
        mView.findViewById(R.id.top_tab2).setOnTouchListener(this);
        mView.findViewById(R.id.top_tab3).setOnTouchListener(this);
        mView.findViewById(R.id.top_tab4).setOnTouchListener(this);
        mView.findViewById(R.id.top_tab5).setOnTouchListener(this);

        // Contract, card and help shortcuts; the contract buttons can be disabled by
        // setFixedContractEnabled and setUnfixedContractEnabled.
        mView.findViewById(R.id.top_detail_fixed).setOnClickListener(this);
        mView.findViewById(R.id.top_detail_unfixed).setOnClickListener(this);
        mView.findViewById(R.id.top_card).setOnClickListener(this);
        mView.findViewById(R.id.top_revolving).setOnClickListener(this);
        mView.findViewById(R.id.top_cashing).setOnClickListener(this);
        mView.findViewById(R.id.top_web).setOnClickListener(this);

        AppLog.log(TAG, "XXX OkrTopFragment onActivityCreated " + mSetData + ", " + mRequireCacheData);
    }

    @Override
    public void onStart() {
        super.onStart();

        AppLog.log(TAG, "XXX OkrTopFragment onStart");

        // Allows one recommendation popup per start. Whichever comes first, bindUserInfo or the
        // cached branch in onResume, clears the flag when it shows the popup.
        mScheduledPopup = true;

        App.logScreenView(getString(R.string.ga_screen_home));

    }

    @Override
    public void onStop() {
        super.onStop();

        AppLog.log(TAG, "XXX OkrTopFragment onStop");

        // Cleared so a bind that finishes after the fragment stops does not show the popup.
        mScheduledPopup = false;

        // The Rtoaster popup state is released while the screen is not visible.
        RtoasterManager.INSTANCE.disposeRtoaster();

    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause nulls mTapGuardView, so it is fetched again before the 500 ms guard starts.
        mTapGuardView = mView.findViewById(R.id.tap_guard_view);
        startTapGuard(500);

        // While app control is still loading, the listener is attached and the rest of resume is
        // skipped. The listener's checkMaintenanceAndVersion runs when the update arrives.
        if (AppControlManager.INSTANCE.isConnecting()) {
            AppControlManager.INSTANCE.setListener(mAppControlManagerListener);
            return;
        } else if (AppControlManager.INSTANCE.isFinished()) {
            // The first resume after control finishes runs the check. Later resumes during
            // maintenance show the dialog again and stop here, so no data is loaded.
            if (!isMaintenanceChecked) {
                checkMaintenanceAndVersion();
            } else if (MaintenanceManager.isMaintenance()) {
                MaintenanceManager.showMaintenanceDialog(mActivity);
                return;
            }
        }

        AppLog.log(TAG, "XXX OkrTopFragment onResume");

        // The shared progress indicator is bound to this view so the keyed requests added and
        // removed in this class drive it.
        IndicatorRepository.INSTANCE.setView(mView.findViewById(R.id.top_progress));
        IndicatorRepository.INSTANCE.refreshIndicator();

        // Allows one cache-API error dialog again after each resume (see handleCacheApiError).
        mIsDialogErroring = false;

        // Contract results arrive only between this call and clearListeners in onPause.
        mUseCase.registerListeners(mListener);

        // When message conditions are already checked, the badge is refreshed now. Otherwise
        // mMessageListener refreshes it when a message is selected.
        if (MessageManager.INSTANCE.isConditionsChecked()) {
            refreshMessageBadge();
        } else {
            MessageManager.INSTANCE.setListener(mMessageListener);
        }

        // This runs only after a cached bind in onActivityCreated. Rush mode unknown fetches it,
        // and requestRushJson then loads contracts. Rush on, or use-case data not valid, reloads
        // contracts. Otherwise the data is reused and only the popup is considered.
        if (mRequireCacheData) {
            if (App.getInstance().userInfo != null) {
                if (isRushJsonModeNull()) {
                    requestRushJson();
                } else if (isRushJsonMode() || !mUseCase.isValidData()) {
                    refreshContracts();
                } else {
                    // Same once-per-start popup rule as in bindUserInfo.
                    if (mScheduledPopup) {
                        mScheduledPopup = false;
                        RtoasterManager.INSTANCE.trackScreen("home_screen");
                        if (!App.getInstance().isDisableRtoasterPopup) {
                            RtoasterManager.INSTANCE.presentRecommendPopup("popup_home", mView, mActivity);
                        }
                    }

                }
            }
            // Cleared so later resumes of the same view do not reload the contracts again.
            mRequireCacheData = false;
        }

    }

    @Override
    public void onPause() {
        AppLog.log(TAG, "XXX OkrTopFragment onPause");

        // The guard view reference is dropped; startTapGuard returns false until onResume sets it
        // again.
        mTapGuardView = null;

        // Every manager listener is detached so no callback touches this view while it is paused.
        IndicatorRepository.INSTANCE.setView(null);
        mUseCase.clearListeners();
        MessageManager.INSTANCE.setListener(null);
        AppControlManager.INSTANCE.setListener(null);

        // super.onPause is called between the detaching steps and the request cancellation.
        super.onPause();

        // Each in-flight request also has its indicator key removed. Otherwise the shared
        // indicator would keep counting a request whose callback will not run.
        if (rushJsonRequest != null) {
            IndicatorRepository.INSTANCE.removeRequest("rushJsonRequest");
            rushJsonRequest.cancel();
            rushJsonRequest = null;
            AppLog.log(TAG, "XXXR OkrTopFragment rushJsonRequest = null;");
        }

        // Cancelling means the user info callbacks do not run, so bindUserInfo and requestRushJson
        // are not triggered after a pause.
        if (userInfoRequest != null) {
            IndicatorRepository.INSTANCE.removeRequest("userInfoRequest");
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The banner timer runs while this fragment lives, on the back stack too; it ends with it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Ignored when the view is null.
        if (v == null) return;

        // Any click within the guard window (300 ms here, 500 ms after creation and resume) is
        // dropped. This prevents a double tap from raising the same event twice.
        if (!tryStartTapGuard()) {
            return;
        }

        switch (v.getId()) {
            case R.id.top_message_btn:
                // TopEvent constants carry mutable fields; the target is stored on the shared
                // constant before the event is handed over.
                TopEvent.MESSAGE_BTN_CLICKED.targetFragment = this;
                mFragmentListener.handleTopEvent(TopEvent.MESSAGE_BTN_CLICKED);
                break;
            case R.id.top_help_btn:
                mFragmentListener.handleTopEvent(TopEvent.HELP);
                break;
            case R.id.top_menu_btn:
                mFragmentListener.handleTopEvent(TopEvent.SETTING_TAB_CLICKED);
                break;

            // Clicks on the total button raise no event.
            case R.id.top_total_btn:

                break;
            case R.id.top_total_money_enable_switch:
                // Flips the stored visibility preference, then redraws the total from
                // mTotalMoneyVal or masks it.
                saveTotalMoneyEnabled(mActivity, !isTotalMoneyEnabled(mActivity));
                updateTotalMoneyView();
                break;
            case R.id.top_dornevan_point_btn:
                TopEvent.MESSAGE_BTN_CLICKED.targetFragment = this;
                mFragmentListener.handleTopEvent(TopEvent.API_DORNEVAN_POINT);
                break;
            case R.id.top_kura_smile_btn:

                // The smile event carries this fragment as its target, set on the shared constant
                // before dispatch.
                TopEvent.SMILE_BTN_CLICKED.targetFragment = this;
                mFragmentListener.handleTopEvent(TopEvent.SMILE_BTN_CLICKED);
                break;

            case R.id.top_swap_btn:
                mFragmentListener.handleTopEvent(TopEvent.SWAP_BTN_CLICKED);
                break;
            case R.id.top_tab1:
                mFragmentListener.handleTopEvent(TopEvent.DORNEVAN_MALL_TAB);
                break;
            case R.id.top_tab2:
                mFragmentListener.handleTopEvent(TopEvent.CAMPAIGN_TAB);
                break;
            case R.id.top_tab3:
                mFragmentListener.handleTopEvent(TopEvent.TRADE_TAB);
                break;
            case R.id.top_tab4:
                mFragmentListener.handleTopEvent(TopEvent.CONTACT);
                break;
            case R.id.top_tab5:
                mFragmentListener.handleTopEvent(TopEvent.MENU_STATE_CHANGE);
                break;

            case R.id.top_card:
                mFragmentListener.handleTopEvent(TopEvent.API_CARD_FRAME);
                break;
            case R.id.top_revolving:
                mFragmentListener.handleTopEvent(TopEvent.REVOLVING);
                break;
            case R.id.top_cashing:
                mFragmentListener.handleTopEvent(TopEvent.CASHING);
                break;
            case R.id.top_web:
                mFragmentListener.handleTopEvent(TopEvent.WEB_INQUIRY);
                break;

            // The banner URL is read from the clicked view's tag. With no tag, BANNER_SELECTED
            // keeps whatever URL an earlier click stored on it.
            case R.id.list_item_top_banner_img:
                if (v.getTag() != null) {
                    TopEvent.BANNER_SELECTED.url = (String) v.getTag();
                }
                mFragmentListener.handleTopEvent(TopEvent.BANNER_SELECTED);
                break;
            // The contract buttons can be disabled while contracts load, and a disabled view does
            // not deliver this click.
            case R.id.top_detail_fixed:
                mFragmentListener.handleTopEvent(TopEvent.API_FIXED_CONTRACT);
                break;
            case R.id.top_detail_unfixed:
                mFragmentListener.handleTopEvent(TopEvent.API_UNFIXED_CONTRACT);
                break;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false in every case leaves the event for the click listener; unknown views are
        // not styled.
        if (v == null) return false;

        switch (v.getId()) {
            case R.id.top_tab1:
                // Each tab swaps to its highlighted icon on ACTION_DOWN and back on ACTION_UP or
                // ACTION_CANCEL; moves leave the icon unchanged.
                updateTabIcon(mView.findViewById(R.id.top_tab1_icon), R.drawable.footer_icon_oricomall_on, R.drawable.footer_icon_oricomall, event);
                updateTabTextColor(mView.findViewById(R.id.top_tab1_text), event);
                break;
            case R.id.top_tab2:
                updateTabIcon(mView.findViewById(R.id.top_tab2_icon), R.drawable.footer_icon_campaign_on, R.drawable.footer_icon_campaign, event);
                updateTabTextColor(mView.findViewById(R.id.top_tab2_text), event);
                break;
            case R.id.top_tab3:
                updateTabIcon(mView.findViewById(R.id.top_tab3_icon), R.drawable.footer_icon_exchange_on, R.drawable.footer_icon_exchange, event);
                updateTabTextColor(mView.findViewById(R.id.top_tab3_text), event);
                break;
            case R.id.top_tab4:
                updateTabIcon(mView.findViewById(R.id.top_tab4_icon), R.drawable.footer_icon_qa_on, R.drawable.footer_icon_qa, event);
                updateTabTextColor(mView.findViewById(R.id.top_tab4_text), event);
                break;
            case R.id.top_tab5:
                updateTabIcon(mView.findViewById(R.id.top_tab5_icon), R.drawable.footer_icon_menu_on, R.drawable.footer_icon_menu, event);
                updateTabTextColor(mView.findViewById(R.id.top_tab5_text), event);
                break;
            default:
                return false;
        }

        return false;
    }

    /**
     * Clears every value on screen to placeholders, then fetches user info with the current access
     * token. A successful response is bound and then triggers requestRushJson; an error goes to
     * handleTopError.
     */
    public void requestUserInfo() {

        AppLog.log(TAG, "XXX OkrTopFragment ApiExecute UserInfoType");

        // Contracts are cleared and both buttons disabled, so stale contract data cannot be opened
        // while the new user info loads.
        mUseCase.clearContracts();
        setFixedContractEnabled(false);
        setUnfixedContractEnabled(false);

        // The swap controls are hidden and the total money block is reset to its default visible
        // state, before bindUserInfo decides the final layout.
        mView.findViewById(R.id.top_swap_btn).setVisibility(View.GONE);
        mView.findViewById(R.id.top_swap_close_txt).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.top_swap_doing).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.top_total_money_enable_switch).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.top_total_money_container).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.top_total_money_val).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.top_total_money_arrow).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.top_total_money_close_txt).setVisibility(View.GONE);
        mView.findViewById(R.id.top_total_money_error_txt).setVisibility(View.GONE);
        // Null empties both labels, unlike an empty string, which shows the default texts.
        updatePaymentDateLabels(null);
        ((TextView) mView.findViewById(R.id.top_dornevan_point_val)).setText("-");
        ((TextView) mView.findViewById(R.id.top_smile_point_val)).setText("-");

        // The cached total becomes "-" and updateTotalMoneyView shows it, or masks it if the
        // switch is off.
        mTotalMoneyVal = "-";
        updateTotalMoneyView();

        ((TextView) mView.findViewById(R.id.top_history_date)).setText("");
        ((TextView) mView.findViewById(R.id.top_history_name)).setText("");
        ((TextView) mView.findViewById(R.id.top_history_val)).setText("-");

        // Dropping the cached banners makes loadHomeBanner fetch them again after this response is
        // bound.
        clearBannerCache();

        // During maintenance the screen stays blank and no request is sent.
        if (MaintenanceManager.isMaintenance()) return;

        // The key added here must match the one removed in both callbacks and in onPause, or the
        // indicator never hides.
        IndicatorRepository.INSTANCE.addRequest("userInfoRequest");

        userInfoRequest = UserInfoRequest.fetchUserInfo(App.getInstance().accessToken, new UserInfoRequest.UserInfoRequestResponseListener() {
            @Override
            public void onUserInfoResponse(UserInfoType result) {
                AppLog.log(TAG, "XXX UserInfoType onResponse");

                IndicatorRepository.INSTANCE.removeRequest("userInfoRequest");

                // The order matters: binding sets App.userInfo before the review prompt and the
                // rush step, and the rush step then starts contract loading.
                bindUserInfo(result);
                scheduleReviewPrompt();

                // Cleared so onPause does not cancel a request that has already finished.
                userInfoRequest = null;

                requestRushJson();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.log(TAG, "XXX UserInfoType onErrorResponse error");

                IndicatorRepository.INSTANCE.removeRequest("userInfoRequest");

                // On error, no rush step runs, so both contract buttons stay disabled from the
                // start of this method.
                handleTopError(error);
                scheduleReviewPrompt();

                userInfoRequest = null;
            }
        });
        App.getInstance().getRequestQueue().add(userInfoRequest);

    }

    /**
     * Saves the rush flag and the two contract modes into App, then reloads contracts. The values
     * come from app control data already held by AppControlManager, so no network request is made
     * here.
     */
    public void requestRushJson() {
        AppLog.log(TAG, "XXXR OkrTopFragment RushJsonApiExecute");

        // Both contract buttons are disabled until refreshContracts decides what to enable.
        mUseCase.clearContracts();
        setFixedContractEnabled(false);
        setUnfixedContractEnabled(false);

        RushJsonType result = AppControlManager.INSTANCE.getRush();

        if (result != null) {
            boolean rush_flag = result.isRushEnabled();
            int fixedMode = result.getFixedMode();
            int unfixedMode = result.getUnfixedMode();

            AppLog.log(TAG, "XXXR onResponse RushJsonType " + rush_flag);

            saveRushJsonMode(rush_flag, fixedMode, unfixedMode);
        } else {
            // With no rush data, rush is treated as on, with mode 1 for both contracts.
            saveRushJsonMode(true, 1, 1);
        }

        refreshContracts();

    }

    /**
     * Implemented by the host activity; it receives every TopEvent raised here, including error
     * events that carry codes set on the constant.
     */
    public interface TopFragmentListener {
        void handleTopEvent(TopEvent event);

    }

    /**
     * Cancels the pending auto-login request, if any, and finishes the host activity.
     */
    public void cancelRequestAndFinish() {
        if (mRequest != null)
            mRequest.cancel();

        mActivity.finish();
    }

    /**
     * Cancels the pending auto-login request and lets the host handle the logout.
     */
    public void forceLogout() {
        if (mRequest != null)
            mRequest.cancel();
        mFragmentListener.handleTopEvent(TopEvent.FORCE_LOGOUT);
    }

    /**
     * Logs the network error, notifies the host, hides the swap controls, then reloads user info
     * so the balances shown match the server.
     */
    public void onSwapError() {
        App.logEvent(mActivity.getString(R.string.ga_event_network_err_dlg), mActivity.getString(R.string.ga_event_action_dialog), mActivity.getString(R.string.ga_event_label_swap_complete));
        mFragmentListener.handleTopEvent(TopEvent.SWAP_ERROR);

        mView.findViewById(R.id.top_swap_close_txt).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.top_swap_doing).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.top_swap_btn).setVisibility(View.GONE);

        requestUserInfo();
    }

    /**
     * Cancels the pending auto-login request, if any, and finishes the host activity.
     */
    public void cancelRequestAndExit() {
        if (mRequest != null)
            mRequest.cancel();

        mActivity.finish();
    }

    @Override
    public void onMessageListChanged() {

        FragmentManager manager = mActivity.getFragmentManager();
        Fragment fragment = manager.findFragmentByTag(OkrMessageListFragment.TAG);
        if (fragment != null) {
            Utility.beginFragmentTransaction(manager).remove(fragment).commit();
            manager.popBackStack();
        }
        if (App.getInstance().userInfo == null) {
            requestUserInfo();
        }

        refreshMessageBadge();

    }

    /**
     * Applies the balances returned by a point transfer. The swap controls and text are updated
     * from smile, and the cached App.userInfo is overwritten so later binds show the same values.
     */
    public void updateSwapResult(String result, String smile) {

        mView.findViewById(R.id.top_swap_close_txt).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.top_swap_doing).setVisibility(View.INVISIBLE);

        // Example: smile "120" shows the swap button and stores the value for the next transfer;
        // "0" hides the button; null shows "-" and hides it.
        if (smile != null) {
            if (!smile.equals("0")) {
                mView.findViewById(R.id.top_swap_btn).setVisibility(View.VISIBLE);
                PointTransferRequestManager.INSTANCE.setSmilePoint(smile);
            } else {
                mView.findViewById(R.id.top_swap_btn).setVisibility(View.GONE);
            }
        } else {
            ((TextView) mView.findViewById(R.id.top_smile_point_val)).setText("-");
            mView.findViewById(R.id.top_swap_btn).setVisibility(View.GONE);
        }
        // Without cached user info, nothing can be updated, so a full reload is started instead.
        if (App.getInstance().userInfo == null) {
            requestUserInfo();
        } else {
            // Both values are formatted with grouping and a minimum width of 3. For example, 5
            // becomes two spaces then 5, and 12345 becomes 12,345 with a comma separator. A null
            // or out-of-range value, such as smile null, makes parseInt throw, and both fields
            // show "-".
            try {
                ((TextView) mView.findViewById(R.id.top_dornevan_point_val)).setText(String.format("%1$,3d", Integer.parseInt(result)));
                ((TextView) mView.findViewById(R.id.top_smile_point_val)).setText(String.format("%1$,3d", Integer.parseInt(smile)));
            } catch (NumberFormatException e) {
                ((TextView) mView.findViewById(R.id.top_dornevan_point_val)).setText("-");
                ((TextView) mView.findViewById(R.id.top_smile_point_val)).setText("-");
            }
            // These values are written back even when formatting failed.
            App.getInstance().userInfo.dornevan_point.balance_total = result;
            App.getInstance().userInfo.smile_point.value = smile;
        }
    }

    /**
     * Created in onCreate; it loads and caches the fixed and unfixed contracts and reports them to
     * mListener.
     */
    private OkrTopFragmentUseCase mUseCase = null;
    /**
     * True after a bind that rendered data successfully; onActivityCreated reads it right after
     * its synchronous bind.
     */
    private boolean mSetData = false;
    /**
     * When true, onResume reloads rush mode and contracts once; see onActivityCreated.
     */
    private boolean mRequireCacheData = false;
    /**
     * Set once an error dialog has been raised (cache-API errors, or a 500 or 503 response).
     * Further cache-API errors are then ignored until onResume resets it.
     */
    private boolean mIsDialogErroring = false;
    /**
     * Drives the banner auto-advance; loadHomeBanner replaces it and onDestroy cancels it.
     */
    private Timer mTimer = null;
    /**
     * The timer thread posts page changes through this handler, which is bound to the thread that
     * created the fragment.
     */
    private Handler mHandler = new Handler();

    /**
     * Routes the user info to one outcome. Error responses replace the whole screen with an error
     * fragment, or raise an event. Good data is rendered field by field, and then banners, the
     * version dialog, the Rtoaster member id and the popup follow. A null result shows
     * placeholders and disables both contract buttons.
     */
    private void bindUserInfo(UserInfoType result) {
        AppLog.log(TAG, "XXX setData " + result);

        if (result != null) {
            // The result is kept only if the SSO cookies sync, or if user info was already cached.
            // A failed sync on a first load goes to the retry branch at the end.
            if (SSOManager.INSTANCE.syncSsoCookies(mActivity, result.sso_eorico, result.sso_opgw) ||
                    App.getInstance().userInfo != null) {
                App.getInstance().userInfo = result;


                // The checks run in a fixed order: temporarily unavailable, then invalid token,
                // then unknown merge status, then merged, then other unrecoverable codes. A result
                // can therefore reach only the first screen that matches.
                if (result.error != null && result.error.equals("temporarily_unavailable")) {
                    // Cached info is dropped, the back stack is cleared, and the body error screen
                    // opens with an empty error code.
                    App.getInstance().userInfo = null;
                    FragmentManager manager = mActivity.getFragmentManager();
                    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Bundle arguments = new Bundle();
                    arguments.putString("key.arguments.error.code", "");
                    OkrBodyErrorFragment fragment = new OkrBodyErrorFragment();
                    fragment.setArguments(arguments);

                    Utility.beginFragmentTransaction(manager)
                            .replace(R.id.container, fragment, OkrBodyErrorFragment.TAG)
                            .commit();
                } else if (!isNotInvalidTokenError(result.error)) {

                    // An invalid token also turns off auto-login, so the next launch does not
                    // reuse the stored refresh token.
                    LoginManager.INSTANCE.disableAutoLogin(mActivity);

                    FragmentManager manager = mActivity.getFragmentManager();
                    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Utility.beginFragmentTransaction(manager)
                            .replace(R.id.container, new OkrInvalidTokenErrorFragment(), OkrInvalidTokenErrorFragment.TAG)
                            .commit();
                } else if (hasUnknownMergeStatus(result)) {

                    // A merge status other than "true" or "false", including null, drops the
                    // cached info and raises an event instead of opening a screen here.
                    App.getInstance().userInfo = null;
                    sendNetworkErrorGa();
                    mFragmentListener.handleTopEvent(TopEvent.BODY_ERROR_ICHIGEN);

                } else if (!isNotMerged(result)) {

                    // A merge status of exactly "true" turns off auto-login and opens the
                    // unification error screen.
                    LoginManager.INSTANCE.disableAutoLogin(mActivity);

                    FragmentManager manager = mActivity.getFragmentManager();
                    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Utility.beginFragmentTransaction(manager)
                            .replace(R.id.container, new OkrUnificationErrorFragment(), OkrUnificationErrorFragment.TAG)
                            .commit();
                } else if (!isRecoverableError(result.error)) {

                    // For invalid_request, insufficient_scope, invalid_schema or server_error, the
                    // body error screen is opened and receives that code.
                    App.getInstance().userInfo = null;
                    FragmentManager manager = mActivity.getFragmentManager();
                    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Bundle arguments = new Bundle();
                    arguments.putString("key.arguments.error.code", result.error);
                    OkrBodyErrorFragment fragment = new OkrBodyErrorFragment();
                    fragment.setArguments(arguments);

                    Utility.beginFragmentTransaction(manager)
                            .replace(R.id.container, fragment, OkrBodyErrorFragment.TAG)
                            .commit();
                } else {

                    // From here the result is usable. Each value is parsed separately, so a bad
                    // number only turns its own field to "-".
                    try {
                        if (result.dornevan_point == null || result.dornevan_point.balance_total == null) {
                            ((TextView) mView.findViewById(R.id.top_dornevan_point_val)).setText("-");
                        } else {
                            ((TextView) mView.findViewById(R.id.top_dornevan_point_val)).setText(String.format("%1$,3d", Integer.parseInt(result.dornevan_point.balance_total)));
                        }
                    } catch (NumberFormatException e) {
                        ((TextView) mView.findViewById(R.id.top_dornevan_point_val)).setText("-");
                    }

                    try {
                        // The smile balance is shown only when status is "success" and value is
                        // present; otherwise "-" is shown and the swap button is hidden.
                        if (result.smile_point == null || result.smile_point.value == null || result.smile_point.status == null || !result.smile_point.status.equals("success")) {
                            ((TextView) mView.findViewById(R.id.top_smile_point_val)).setText("-");
                            mView.findViewById(R.id.top_swap_btn).setVisibility(View.GONE);

                        } else {
                            ((TextView) mView.findViewById(R.id.top_smile_point_val)).setText(String.format("%1$,3d", Integer.parseInt(result.smile_point.value)));

                            // A non-zero balance enables the swap and hands the value to
                            // PointTransferRequestManager; "0" hides the button.
                            if (!result.smile_point.value.equals("0")) {
                                mView.findViewById(R.id.top_swap_btn).setVisibility(View.VISIBLE);
                                PointTransferRequestManager.INSTANCE.setSmilePoint(App.getInstance().userInfo.smile_point.value);
                            } else {
                                mView.findViewById(R.id.top_swap_btn).setVisibility(View.GONE);
                            }
                        }
                    } catch (NumberFormatException e) {
                        ((TextView) mView.findViewById(R.id.top_smile_point_val)).setText("-");
                        mView.findViewById(R.id.top_swap_btn).setVisibility(View.GONE);
                    }

                    // The payment date is shown only for a "success" charge status with a non-null
                    // date. Otherwise an empty string gives the default labels.
                    updatePaymentDateLabels(result.charge_info == null || result.charge_info.status == null || !result.charge_info.status.equals("success") || result.charge_info.payment_date == null ? "" : result.charge_info.payment_date);

                    // There are three layouts. A "success" status with a total shows the amount. A
                    // "server_error" status with a non-null total shows the error text and hides
                    // the amount. Every other case shows the amount block with "-".
                    try {
                        if (result.charge_info == null || result.charge_info.total == null || result.charge_info.status == null || !result.charge_info.status.equals("success")) {
                            if (result.charge_info == null || result.charge_info.total == null || result.charge_info.status == null || !result.charge_info.status.equals("server_error")) {
                                mView.findViewById(R.id.top_total_money_enable_switch).setVisibility(View.VISIBLE);
                                mView.findViewById(R.id.top_total_money_container).setVisibility(View.VISIBLE);
                                mView.findViewById(R.id.top_total_money_val).setVisibility(View.VISIBLE);
                                mView.findViewById(R.id.top_total_money_arrow).setVisibility(View.VISIBLE);
                                mView.findViewById(R.id.top_total_money_error_txt).setVisibility(View.GONE);
                                mView.findViewById(R.id.top_total_money_close_txt).setVisibility(View.GONE);
                                mTotalMoneyVal = "-";
                                updateTotalMoneyView();
                            } else {
                                mView.findViewById(R.id.top_total_money_enable_switch).setVisibility(View.GONE);
                                mView.findViewById(R.id.top_total_money_val).setVisibility(View.GONE);
                                mView.findViewById(R.id.top_total_money_arrow).setVisibility(View.GONE);
                                mView.findViewById(R.id.top_total_money_container).setVisibility(View.GONE);
                                mView.findViewById(R.id.top_total_money_error_txt).setVisibility(View.VISIBLE);
                                mView.findViewById(R.id.top_total_money_close_txt).setVisibility(View.GONE);
                            }
                        } else {
                            mView.findViewById(R.id.top_total_money_enable_switch).setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.top_total_money_container).setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.top_total_money_val).setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.top_total_money_arrow).setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.top_total_money_error_txt).setVisibility(View.GONE);
                            mView.findViewById(R.id.top_total_money_close_txt).setVisibility(View.GONE);

                            mTotalMoneyVal = "-";
                            // A total of 0 keeps "-". Example: "250000" becomes 250,000 with a
                            // comma separator.
                            if (Integer.parseInt(result.charge_info.total) != 0) {
                                mTotalMoneyVal = String.format("%1$,3d", Integer.parseInt(result.charge_info.total));
                            }

                            updateTotalMoneyView();
                        }
                    } catch (NumberFormatException e) {
                        // Same layout as the non-error case; an unparsable total shows "-".
                        mView.findViewById(R.id.top_total_money_enable_switch).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.top_total_money_container).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.top_total_money_val).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.top_total_money_arrow).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.top_total_money_error_txt).setVisibility(View.GONE);
                        mView.findViewById(R.id.top_total_money_close_txt).setVisibility(View.GONE);

                        mTotalMoneyVal = "-";
                        updateTotalMoneyView();
                    }

                    // Only the first recent detail is shown. Its date and store are set only when
                    // present, so a null field leaves the earlier text in place.
                    if (result.charge_info == null || result.charge_info.recent_details == null || result.charge_info.recent_details.size() <= 0 || result.charge_info.status == null || !result.charge_info.status.equals("success")) {
                        ((TextView) mView.findViewById(R.id.top_history_date)).setText("");
                    } else if (result.charge_info.recent_details.get(0) != null && result.charge_info.recent_details.get(0).use_day != null) {
                        ((TextView) mView.findViewById(R.id.top_history_date)).setText(result.charge_info.recent_details.get(0).use_day);
                    }
                    if (result.charge_info == null || result.charge_info.recent_details == null || result.charge_info.recent_details.size() <= 0 || result.charge_info.status == null || !result.charge_info.status.equals("success")) {
                        ((TextView) mView.findViewById(R.id.top_history_name)).setText("");
                    } else if (result.charge_info.recent_details.get(0) != null && result.charge_info.recent_details.get(0).use_store != null) {
                        ((TextView) mView.findViewById(R.id.top_history_name)).setText(result.charge_info.recent_details.get(0).use_store);
                    }
                    // The amount falls back to "-" when the list, the entry or the amount is
                    // missing, or when parsing fails.
                    try {
                        if (result.charge_info == null || result.charge_info.recent_details == null || result.charge_info.recent_details.size() <= 0 || result.charge_info.status == null || !result.charge_info.status.equals("success")) {
                            ((TextView) mView.findViewById(R.id.top_history_val)).setText("-");
                        } else if (result.charge_info.recent_details.get(0) == null || result.charge_info.recent_details.get(0).amount == null) {
                            ((TextView) mView.findViewById(R.id.top_history_val)).setText("-");
                        } else {
                            ((TextView) mView.findViewById(R.id.top_history_val)).setText(String.format("%1$,3d", Integer.parseInt(result.charge_info.recent_details.get(0).amount)));
                        }
                    } catch (NumberFormatException e) {
                        ((TextView) mView.findViewById(R.id.top_history_val)).setText("-");
                    }

                    // This runs after the layout above, so a maintenance or cutoff state overrides
                    // the visibilities set for the smile and total blocks.
                    updateMaintenanceViews(result);

                    // A swap launch starts the transfer on the first good bind only;
                    // startPointTransfer sets isReadArgument.
                    if (!isReadArgument && getArguments() != null &&
                            getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE) != null && getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_SWAP)) {
                        startPointTransfer();
                    }

                    // This reuses banners cached in App, or fetches them after requestUserInfo has
                    // cleared the cache.
                    loadHomeBanner();

                    VersionManager.INSTANCE.showVersionUpDialog(mActivity);

                    // Read by onActivityCreated straight after a synchronous bind (see there).
                    mSetData = true;

                    RtoasterManager.INSTANCE.setMemberId(result.eorico_id);

                    // The popup is shown at most once per onStart, here or in onResume, and only
                    // when it is not disabled app-wide.
                    if (mScheduledPopup) {
                        mScheduledPopup = false;
                        RtoasterManager.INSTANCE.trackScreen("home_screen");
                        if (!App.getInstance().isDisableRtoasterPopup) {
                            RtoasterManager.INSTANCE.presentRecommendPopup("popup_home", mView, mActivity);
                        }
                    }

                }

            } else {

                // When the cookie sync fails and nothing is cached, the result is stored and user
                // info requested again. On that second bind the non-null cache makes the outer
                // check pass.
                if (App.getInstance().userInfo == null) {
                    App.getInstance().userInfo = result;
                    requestUserInfo();
                    return;
                }
            }

        } else {

            // No result: every field shows a placeholder and both contract buttons are disabled.
            updatePaymentDateLabels("");
            ((TextView) mView.findViewById(R.id.top_dornevan_point_val)).setText("-");
            ((TextView) mView.findViewById(R.id.top_smile_point_val)).setText("-");
            mTotalMoneyVal = "-";
            updateTotalMoneyView();
            ((TextView) mView.findViewById(R.id.top_history_date)).setText("-");
            ((TextView) mView.findViewById(R.id.top_history_name)).setText("-");
            ((TextView) mView.findViewById(R.id.top_history_val)).setText("-");

            setFixedContractEnabled(false);
            setUnfixedContractEnabled(false);
        }
    }

    /**
     * Set in onStart and cleared in onStop or when the popup is shown, so the home popup appears
     * at most once per start.
     */
    private boolean mScheduledPopup = false;

    /**
     * Receives contract results from the use case. A result without error enables its button and
     * triggers the message condition check. A failed result disables the button and goes to the
     * realm or generic error handler.
     */
    private OkrTopFragmentUseCase.OnUseCaseListener mListener = new OkrTopFragmentUseCase.OnUseCaseListener() {
        @Override
        public void onFixedContractLoaded(FixedContract fixedContract) {
            AppLog.log(TAG, "XXX onFixedContractData: " + fixedContract.hasCommonError());
            if (fixedContract.hasCommonError()) {
                setFixedContractEnabled(false);

                // A realm error takes priority over the generic handling, and it is never shown
                // through the one-dialog guard.
                if (fixedContract.getCommon() != null && fixedContract.getCommon().hasRealmError()) {
                    AppLog.log(TAG, "XXX isRealmError: ");

                    handleCacheApiRealmError(fixedContract.getCommon());

                } else {
                    handleCacheApiError(fixedContract.getCommon());
                }
            } else {
                setFixedContractEnabled(true);

                // Each successful contract load asks MessageManager to check message conditions;
                // the badge then switches from urgent-only to the stored count.
                MessageManager.INSTANCE.checkConditions();
            }
        }

        @Override
        public void onUnFixedContractLoaded(UnFixedContract unFixedContract) {
            AppLog.log(TAG, "XXX onUnFixedContractData: " + unFixedContract.hasCommonFailure());
            if (unFixedContract.hasCommonFailure()) {
                setUnfixedContractEnabled(false);

                // Same realm-first rule as for the fixed contract.
                if (unFixedContract.getCommonInfo() != null && unFixedContract.getCommonInfo().hasRealmError()) {
                    AppLog.log(TAG, "XXX isRealmError: ");

                    handleCacheApiRealmError(unFixedContract.getCommonInfo());

                } else {
                    handleCacheApiError(unFixedContract.getCommonInfo());
                }
            } else {
                setUnfixedContractEnabled(true);

                MessageManager.INSTANCE.checkConditions();
            }
        }
    };

    /**
     * Shows at most one cache-API error per resume. A server error raises the congestion event
     * with the error code stored on it. An invalid token raises the token event. An invalid error
     * code clears the back stack and opens the retry screen with the code. Anything else,
     * including a null commonInfo, raises the network error event.
     */
    private synchronized void handleCacheApiError(CommonInfo commonInfo) {
        AppLog.log(TAG, "XXX cacheApiError: " + (commonInfo != null ? commonInfo.getHttpStatusCode() : null));
        // The first error in a resume sets the flag; later calls return here until onResume clears
        // it.
        if (mIsDialogErroring) return;
        mIsDialogErroring = true;

        // Defaults used when commonInfo or its fields are null. A null error gives an empty code
        // to the event or the retry screen.
        int statusCode = 0;
        String errorCode = "";
        String errorMessage = "";
        if (commonInfo != null) {

            if (commonInfo.getHttpStatusCode() != null) {
                statusCode = commonInfo.getHttpStatusCode();
            }

            if (commonInfo.getError() != null) {
                errorCode = commonInfo.getError();
            }

            if (commonInfo.getExtra() != null && commonInfo.getExtra().getErrorMessage() != null) {
                errorMessage = commonInfo.getExtra().getErrorMessage();
            }
        }

        if (commonInfo != null && commonInfo.isServerError()) {
            TopEvent.CACHE_API_NETWORK_CONGESTION_ERROR.setErrorCode(errorCode);
            mFragmentListener.handleTopEvent(TopEvent.CACHE_API_NETWORK_CONGESTION_ERROR);
        } else if (commonInfo != null && commonInfo.hasInvalidToken()) {

            mFragmentListener.handleTopEvent(TopEvent.CACHE_API_TOKEN_ERROR);
        } else if (commonInfo != null && commonInfo.hasInvalidErrorCode()) {
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            Bundle args = new Bundle();
            args.putString("key.arguments.error.code", errorCode);
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            OkrApiTopRetryErrorFragment fragment = new OkrApiTopRetryErrorFragment();
            fragment.setArguments(args);
            Utility.beginFragmentTransaction(fragmentManager)
                    .replace(R.id.container, fragment, OkrApiTopRetryErrorFragment.TAG)
                    .commit();
        } else {
            mFragmentListener.handleTopEvent(TopEvent.CACHE_API_NETWORK_ERROR);
        }
    }

    /**
     * Clears the use case's stored realm data, marks that a realm error happened, and raises the
     * realm event. Unlike handleCacheApiError, this is not limited by mIsDialogErroring.
     */
    private synchronized void handleCacheApiRealmError(CommonInfo commonInfo) {
        AppLog.log(TAG, "XXX cacheApiRealmError: ");

        mUseCase.clearRealmData();

        mUseCase.setRealmErrorOccurred(true);

        mFragmentListener.handleTopEvent(TopEvent.CACHE_API_REALM_ERROR);
    }

    // Shows the tap guard view for the given time; returns false while a guard is already active.
    private synchronized boolean startTapGuard(int interval) {
        // Also returns false while the activity is gone or finishing, and while onPause has
        // cleared the guard view, so clicks are dropped in those states.
        if (getActivity() == null || getActivity().isFinishing())
            return false;

        if (mTapGuardView == null)
            return false;
        if (mTapGuardFlag)
            return false;
        mTapGuardFlag = true;
        // Any pending hide is removed before a new one is posted, so the guard lasts the full
        // interval from this call.
        mTapGuardView.removeCallbacks(mRunnable);
        mTapGuardView.setVisibility(View.VISIBLE);
        mTapGuardView.postDelayed(mRunnable, interval);
        return true;
    }

    /**
     * Overlay view that covers the screen while a guard is active; null between onPause and
     * onResume.
     */
    private View mTapGuardView;

    /**
     * True from startTapGuard until mRunnable runs.
     */
    private boolean mTapGuardFlag = false;
    /**
     * Ends the guard. The flag is cleared first, so it is released even when the activity or view
     * is gone by then.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mTapGuardFlag = false;
            if (getActivity() == null || getActivity().isFinishing())
                return;
            if (mTapGuardView == null)
                return;
            mTapGuardView.setVisibility(View.GONE);
        }
    };

    /**
     * Private preferences file that holds only the total money visibility flag.
     */
    private SharedPreferences getTopPreferences(Context context) {
        return context.getSharedPreferences(FILE_TOP_NAME, Context.MODE_PRIVATE);
    }

    private static final String FILE_TOP_NAME = "file.top.info";
    private static final String KEY_TOTAL_MONEY_ENABLE = "key.top.total.enable";
    /**
     * The last formatted billed total, or "-". It is kept here so that toggling the switch can
     * show it again without reloading.
     */
    private String mTotalMoneyVal = "-";

    /**
     * A missing key, or a null preferences object, counts as enabled, so a new install shows the
     * total.
     */
    private boolean isTotalMoneyEnabled(Context context) {
        SharedPreferences pref = getTopPreferences(context);
        return pref == null || pref.getBoolean(KEY_TOTAL_MONEY_ENABLE, true);
    }

    /**
     * Written with apply, so the change is visible at once in memory and saved to disk in the
     * background.
     */
    private void saveTotalMoneyEnabled(Context context, boolean enabled) {
        SharedPreferences pref = getTopPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(KEY_TOTAL_MONEY_ENABLE, enabled);
            editor.apply();
        }
    }

    /**
     * Enables or disables the fixed contract button and switches its icon and text color to match.
     * While disabled, the button does not deliver clicks.
     */
    private void setFixedContractEnabled(boolean enable) {
        mView.findViewById(R.id.top_detail_fixed).setEnabled(enable);

        int drawableRes = enable ? R.drawable.icon_statement1 : R.drawable.icon_statement1_litegray;
        int textColor = enable ? getResources().getColor(R.color.font_color_black) : getResources().getColor(R.color.disabled_grey);

        ((CustomTextView) mView.findViewById(R.id.top_detail_fixed_custom_view)).setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        ((CustomTextView) mView.findViewById(R.id.top_detail_fixed_custom_view)).setTextColor(textColor);
    }

    /**
     * Same as setFixedContractEnabled, for the unfixed contract button and its icon.
     */
    private void setUnfixedContractEnabled(boolean enable) {
        mView.findViewById(R.id.top_detail_unfixed).setEnabled(enable);

        int drawableRes = enable ? R.drawable.icon_statement2 : R.drawable.icon_statement2_litegray;
        int textColor = enable ? getResources().getColor(R.color.font_color_black) : getResources().getColor(R.color.disabled_grey);
        ((CustomTextView) mView.findViewById(R.id.top_detail_unfixed_custom_view)).setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        ((CustomTextView) mView.findViewById(R.id.top_detail_unfixed_custom_view)).setTextColor(textColor);
    }

    /**
     * True for null or any code other than "invalid_token"; callers negate it to detect an invalid
     * token.
     */
    private boolean isNotInvalidTokenError(String error) {
        return error == null || !error.equals("invalid_token");
    }

    /**
     * True unless merge_status is exactly "true"; a null result also counts as not merged.
     */
    private boolean isNotMerged(UserInfoType result) {
        return result == null || !"true".equals(result.merge_status);
    }

    /**
     * True for a null result or a merge_status that is neither "true" nor "false". Example: null
     * or "unknown" returns true, while "false" returns false.
     */
    private boolean hasUnknownMergeStatus(UserInfoType result) {
        return result == null || (!"true".equals(result.merge_status) && !"false".equals(result.merge_status));
    }

    /**
     * False only for invalid_request, insufficient_scope, invalid_schema and server_error. A null
     * error, or any other code such as "temporarily_unavailable", counts as recoverable here.
     */
    private boolean isRecoverableError(String error) {
        return error == null || (!error.equals("invalid_request") && !error.equals("insufficient_scope") && !error.equals("invalid_schema") && !error.equals("server_error"));
    }

    /**
     * Exchanges the stored refresh token for an access token. On success it stores the token,
     * marks the app as logged in and replaces this screen with OkrMessageFragment. Failures go
     * through sendTokenErrorGa or handleLoginError.
     */
    private void executeAutoLogin(String refreshToken) {

        AppLog.log(TAG, "XXX OkrTopFragment executeAutoLogin");

        // Contract data is cleared and both buttons disabled, because this screen is replaced once
        // login succeeds.
        mUseCase.clearContracts();
        setFixedContractEnabled(false);
        setUnfixedContractEnabled(false);

        mRequest = IdTokenAuthRequest.requestIdTokenAuth(refreshToken, new IdTokenAuthRequest.IdTokenAuthRequestResponseListener() {
            @Override
            public void onIdTokenAuth(IdTokenAuthType result) {
                AppLog.log(TAG, "XXX IdTokenAuthType onResponse");

                // The progress dialog is dismissed first in both callbacks, so it never stays up
                // after a response.
                if (mProgress != null)
                    mProgress.dismiss();

                if (result != null) {

                    // "temporarily_unavailable" in a normal response is treated as a system error,
                    // not a login.
                    if (result.error != null && result.error.equals("temporarily_unavailable")) {
                        sendTokenErrorGa();
                        mFragmentListener.handleTopEvent(TopEvent.SYSTEM_ERROR);

                    } else {
                        // Later requests, such as fetching user info, read this token from App.
                        App.getInstance().accessToken = result.access_token;
                        App.getInstance().setLogin(true);

                        Utility.beginFragmentTransaction(mActivity)
                                .replace(R.id.container, new OkrMessageFragment(), OkrMessageFragment.TAG)
                                .commit();
                    }

                } else {
                    sendTokenErrorGa();
                    mFragmentListener.handleTopEvent(TopEvent.SYSTEM_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.log(TAG, "XXX IdTokenAuthType onErrorResponse");

                if (mProgress != null)
                    mProgress.dismiss();

                // A null result and an error response end differently: SYSTEM_ERROR above, and
                // status-based routing in handleLoginError.
                handleLoginError(error);
            }
        });

        // Kept in mRequest so that cancelRequestAndFinish, cancelRequestAndExit and forceLogout
        // can cancel it.
        App.getInstance().getRequestQueue().add(mRequest);
    }

    /**
     * Routes a failed user info request. With no response body, the invalid token screen opens
     * only when the back stack is not empty; otherwise nothing is shown. A 500 or 503 raises the
     * congestion event. Any other response is parsed as an ErrorType and routed the same way as
     * the error codes in bindUserInfo.
     */
    private void handleTopError(VolleyError error) {
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            FragmentManager manager = mActivity.getFragmentManager();
            if (manager.getBackStackEntryCount() != 0) {
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Utility.beginFragmentTransaction(manager)
                        .replace(R.id.container, new OkrInvalidTokenErrorFragment(), OkrInvalidTokenErrorFragment.TAG)
                        .commit();
            }
        } else if (error.networkResponse.statusCode == 500 || error.networkResponse.statusCode == 503) {
            // Marks an error dialog as up, so cache-API errors raised before the next resume are
            // suppressed.
            mIsDialogErroring = true;
            sendCongestionErrorGa();
            mFragmentListener.handleTopEvent(TopEvent.NETWORK_CONGESTION_ERROR);
        } else {
            Gson gson = new Gson();
            try {
                // The body is decoded as UTF-8 JSON; malformed JSON ends in the catch below with a
                // network error.
                ErrorType result = gson.fromJson(new String(error.networkResponse.data, "UTF-8"), ErrorType.class);
                if (result != null && result.error != null) {
                    if (result.error.equals("temporarily_unavailable")) {
                        // Same handling as in bindUserInfo: the cache is dropped and the body
                        // error screen opens with an empty code.
                        App.getInstance().userInfo = null;

                        FragmentManager manager = mActivity.getFragmentManager();
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Bundle arguments = new Bundle();
                        arguments.putString("key.arguments.error.code", "");
                        OkrBodyErrorFragment fragment = new OkrBodyErrorFragment();
                        fragment.setArguments(arguments);

                        Utility.beginFragmentTransaction(manager)
                                .replace(R.id.container, fragment, OkrBodyErrorFragment.TAG)
                                .commit();
                    } else if (!isNotInvalidTokenError(result.error)) {
                        FragmentManager manager = mActivity.getFragmentManager();
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Utility.beginFragmentTransaction(manager)
                                .replace(R.id.container, new OkrInvalidTokenErrorFragment(), OkrInvalidTokenErrorFragment.TAG)
                                .commit();
                    } else if (!isRecoverableError(result.error)) {
                        App.getInstance().userInfo = null;

                        FragmentManager manager = mActivity.getFragmentManager();
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Bundle arguments = new Bundle();
                        arguments.putString("key.arguments.error.code", result.error);
                        OkrBodyErrorFragment fragment = new OkrBodyErrorFragment();
                        fragment.setArguments(arguments);

                        Utility.beginFragmentTransaction(manager)
                                .replace(R.id.container, fragment, OkrBodyErrorFragment.TAG)
                                .commit();
                    } else {
                        // Recoverable codes raise the generic network error, which the host shows
                        // as a dialog.
                        sendNetworkErrorGa();
                        mFragmentListener.handleTopEvent(TopEvent.NETWORK_ERROR);
                    }
                } else {
                    sendNetworkErrorGa();
                    mFragmentListener.handleTopEvent(TopEvent.NETWORK_ERROR);
                }
            } catch (JsonSyntaxException | UnsupportedEncodingException e) {
                sendNetworkErrorGa();
                mFragmentListener.handleTopEvent(TopEvent.NETWORK_ERROR);
            }
        }
    }

    /**
     * Routes a failed auto-login. With no response or a 408 status, the login network error is
     * raised. A 500 or 503 raises the congestion event. Any other response raises SYSTEM_ERROR,
     * whether or not its body parses.
     */
    private void handleLoginError(VolleyError error) {
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
            sendNetworkErrorGa();
            mFragmentListener.handleTopEvent(TopEvent.LOGIN_NETWORK_ERROR);
        } else if (error.networkResponse.statusCode == 500 || error.networkResponse.statusCode == 503) {
            mIsDialogErroring = true;
            sendCongestionErrorGa();
            mFragmentListener.handleTopEvent(TopEvent.NETWORK_CONGESTION_ERROR);
        } else if (error.networkResponse.statusCode == 408) {
            sendNetworkErrorGa();
            mFragmentListener.handleTopEvent(TopEvent.LOGIN_NETWORK_ERROR);
        } else {
            Gson gson = new Gson();
            try {
                ErrorType result = gson.fromJson(new String(error.networkResponse.data, "UTF-8"), ErrorType.class);
                if (result != null && result.error != null) {
                    mFragmentListener.handleTopEvent(TopEvent.SYSTEM_ERROR);
                } else {
                    mFragmentListener.handleTopEvent(TopEvent.SYSTEM_ERROR);
                }
            } catch (JsonSyntaxException | UnsupportedEncodingException e) {
                mFragmentListener.handleTopEvent(TopEvent.SYSTEM_ERROR);
            }
        }
    }

    /**
     * Each GA helper logs a dialog event with the home or token label, matching the error being
     * shown.
     */
    private void sendNetworkErrorGa() {
        App.logEvent(R.string.ga_event_network_err_dlg, R.string.ga_event_action_dialog, R.string.ga_event_label_home);
    }

    private void sendCongestionErrorGa() {
        App.logEvent(getString(R.string.ga_event_crowed_err_dlg), getString(R.string.ga_event_action_dialog), getString(R.string.ga_event_label_home));
    }

    private void sendTokenErrorGa() {
        App.logEvent(getString(R.string.ga_event_network_err_dlg), getString(R.string.ga_event_action_dialog), getString(R.string.ga_event_label_token));
    }

    /**
     * Null empties both labels. An empty string, or a value without exactly three slash-separated
     * parts, gives the default texts. A three-part value puts its middle part in front of the
     * total label and shows the whole value after the payment label.
     */
    private void updatePaymentDateLabels(String payment_date) {
        if (payment_date == null) {
            ((TextView) mView.findViewById(R.id.top_total_amount)).setText("");
            ((TextView) mView.findViewById(R.id.top_payment_date)).setText("");
        } else {
            String total_amount = "ご請求総額";
            String payment = "お支払日 -";
            if (!payment_date.equals("")) {
                String[] split = payment_date.split("/");
                // A value such as "a/b/c" gives split length 3; two parts or four parts keep the
                // defaults.
                if (split != null && split.length == 3) {
                    total_amount = split[1] + "月ご請求総額";
                    payment = "お支払日 " + payment_date;
                }
            }
            ((TextView) mView.findViewById(R.id.top_total_amount)).setText(total_amount);
            ((TextView) mView.findViewById(R.id.top_payment_date)).setText(payment);
        }
    }

    /**
     * Runs after the main render and overrides it for maintenance and cutoff states. It does
     * nothing for a null result or for missing sub-objects.
     */
    private void updateMaintenanceViews(UserInfoType result) {

        if (result == null) return;

        if (result.smile_point != null && result.smile_point.status != null) {
            // Under maintenance, the smile balance shows a fixed placeholder character and the
            // closed text, and the swap button is hidden.
            if (result.smile_point.status.equals("under_maintenance")) {
                ((TextView) mView.findViewById(R.id.top_smile_point_val)).setText("\u30fc");
                mView.findViewById(R.id.top_swap_close_txt).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.top_swap_doing).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.top_swap_btn).setVisibility(View.GONE);
            } else {
                // For any other status, both swap messages are hidden, but the swap button keeps
                // the state set by the main render.
                mView.findViewById(R.id.top_swap_close_txt).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.top_swap_doing).setVisibility(View.INVISIBLE);
            }
        }

        if (result.charge_info != null) {
            boolean isBeforeCutoff = false;
            if (result.charge_info.status != null) {
                // The total block is replaced by the closed text when
                // Utility.isThirteenthBeforeCutoff returns true for cached_at, or when the charge
                // status is "under_maintenance".
                isBeforeCutoff = Utility.isThirteenthBeforeCutoff(result.charge_info.cached_at) || result.charge_info.status.equals("under_maintenance");
            } else {
                isBeforeCutoff = Utility.isThirteenthBeforeCutoff(result.charge_info.cached_at);
            }

            if (isBeforeCutoff) {
                // The closed text replaces the switch and container; the amount view keeps the
                // visibility set earlier.
                mView.findViewById(R.id.top_total_money_close_txt).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.top_total_money_enable_switch).setVisibility(View.GONE);
                mView.findViewById(R.id.top_total_money_container).setVisibility(View.GONE);
            } else {
                mView.findViewById(R.id.top_total_money_close_txt).setVisibility(View.GONE);
                mView.findViewById(R.id.top_total_money_container).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registered through requestControl in onActivityCreated or through setListener in onResume,
     * and removed in onPause. Each update triggers the once-only maintenance and version check.
     */
    private AppControlManagerListener mAppControlManagerListener = new AppControlManagerListener() {
        @Override
        public void onControlUpdated() {
            checkMaintenanceAndVersion();
        }
    };

    /**
     * Runs once app control data is available and only once per instance. During maintenance it
     * hides the main UI, turns off auto-login and shows the maintenance dialog. Otherwise it shows
     * the force-update dialog, whose callback starts auto-login when the launch asked for it.
     */
    private void checkMaintenanceAndVersion() {
        // While app control is still loading there is nothing to check; the listener calls this
        // method again when loading ends.
        if (AppControlManager.INSTANCE.isConnecting())
            return;

        if (isMaintenanceChecked)
            return;

        if (MaintenanceManager.isMaintenance()) {

            // Everything but the dialog is hidden, so nothing on the home screen can be used
            // during maintenance.
            mView.findViewById(R.id.toolbar).setVisibility(View.GONE);
            mView.findViewById(R.id.scroll_main_contents).setVisibility(View.GONE);
            mView.findViewById(R.id.viewpager).setVisibility(View.GONE);
            mView.findViewById(R.id.tab_container).setVisibility(View.GONE);

            LoginManager.INSTANCE.disableAutoLogin(mActivity);
            MaintenanceManager.showMaintenanceDialog(mActivity);

        } else {
            VersionManager.INSTANCE.showForceUpdateDialog(mActivity, new ForceUpdateListener() {
                @Override
                public void onForceUpdate() {
                    // The callback starts auto-login only when no user info is cached and the
                    // auto-login launch has not been handled yet. It then sets isReadArgument, so
                    // later callbacks do nothing.
                    if (App.getInstance().userInfo == null && !isReadArgument && getArguments() != null && getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE) != null && getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_AUTO_LOGIN)) {
                        isReadArgument = true;

                        String refreshToken = LoginManager.INSTANCE.getToken(mActivity);

                        // Without a stored refresh token, auto-login is impossible and the host is
                        // asked to log out.
                        if (refreshToken == null) {

                            mFragmentListener.handleTopEvent(TopEvent.FORCE_LOGOUT);

                        } else {
                            mProgress = new OkrAutoLoginProgressDialog();
                            mProgress.show(mActivity.getFragmentManager(), OkrAutoLoginProgressDialog.TAG);

                            executeAutoLogin(refreshToken);
                        }
                    }
                }
            });
        }

        // Set as soon as the dialog has been requested, not when it is closed, so a resume during
        // the dialog does not start a second check.
        isMaintenanceChecked = true;
    }

    /**
     * Chooses how contracts are loaded. With rush on, each button is enabled unless its mode is 3,
     * and the stored modes are requested. With rush off or unknown, both buttons stay disabled and
     * 3 is requested for both.
     */
    private void refreshContracts() {
        if (isRushJsonMode()) {

            int fixedMode = getRushFixedMode();
            int unfixedMode = getRushUnfixedMode();

            // Example: fixed mode 1 and unfixed mode 3 enable only the fixed button, and the use
            // case is asked for (1, 3).
            if (fixedMode != 3) {
                setFixedContractEnabled(true);
            }
            if (unfixedMode != 3) {
                setUnfixedContractEnabled(true);
            }

            mUseCase.requestData(fixedMode, unfixedMode);

            // The badge is refreshed here because rush mode changes how refreshMessageBadge
            // counts.
            refreshMessageBadge();

        } else {
            setFixedContractEnabled(false);
            setUnfixedContractEnabled(false);

            mUseCase.requestData(3, 3);
        }

    }

    /**
     * Rush settings live on App, so they outlast this fragment and are reused by later instances
     * in the same process.
     */
    private void saveRushJsonMode(Boolean rush_flag, int fixedMode, int unfixedMode) {
        AppLog.log(TAG, "XXXR setRushJsonMode " + rush_flag);

        App.getInstance().rushJsonMode = rush_flag;
        App.getInstance().rushFixedMode = fixedMode;
        App.getInstance().rushUnfixedMode = unfixedMode;
    }

    /**
     * Example: rushJsonMode null or false returns false, and only true returns true.
     */
    private boolean isRushJsonMode() {
        Boolean rush = App.getInstance().rushJsonMode;

        AppLog.log(TAG, "XXXR isRushJsonMode " + rush);

        // A rush mode not stored yet in this process counts as off.
        return rush != null && rush;
    }

    private int getRushFixedMode() {
        return App.getInstance().rushFixedMode;
    }

    private int getRushUnfixedMode() {
        return App.getInstance().rushUnfixedMode;
    }

    /**
     * Distinguishes "never stored" from "off". onResume uses it to decide whether requestRushJson
     * must run first.
     */
    private boolean isRushJsonModeNull() {
        Boolean rush = App.getInstance().rushJsonMode;

        AppLog.log(TAG, "XXXR isRushJsonModeNull " + rush);

        return rush == null;
    }

    /**
     * Runs after each user info response, success or error, until Appirater reports that its
     * condition check is finished. It waits 2000 ms, applies the server's review thresholds and a
     * 60 remind interval, counts one use and shows the prompt if the thresholds are met.
     */
    private void scheduleReviewPrompt() {
        if (!Appirater.isConditionCheckFinished()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReviewData data = ReviewManager.getReviewData();
                    Appirater.setDaysUntilPrompt(data.daysUntil);
                    Appirater.setUsesUntilPrompt(data.usesUntil);
                    Appirater.setTimeBeforeReminding(60);
                    Appirater.incrementUseCount(mActivity);
                    Appirater.showPromptIfNeeded(mActivity);
                }
            }, 2000);
        }
    }

    /**
     * Marks the swap argument as handled and shows the in-progress state with both balances
     * blanked. The polling result is expected through updateSwapResult or onSwapError.
     */
    private void startPointTransfer() {
        isReadArgument = true;
        mView.findViewById(R.id.top_swap_close_txt).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.top_swap_doing).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.top_swap_btn).setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.top_dornevan_point_val)).setText("-");
        ((TextView) mView.findViewById(R.id.top_smile_point_val)).setText("-");

        PointTransferRequestManager.INSTANCE.poll(mActivity, App.getInstance().accessToken, App.getInstance().tid);
    }

    /**
     * Shows the home banners. A null cache fetches them and starts the 5-second auto-advance. A
     * non-empty cache is shown at once without a new timer. An empty cache, an empty response or a
     * failed request hides the banner area.
     */
    private void loadHomeBanner() {
        if (App.getInstance().banner == null) {
            App.getInstance().getRequestQueue().add(HomeBannerRequest.fetchHomeBanners(new HomeBannerRequest.HomeBannerRequestResponseListener() {
                @Override
                public void onBannersReceived(HomeBannerArray result) {

                    // A non-empty response is cached on App, so later binds skip the network until
                    // requestUserInfo clears the cache.
                    if (result != null && result.size() > 0) {
                        mView.findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.top_indicator).setVisibility(View.VISIBLE);

                        App.getInstance().banner = result;

                        adapter = new TopBannerAdapter(mActivity, result, OkrTopFragment.this);

                        ((ViewPager) mView.findViewById(R.id.viewpager)).setAdapter(adapter);

                        ScrollViewAutoPagerIndicator indicator = (ScrollViewAutoPagerIndicator) mView.findViewById(R.id.top_indicator);
                        // The indicator gets the page count and listens for page changes so that
                        // its position stays in sync.
                        indicator.setCount(adapter.getCount());

                        // ViewPagerに表示されているページが切り替わった時、ハンドラを呼ぶ
                        ((ViewPager) mView.findViewById(R.id.viewpager)).setOnPageChangeListener(indicator);
                        ((ViewPager) mView.findViewById(R.id.viewpager)).setOffscreenPageLimit(3);

                        // An earlier timer is cancelled before a new one starts, so only one
                        // auto-advance runs at a time.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }

                        // タイマーを開始する
                        mTimer = new Timer(true);
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The indicator can pause auto-advance; a tick then does
                                        // nothing.
                                        if (((ScrollViewAutoPagerIndicator) mView.findViewById(R.id.top_indicator)).isAutoScrollStopped)
                                            return;

                                        int item = ((ViewPager) mView.findViewById(R.id.viewpager)).getCurrentItem();

                                        // The pager advances one page and wraps at the end. With 3
                                        // banners the items go 0, 1, 2, 0.
                                        if (item < adapter.getCount() - 1) {
                                            ((ViewPager) mView.findViewById(R.id.viewpager)).setCurrentItem(item + 1);
                                        } else {
                                            ((ViewPager) mView.findViewById(R.id.viewpager)).setCurrentItem(0);
                                        }
                                    }
                                });
                            }
                        }, 5000, 5000);
                    } else {
                        // An empty or null response hides both views and leaves App.banner unset,
                        // so the next bind fetches again.
                        mView.findViewById(R.id.viewpager).setVisibility(View.GONE);
                        mView.findViewById(R.id.top_indicator).setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mView.findViewById(R.id.viewpager).setVisibility(View.GONE);
                    mView.findViewById(R.id.top_indicator).setVisibility(View.GONE);

                }
            }));

        } else if (App.getInstance().banner != null && App.getInstance().banner.size() > 0) {
            // The cached banners are shown with a new adapter and indicator; this path does not
            // create a timer.
            mView.findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.top_indicator).setVisibility(View.VISIBLE);

            adapter = new TopBannerAdapter(mActivity, App.getInstance().banner, OkrTopFragment.this);

            ((ViewPager) mView.findViewById(R.id.viewpager)).setAdapter(adapter);

            ScrollViewAutoPagerIndicator indicator = (ScrollViewAutoPagerIndicator) mView.findViewById(R.id.top_indicator);
            indicator.setCount(adapter.getCount());

            ((ViewPager) mView.findViewById(R.id.viewpager)).setOnPageChangeListener(indicator);
            ((ViewPager) mView.findViewById(R.id.viewpager)).setOffscreenPageLimit(3);
        } else {
            // The cache is present but empty, so the banner area stays hidden without a new
            // request.
            mView.findViewById(R.id.viewpager).setVisibility(View.GONE);
            mView.findViewById(R.id.top_indicator).setVisibility(View.GONE);
        }
    }

    /**
     * Empties the cached list and drops it, so loadHomeBanner treats the cache as missing.
     */
    private void clearBannerCache() {
        if (App.getInstance().banner != null) {
            App.getInstance().banner.clear();
            App.getInstance().banner = null;
        }
    }

    /**
     * Zero or a negative count removes the launcher badge; a positive count sets it.
     */
    private void setShortcutBadge(int count) {
        if (count > 0) {
            ShortcutBadger.applyCount(mActivity, count);
        } else {
            ShortcutBadger.removeCount(mActivity);
        }
    }

    /**
     * Keeps the in-app badge and the launcher badge in step. It is called after rush-mode contract
     * loads, on resume when message conditions are checked, on message selection and when the
     * message list changes.
     */
    private void refreshMessageBadge() {

        // In rush mode, until message conditions are checked, the badge shows at most 1, and only
        // for an urgent first message the repository does not hold yet. Otherwise, and before the
        // rush mode is known, it shows the stored message count.
        if (isRushJsonMode() && !MessageManager.INSTANCE.isConditionsChecked()) {

            mBadgeView.setVisibility(View.GONE);
            setShortcutBadge(0);

            // getUrgentMessages is used as a list; only its first entry is considered.
            ArrayList<UrgentMessage> messages = MessageManager.INSTANCE.getUrgentMessages();

            if (messages.size() > 0) {
                // The badge appears only when the repository does not yet hold this message id.
                if (!MessageRepository.INSTANCE.hasMessage(messages.get(0).messageId)) {
                    Log.d(TAG, "");
                    mBadgeView.d(1);
                    mBadgeView.setVisibility(View.VISIBLE);
                    setShortcutBadge(1);
                }

            }

        } else {
            // The stored message count drives both badges; zero hides them, and any positive
            // number is shown on both.
            int count = MessageRepository.INSTANCE.getMessageCount();

            if (count == 0) {
                Log.d(TAG, "count = 0");
                mBadgeView.setVisibility(View.GONE);
                setShortcutBadge(0);
            } else {
                Log.d(TAG, "count = 数");
                mBadgeView.d(count);
                mBadgeView.setVisibility(View.VISIBLE);
                setShortcutBadge(count);
            }
        }
    }

    /**
     * Registered in onResume only while message conditions are unchecked. Selecting a message
     * refreshes the badge; reads and deletes need no action here.
     */
    private OnMessageListener mMessageListener = new OnMessageListener() {
        @Override
        public void onMessageSelected() {
            refreshMessageBadge();
        }

        @Override
        public void onMessageRead() {

        }

        @Override
        public void onMessageDelete() {

        }
    };

    /**
     * Clicks use a shorter 300 ms guard than the 500 ms guard at creation and resume.
     */
    private boolean tryStartTapGuard() {
        return startTapGuard(300);
    }

    /**
     * Only ImageView targets change. Other actions, or a null event, leave the icon as it is.
     */
    private void updateTabIcon(View view, int pressedResId, int normalResId, @Nullable MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(pressedResId);
            }
        } else if (event != null && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(normalResId);
            }
        }
    }

    /**
     * On ACTION_DOWN the text turns orange, and on ACTION_UP or ACTION_CANCEL it goes back to the
     * body color. A null event does nothing.
     */
    private void updateTabTextColor(View view, @Nullable MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (view instanceof CustomTextView) {
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.dornevan_orange));
            }
        } else if (event != null && (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
            if (view instanceof TextView) {
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.font_color_body1));
            }
        }
    }

    // Shows the billed total or masks it, depending on the saved switch state.
    private void updateTotalMoneyView() {
        // The preference is read on every call, so a toggle takes effect at once; the switch is
        // set to match, keeping it in line with the stored value.
        if (isTotalMoneyEnabled(mActivity)) {
            ((TextView) mView.findViewById(R.id.top_total_money_val)).setText(mTotalMoneyVal);
            ((Switch) mView.findViewById(R.id.top_total_money_enable_switch)).setChecked(true);
        } else {
            ((TextView) mView.findViewById(R.id.top_total_money_val)).setText("***,***");
            ((Switch) mView.findViewById(R.id.top_total_money_enable_switch)).setChecked(false);
        }
    }
}
