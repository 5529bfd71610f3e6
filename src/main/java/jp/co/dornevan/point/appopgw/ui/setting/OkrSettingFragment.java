/*
 * Shows the settings screen and turns row taps and switch toggles into SettingEvent values handed
 * to the host activity, which must implement SettingFragmentListener. onAttach stores the
 * activity, onCreateView inflates the layout and records the container width, and
 * onActivityCreated wires the click and toggle listeners. onResume then syncs both switches and
 * the passcode change row with the state stored in LoginManager and PasscodeManager. mView is set
 * only in onCreateView, so setPasscodeSwitchChecked and the handlers need the view to exist first.
 * onCreateAnimator slides the screen horizontally by the recorded width.
 */
package jp.co.dornevan.point.appopgw.ui.setting;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.passcode.PasscodeManager;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;

/**
 * 設定画面表示用フラグメントです。
 */
public class OkrSettingFragment extends OkrBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Callback the host activity implements; navigation such as back, terms, tutorial and logout
     * is handed over as a SettingEvent, not performed by this fragment.
     */
    public interface SettingFragmentListener {
        void handleSettingEvent(SettingEvent settingEvent);
    }

    /**
     * Also prefixes the exception message thrown from onAttach.
     */
    public static final String TAG = "OkrSettingFragment";

    // 親Activity
    private Activity mActivity = null;

    // Viewクラス
    private View mView = null;

    // コンテナサイズ
    private int containerWidth = 0;

    // リスナー
    private SettingFragmentListener mFragmentListener = null;

    /**
     * コンストラクタです。
     */
    public OkrSettingFragment() {
        super();
    }

    /**
     * パスコードの有効/無効状態を表示するトグルを指定した状態に変更します。
     *
     * @param isChecked パスコードの有効/無効状態
     */
    public void setPasscodeSwitchChecked(boolean isChecked) {
        ((Switch) mView.findViewById(R.id.setting_passcode_switch)).setChecked(isChecked);
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar navigation button gets its own listener instead of the id switch in onClick;
        // it sends BACK, which SettingEvent turns into the activity's back press.
        mView.findViewById(R.id.toolbar_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentListener.handleSettingEvent(SettingEvent.BACK);
            }
        });

        // These five rows share this fragment's onClick, which picks the event by view id.
        mView.findViewById(R.id.setting_passcode_change).setOnClickListener(this);
        mView.findViewById(R.id.setting_terms).setOnClickListener(this);
        mView.findViewById(R.id.setting_app_info).setOnClickListener(this);
        mView.findViewById(R.id.setting_tutorial).setOnClickListener(this);
        mView.findViewById(R.id.setting_logout).setOnClickListener(this);
        ((Switch) mView.findViewById(R.id.setting_auto_login_switch)).setOnCheckedChangeListener(this);
        ((Switch) mView.findViewById(R.id.setting_passcode_switch)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time when the host cannot receive events, so later handlers call
        // mFragmentListener without a null check.
        if (!(activity instanceof SettingFragmentListener)) {
            throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
        }

        mFragmentListener = (SettingFragmentListener) activity;
        // Kept as the Context for the LoginManager, PasscodeManager and Toast calls in the
        // handlers.
        mActivity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton != null) {
            switch (compoundButton.getId()) {
                case R.id.setting_auto_login_switch:
                    if (!isChecked) {
                        // Each branch first compares against the stored setting. A toggle that
                        // already matches it, as when onResume calls setChecked to reflect stored
                        // state, writes nothing and shows no toast.
                        if (LoginManager.INSTANCE.isAutoLoginEnabled(mActivity)) {
                            // ON→OFF
                            LoginManager.INSTANCE.disableAutoLoginSetting(mActivity);
                            Toast.makeText(mActivity, "自動ログインを解除しました。", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!LoginManager.INSTANCE.isAutoLoginEnabled(mActivity)) {
                            // OFF→ON
                            LoginManager.INSTANCE.enableAutoLoginSetting(mActivity);
                            Toast.makeText(mActivity, "自動ログインを有効にしました。", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.setting_passcode_switch:
                    // Unlike the auto-login branch, the analytics event is logged on every change
                    // of this switch, before the stored state is checked.
                    if (!isChecked) {
                        // スイッチON→OFF時
                        App.logEvent( getString(R.string.ga_event_pass_toggle), getString(R.string.ga_event_action_switch), getString(R.string.ga_event_label_lock_off));

                        // 暗証番号を無効化
                        if (PasscodeManager.INSTANCE.isPasscodeEnabled(mActivity)) {
                            // Turning the passcode off takes effect here at once. Turning it on is
                            // delegated as PASSCODE_REGIST so that a passcode can be entered.
                            PasscodeManager.INSTANCE.disablePasscode(mActivity);
                            Toast.makeText(mActivity, "パスコードロックを解除しました。", Toast.LENGTH_SHORT).show();
                        }

                        // 暗証番号の変更ボタンの制御
                        mView.findViewById(R.id.setting_passcode_change).setVisibility(View.GONE);
                        // The change row and its disabled placeholder are always switched as a
                        // pair, so exactly one of them is visible.
                        mView.findViewById(R.id.setting_passcode_change_disable).setVisibility(View.VISIBLE);
                    } else {
                        // スイッチOFF→ON時
                        App.logEvent( getString(R.string.ga_event_pass_toggle), getString(R.string.ga_event_action_switch), getString(R.string.ga_event_label_lock_on));

                        // 暗証番号を有効化
                        if (!PasscodeManager.INSTANCE.isPasscodeEnabled(mActivity)) {
                            // Registration is requested only when no passcode is stored yet. The
                            // change row is shown below regardless, and onResume later reapplies
                            // the stored state.
                            mFragmentListener.handleSettingEvent(SettingEvent.PASSCODE_REGIST); // 暗証番号登録のイベントを呼ぶ
                        }

                        // 暗証番号の変更ボタンの制御
                        mView.findViewById(R.id.setting_passcode_change).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.setting_passcode_change_disable).setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.setting_passcode_change:
                    // Even if the row is tapped while the passcode is off, no change event is
                    // sent.
                    if (!PasscodeManager.INSTANCE.isPasscodeEnabled(mActivity)) {
                        return; // 暗証番号無効
                    }
                    mFragmentListener.handleSettingEvent(SettingEvent.PASSCODE_CHANGE);
                    break;
                case R.id.setting_terms:
                    mFragmentListener.handleSettingEvent(SettingEvent.TERMS);
                    break;
                case R.id.setting_app_info:
                    mFragmentListener.handleSettingEvent(SettingEvent.APP_INFO);
                    break;
                case R.id.setting_tutorial:
                    mFragmentListener.handleSettingEvent(SettingEvent.TUTORIAL);
                    break;
                case R.id.setting_logout:
                    mFragmentListener.handleSettingEvent(SettingEvent.LOGOUT);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Slides the view by containerWidth for open and close transits only. With a width of 1080, an
     * open transition moves the entering screen from x=1080 to 0 and the leaving one from 0 to
     * -1080. A close transition mirrors this: -1080 to 0 entering, 0 to 1080 leaving. Each run
     * lasts 500 ms and decelerates with factor 2.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        ObjectAnimator objAnimator;
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            // 遷移処理
            if (enter) {
                objAnimator = ObjectAnimator.ofFloat(getView(), "x", containerWidth, 0);
                objAnimator.setDuration(500L);
                objAnimator.setInterpolator(new DecelerateInterpolator(2));
            } else {
                objAnimator = ObjectAnimator.ofFloat(getView(), "x", 0, -containerWidth);
                objAnimator.setDuration(500L);
                objAnimator.setInterpolator(new DecelerateInterpolator(2));
            }
            return objAnimator;
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            // 戻る処理
            if (enter) {
                objAnimator = ObjectAnimator.ofFloat(getView(), "x", -containerWidth, 0);
                objAnimator.setDuration(500L);
                objAnimator.setInterpolator(new DecelerateInterpolator(2));
            } else {
                objAnimator = ObjectAnimator.ofFloat(getView(), "x", 0, containerWidth);
                objAnimator.setDuration(500L);
                objAnimator.setInterpolator(new DecelerateInterpolator(2));
            }
            return objAnimator;
        }

        // Any other transit value, including none, gets the superclass's default animator.
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {

        // If there is no container, or it has not been laid out yet so getWidth returns 0,
        // containerWidth stays 0. The slide animations then start and end at x=0 and nothing
        // visibly moves.
        if (container != null) {
            containerWidth = container.getWidth();
        }
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // passing the container still lets the root layout parameters be resolved.
        mView = inflater.inflate(R.layout.fragment_settings, container, false);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so the switches and the change row reflect the
        // stored settings rather than the last toggle.
        super.onResume();

        // パスコード
        if (PasscodeManager.INSTANCE.isPasscodeEnabled(mActivity)) {
            ((Switch) mView.findViewById(R.id.setting_passcode_switch)).setChecked(true);
            // The setChecked call above fires onCheckedChanged only when the value actually
            // changes, and its stored-state checks then skip the manager calls.
            mView.findViewById(R.id.setting_passcode_change).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.setting_passcode_change_disable).setVisibility(View.GONE);
        } else {
            ((Switch) mView.findViewById(R.id.setting_passcode_switch)).setChecked(false);
            mView.findViewById(R.id.setting_passcode_change).setVisibility(View.GONE);
            mView.findViewById(R.id.setting_passcode_change_disable).setVisibility(View.VISIBLE);
        }

        // 自動ログイン
        if (LoginManager.INSTANCE.isAutoLoginEnabled(mActivity)) {
            ((Switch) mView.findViewById(R.id.setting_auto_login_switch)).setChecked(true);
        } else {
            ((Switch) mView.findViewById(R.id.setting_auto_login_switch)).setChecked(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logged on every start, so each return to this screen is counted as a new screen view.
        App.logScreenView( getString(R.string.ga_screen_setting));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
