/*
 * A four-digit passcode keypad screen whose behaviour is chosen by a launch-mode string in its
 * arguments. Digit taps pass from onClick to inputDigit, which lights one indicator per digit and
 * builds mPasscode. On the fourth digit the mode selects one of three paths: checking the code
 * through PasscodeManager, a two-entry registration, or a two-entry change. Every outcome reaches
 * the host activity as a PasscodeEvent, and back presses are mapped to events by mode as well.
 * onCreateView must inflate mView and bind the indicators before onActivityCreated wires the keys,
 * and touch handling only recolours keys.
 */
package jp.co.dornevan.point.appopgw.ui.passcode;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.passcode.PasscodeManager;
import jp.co.dornevan.point.appopgw.models.listeners.OnAuthErrorListener;
import jp.co.dornevan.point.appopgw.models.listeners.OnBackButtonListener;
import jp.co.dornevan.point.appopgw.ui.base.OkrApiBaseFragment;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrLimitOverDialog;

/**
 * One instance serves as click listener, touch listener and back handler for its own keys, so each
 * callback switches on the view id. The host activity must implement PassCodeFragmentListener.
 */
public class OkrPassCodeFragment extends OkrBaseFragment implements View.OnClickListener, View.OnTouchListener, OnBackButtonListener {

    /**
     * Used as the prefix of the error message thrown from onAttach.
     */
    public static final String TAG = "OkrPassCodeFragment";
    /**
     * 起動モードの値
     * ログイン
     */
    public static final String VAL_ARGUMENTS_LAUNCH_LOGIN = "val.launch.login";

    /**
     * 起動モードの値
     * チュートリアル
     */
    public static final String VAL_ARGUMENTS_LAUNCH_TUTORIAL = "val.launch.tutorial";

    /**
     * 起動モードの値
     * パスコード変更
     */
    public static final String VAL_ARGUMENTS_LAUNCH_CHANGE = "val.launch.change";

    /**
     * 起動モードの値
     * 再開
     */
    public static final String VAL_ARGUMENTS_LAUNCH_RESTART = "val.launch.restart";

    /**
     * 起動モードの値
     * 設定
     */
    public static final String VAL_ARGUMENTS_LAUNCH_SETTING = "val.launch.setting";

    /**
     * 認証前の<code>Fragment</code>のタグ
     */
    public static final String KEY_ARGUMENTS_API_FRAGMENT_TAG = "val.launch.tag";

    /**
     * 起動モード取得用<code>KEY</code>
     */
    public static final String KEY_ARGUMENTS_LAUNCH_MODE = "key.launch.mode";

    /**
     * The host activity, set in onAttach. It is used for toasts, for saving and checking the
     * passcode, and for the cancel button's back action.
     */
    private Activity mActivity = null;

    /**
     * The host activity cast to the listener type, set in onAttach. Every result of this screen is
     * sent through it.
     */
    private PassCodeFragmentListener mFragmentListener = null;

    /**
     * Root view inflated in onCreateView from the layout chosen by launch mode. Later steps look
     * up title, label and key views through it.
     */
    private View mView = null;

    /**
     * Digits entered so far, kept as a string so leading zeros survive, or null when nothing is
     * entered. For example, pressing 0, 7, 3 gives "073".
     */
    private String mPasscode = null;

    /**
     * The four indicators, switched between the enable and disable drawables as digits are added
     * or removed.
     */
    private ImageView inputArea1 = null;
    private ImageView inputArea2 = null;
    private ImageView inputArea3 = null;
    private ImageView inputArea4 = null;

    /**
     * Count of digits entered, from 0 to 4, which is also the index of the next indicator to
     * light. At 4 the entry is full and further digits are ignored until it is reset.
     */
    private int nowPosition = 0;

    /**
     * Horizontal slide distance for the transition animations, taken from the container width at
     * inflate time. It stays 0 when there is no container.
     */
    private int containerWidth = 0;

    /**
     * Set to true only when the screen is inflated in login mode.
     */
    private boolean isAutoLogin = false;

    /**
     * Step of the two-entry flow in setting and change modes: 0 waits for the first entry, 1 waits
     * for the confirming entry.
     */
    private int checkCount = 0;

    /**
     * The first entry of the two-entry flow, kept so the confirming entry can be compared against
     * it.
     */
    private String checkPasscode = null;

    /**
     * イベント通知用リスナー
     */
    public interface PassCodeFragmentListener {
        /**
         * The only channel through which this screen reports results, such as a completed login,
         * registration, change, cancel or limit over.
         */
        void onPasscodeEvent(PasscodeEvent event);
    }

    /**
     * Appends one digit and lights the matching indicator. When the fourth digit arrives, it
     * dispatches on launch mode. For example, with nowPosition 3 and mPasscode "123", pressing 4
     * gives "1234", sets nowPosition to 4 and triggers the mode handler.
     */
    private void inputDigit(int num) {

        switch (nowPosition) {

            case 0:
                inputArea1.setImageResource(R.drawable.indicator_enable);
                // The first digit starts a new string, replacing any earlier value. The
                // concatenation with "" turns the int into text.
                mPasscode = "" + num;
                nowPosition++;
                break;

            case 1:
                inputArea2.setImageResource(R.drawable.indicator_enable);
                mPasscode = mPasscode + "" + num;
                nowPosition++;
                break;

            case 2:
                inputArea3.setImageResource(R.drawable.indicator_enable);
                mPasscode = mPasscode + "" + num;
                nowPosition++;
                break;

            case 3:
                inputArea4.setImageResource(R.drawable.indicator_enable);
                mPasscode = mPasscode + "" + num;
                // Reaching 4 sends later taps to the default branch, so a fifth digit cannot be
                // added while a handler or callback is pending.
                nowPosition++;

                // If there are no arguments or no mode, nothing is dispatched and the four digits
                // simply stay entered.
                if (getArguments() != null && getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE) != null) {

                    if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_LOGIN)
                        || getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_RESTART)
                        || getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_TUTORIAL)) {

                        // Login, restart and tutorial modes all check the code against the stored
                        // one. Their outcomes differ only in the callbacks of verifyPasscode.
                        verifyPasscode();

                    } else if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_SETTING)) {

                        handleRegistration();

                    } else if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_CHANGE)) {

                        handleChange();
                    }
                }

                break;

            // Reached when nowPosition is 4. The tap is ignored.
            default:
                break;
        }
    }

    /**
     * Turns a text key orange on ACTION_DOWN and back to the body colour on ACTION_UP. Other
     * actions, such as move or cancel, leave the colour as it is. Views that are not TextView are
     * ignored.
     */
    private void updateTextButtonHighlight(View view, MotionEvent event) {

        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {

            if (!(view instanceof TextView)) {
                return;
            }

            ((TextView) view).setTextColor(getResources().getColor(R.color.dornevan_orange));
        } else if (event != null && event.getAction() == MotionEvent.ACTION_UP) {

            if (!(view instanceof TextView)) {
                return;
            }

            ((TextView) view).setTextColor(getResources().getColor(R.color.font_color_body1));
        }
    }

    /**
     * Removes the last digit and dims its indicator. For example, at position 4 with "1234", it
     * leaves "123" at position 3. Removing the only digit sets mPasscode to null rather than "",
     * so the handlers' null checks see no input.
     */
    private void deleteDigit() {

        switch (nowPosition) {

            case 1:
                inputArea1.setImageResource(R.drawable.indicator_disable);
                mPasscode = null;
                nowPosition--;
                break;

            case 2:
                inputArea2.setImageResource(R.drawable.indicator_disable);
                mPasscode = mPasscode.substring(0, 1);
                nowPosition--;
                break;

            case 3:
                inputArea3.setImageResource(R.drawable.indicator_disable);
                mPasscode = mPasscode.substring(0, 2);
                nowPosition--;
                break;

            case 4:
                inputArea4.setImageResource(R.drawable.indicator_disable);
                mPasscode = mPasscode.substring(0, 3);
                nowPosition--;
                break;

            // At position 0 there is nothing to delete, so nothing changes.
            default:
                break;
        }
    }

    /**
     * Swaps the backspace icon to orange while pressed and back to grey on release. Views that are
     * not ImageView are ignored.
     */
    private void updateBackspaceIcon(View view, MotionEvent event) {

        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {

            if (!(view instanceof ImageView)) {
                return;
            }

            ((ImageView) view).setImageResource(R.drawable.ic_backspace_orange_36dp);
        } else if (event != null && event.getAction() == MotionEvent.ACTION_UP) {

            if (!(view instanceof ImageView)) {
                return;
            }

            ((ImageView) view).setImageResource(R.drawable.ic_backspace_grey600_36dp);
        }
    }

    /**
     * Registration flow for setting mode. The first full entry is stored in checkPasscode, the
     * keypad is cleared and the title switches to its second form. The second entry is compared
     * with the first. On a match it is saved and REGIST is sent. On a mismatch only the entry is
     * cleared: checkCount stays 1, so the next entry is again compared with the same first code.
     */
    private void handleRegistration() {
        if (mPasscode != null) {

            if (checkCount == 0) {
                checkPasscode = mPasscode;
                mPasscode = null;
                nowPosition = 0;
                inputArea1.setImageResource(R.drawable.indicator_disable);
                inputArea2.setImageResource(R.drawable.indicator_disable);
                inputArea3.setImageResource(R.drawable.indicator_disable);
                inputArea4.setImageResource(R.drawable.indicator_disable);
                // Shows the confirm title in place of the first title. The regist layout must
                // contain both title ids.
                mView.findViewById(R.id.passcode_change_title_2).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.passcode_change_title_1).setVisibility(View.GONE);
                checkCount++;
            } else if (checkCount == 1) {
                if (checkPasscode.equals(mPasscode)) {
                    // Both strings are equal here, so saving mPasscode stores the confirmed code.
                    PasscodeManager.INSTANCE.savePasscode(mActivity, mPasscode);
                    Toast.makeText(mActivity, "パスコードの設定が完了しました。", Toast.LENGTH_SHORT).show();
                    mFragmentListener.onPasscodeEvent(PasscodeEvent.REGIST);
                } else {
                    mPasscode = null;
                    nowPosition = 0;
                    inputArea1.setImageResource(R.drawable.indicator_disable);
                    inputArea2.setImageResource(R.drawable.indicator_disable);
                    inputArea3.setImageResource(R.drawable.indicator_disable);
                    inputArea4.setImageResource(R.drawable.indicator_disable);
                    // Shows the mismatch label and hides its counterpart. This state stays until
                    // the screen reports its result.
                    mView.findViewById(R.id.passcode_miss_label).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.passcode_miss_label_dismiss).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Change flow. It follows the same two steps as registration, but a mismatch restarts the
     * whole flow. For example, entering 1111 and then 2222 resets checkCount to 0, clears
     * checkPasscode and restores the first title, so the new code must be entered twice again.
     */
    private void handleChange() {

        if (mPasscode != null) {

            if (checkCount == 0) {
                checkPasscode = mPasscode;
                mPasscode = null;
                nowPosition = 0;
                inputArea1.setImageResource(R.drawable.indicator_disable);
                inputArea2.setImageResource(R.drawable.indicator_disable);
                inputArea3.setImageResource(R.drawable.indicator_disable);
                inputArea4.setImageResource(R.drawable.indicator_disable);
                mView.findViewById(R.id.passcode_change_title_2).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.passcode_change_title_1).setVisibility(View.GONE);
                checkCount++;
            } else if (checkCount == 1) {
                if (checkPasscode.equals(mPasscode)) {
                    // checkPasscode equals mPasscode at this point, so either value gives the
                    // confirmed code.
                    PasscodeManager.INSTANCE.savePasscode(mActivity, checkPasscode);
                    Toast.makeText(mActivity, "パスコードを変更しました。", Toast.LENGTH_SHORT).show();
                    mFragmentListener.onPasscodeEvent(PasscodeEvent.CHANGE);
                } else {
                    checkPasscode = null;
                    mPasscode = null;
                    nowPosition = 0;
                    // Resetting the step makes the next entry count as a new first entry rather
                    // than as a confirmation.
                    checkCount = 0;
                    inputArea1.setImageResource(R.drawable.indicator_disable);
                    inputArea2.setImageResource(R.drawable.indicator_disable);
                    inputArea3.setImageResource(R.drawable.indicator_disable);
                    inputArea4.setImageResource(R.drawable.indicator_disable);
                    mView.findViewById(R.id.passcode_miss_label).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.passcode_miss_label_dismiss).setVisibility(View.GONE);
                    // Restores the first title because the flow is back at step 0.
                    mView.findViewById(R.id.passcode_change_title_1).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.passcode_change_title_2).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hands the entered code to PasscodeManager with a callback that has three outcomes: error,
     * success and limit over. Each outcome either reports an event or resets the keypad for
     * another try.
     */
    private void verifyPasscode() {

        if (mPasscode != null) {

            PasscodeManager.INSTANCE.verifyPasscode(mActivity, mPasscode, new OnAuthErrorListener() {
                @Override
                public void onAuthError(boolean notSaved) {

                    // When the error flag is true, the screen forces a logout instead of allowing
                    // a retry. Otherwise it shows a toast and clears the entry and indicators so
                    // the user can type again.
                    if (notSaved) {
                        mFragmentListener.onPasscodeEvent(PasscodeEvent.FORCE_LOGOUT);
                    } else {
                        Toast.makeText(mActivity, "パスコードが間違っています。", Toast.LENGTH_SHORT).show();
                        mPasscode = null;
                        nowPosition = 0;
                        inputArea1.setImageResource(R.drawable.indicator_disable);
                        inputArea2.setImageResource(R.drawable.indicator_disable);
                        inputArea3.setImageResource(R.drawable.indicator_disable);
                        inputArea4.setImageResource(R.drawable.indicator_disable);
                    }
                }

                @Override
                public void onAuthSuccess() {
                    // Login mode reports LOGIN. Restart and tutorial modes report SUCCESS and then
                    // ask the screen named by the tag argument to reload its data. Any other mode
                    // reports LIMIT_OVER.
                    if (getArguments() != null && getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE) != null) {
                        if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_LOGIN)) {
                            mFragmentListener.onPasscodeEvent(PasscodeEvent.LOGIN);
                        } else if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_RESTART)
                                || getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_TUTORIAL)) {

                            // SUCCESS is sent before the reload. The target fragment is looked up
                            // in the fragment manager at callback time.
                            mFragmentListener.onPasscodeEvent(PasscodeEvent.SUCCESS);

                            String apiFragmentTag = getArguments().getString(KEY_ARGUMENTS_API_FRAGMENT_TAG);

                            if (apiFragmentTag != null) {
                                Fragment fragment = getFragmentManager().findFragmentByTag(apiFragmentTag);

                                // instanceof is false for a null result, so a tag that matches no
                                // fragment, or matches a fragment of another type, leads to no
                                // reload.
                                if (fragment instanceof OkrApiBaseFragment) {
                                    ((OkrApiBaseFragment)fragment).reloadData();
                                }
                            }
                        } else {
                            mFragmentListener.onPasscodeEvent(PasscodeEvent.LIMIT_OVER);
                        }
                    }
                }

                @Override
                public void onLimitOver() {
                    // Tutorial mode reports TUTORIAL_LIMIT_OVER without showing a dialog. All
                    // other modes show the limit-over dialog first and then report LIMIT_OVER.
                    if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_TUTORIAL)) {
                        mFragmentListener.onPasscodeEvent(PasscodeEvent.TUTORIAL_LIMIT_OVER);
                    } else {
                        OkrLimitOverDialog limitOverDialog = new OkrLimitOverDialog();
                        limitOverDialog.show(getFragmentManager(), OkrLimitOverDialog.TAG);

                        mFragmentListener.onPasscodeEvent(PasscodeEvent.LIMIT_OVER);
                    }
                }
            });
        }
    }

    /**
     * Maps the back action to an event by mode: login gives LIMIT_OVER, setting and change give
     * CANCEL, restart gives QUIT, and tutorial gives TUTORIAL_QUIT. With no mode, nothing is sent.
     */
    @Override
    public void onBackPressed() {
        if (getArguments() != null && getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE) != null) {
            if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_LOGIN)) {
                mFragmentListener.onPasscodeEvent(PasscodeEvent.LIMIT_OVER);
            } else if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_SETTING)
                    || getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_CHANGE)) {
                mFragmentListener.onPasscodeEvent(PasscodeEvent.CANCEL);
            } else if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_RESTART)) {
                mFragmentListener.onPasscodeEvent(PasscodeEvent.QUIT);
            } else if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_TUTORIAL)) {
                mFragmentListener.onPasscodeEvent(PasscodeEvent.TUTORIAL_QUIT);
            }
        }
    }

    /**
     * Wires every key to this fragment. It relies on mView having been inflated in onCreateView,
     * which runs earlier in the lifecycle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The container's id falls to the default branch of onTouch, which returns true, so
        // touches on the background are consumed.
        mView.findViewById(R.id.passcode_container).setOnTouchListener(this);
        mView.findViewById(R.id.input_btn0).setOnClickListener(this);
        mView.findViewById(R.id.input_btn1).setOnClickListener(this);
        mView.findViewById(R.id.input_btn2).setOnClickListener(this);
        mView.findViewById(R.id.input_btn3).setOnClickListener(this);
        mView.findViewById(R.id.input_btn4).setOnClickListener(this);
        mView.findViewById(R.id.input_btn5).setOnClickListener(this);
        mView.findViewById(R.id.input_btn6).setOnClickListener(this);
        mView.findViewById(R.id.input_btn7).setOnClickListener(this);
        mView.findViewById(R.id.input_btn8).setOnClickListener(this);
        mView.findViewById(R.id.input_btn9).setOnClickListener(this);
        mView.findViewById(R.id.input_btn_backspace).setOnClickListener(this);

        // For key ids onTouch returns false, so the touch is not consumed and the click still
        // reaches onClick.
        mView.findViewById(R.id.input_btn0).setOnTouchListener(this);
        mView.findViewById(R.id.input_btn1).setOnTouchListener(this);
        mView.findViewById(R.id.input_btn2).setOnTouchListener(this);
        mView.findViewById(R.id.input_btn3).setOnTouchListener(this);
        mView.findViewById(R.id.input_btn4).setOnTouchListener(this);
        mView.findViewById(R.id.input_btn5).setOnTouchListener(this);
        mView.findViewById(R.id.input_btn6).setOnTouchListener(this);
        mView.findViewById(R.id.input_btn7).setOnTouchListener(this);
        mView.findViewById(R.id.input_btn8).setOnTouchListener(this);
        mView.findViewById(R.id.input_btn9).setOnTouchListener(this);
        mView.findViewById(R.id.input_btn_backspace).setOnTouchListener(this);
    }

    /**
     * Fails fast with an exception when the host does not implement the listener. Every later
     * event relies on mFragmentListener being set here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof PassCodeFragmentListener)) {
            throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
        }

        mFragmentListener = (PassCodeFragmentListener) activity;
        mActivity = activity;
    }

    /**
     * Maps key ids to digits 0 to 9, backspace to deleteDigit, and cancel to the activity's own
     * back handling. Unknown ids and a null view do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {

            case R.id.input_btn0:
                inputDigit(0);
                break;

            case R.id.input_btn1:
                inputDigit(1);
                break;

            case R.id.input_btn2:
                inputDigit(2);
                break;

            case R.id.input_btn3:
                inputDigit(3);
                break;

            case R.id.input_btn4:
                inputDigit(4);
                break;

            case R.id.input_btn5:
                inputDigit(5);
                break;

            case R.id.input_btn6:
                inputDigit(6);
                break;

            case R.id.input_btn7:
                inputDigit(7);
                break;

            case R.id.input_btn8:
                inputDigit(8);
                break;

            case R.id.input_btn9:
                inputDigit(9);
                break;

            case R.id.input_btn_backspace:
                deleteDigit();
                break;

            case R.id.passcode_cancel:
                mActivity.onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Only defers to the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Slides the view horizontally by containerWidth over 500 ms, with a decelerate factor of 2.
     * On open it enters from the right and the old view leaves to the left; on close the
     * directions are reversed. For example, with width 1080 an entering view on open moves x from
     * 1080 to 0. Other transit types use the superclass result.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        Animator anim = null;
        ObjectAnimator objAnim = null;
        DecelerateInterpolator interpolator = null;

        // Both branches of this transit and of the close transit always assign objAnim, so the
        // later null check always passes for them.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {

            if (enter) {
                // アニメーション開始
                objAnim = ObjectAnimator.ofFloat(getView(), "x", containerWidth, 0f);
                objAnim.setDuration(500);
                interpolator = new DecelerateInterpolator(2.0f);

            } else {
                objAnim = ObjectAnimator.ofFloat(getView(), "x", 0f, -containerWidth);
                objAnim.setDuration(500);
                interpolator = new DecelerateInterpolator(2.0f);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {

            if (enter) {

                objAnim = ObjectAnimator.ofFloat(getView(), "x", -containerWidth, 0f);
                objAnim.setDuration(500);
                interpolator = new DecelerateInterpolator(2.0f);

            } else {
                objAnim = ObjectAnimator.ofFloat(getView(), "x", 0f, containerWidth);
                objAnim.setDuration(500);
                interpolator = new DecelerateInterpolator(2.0f);

            }

        } else {
            // Transits other than open and close leave the animation to the superclass.
            return super.onCreateAnimator(transit, enter, nextAnim);
        }

        if (objAnim != null) {
            objAnim.setInterpolator(interpolator);
            anim = objAnim;
        }

        return anim;
    }

    /**
     * Picks the layout by mode: change and setting use their own layouts with a cancel button,
     * while login, restart, tutorial and other modes share the plain passcode layout. All of the
     * layouts must contain the four indicator ids looked up below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        if (container != null) {
            // Captured here so that onCreateAnimator has a slide distance.
            containerWidth = container.getWidth();
        }

        if (getArguments() != null && getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE) != null) {

            if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_CHANGE)) {
                mView = inflater.inflate(R.layout.fragment_passcode_change, container, false);

                // The cancel button is wired only in change and setting modes, since only their
                // layouts are inflated with it here.
                mView.findViewById(R.id.passcode_cancel).setOnClickListener(this);
                mView.findViewById(R.id.passcode_cancel).setOnTouchListener(this);

            } else if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_SETTING)) {

                mView = inflater.inflate(R.layout.fragment_passcode_regist, container, false);

                mView.findViewById(R.id.passcode_cancel).setOnClickListener(this);
                mView.findViewById(R.id.passcode_cancel).setOnTouchListener(this);

            } else if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_LOGIN)) {

                mView = inflater.inflate(R.layout.fragment_passcode, container, false);
                // Login is the only mode that sets this flag.
                isAutoLogin = true;
            } else {
                mView = inflater.inflate(R.layout.fragment_passcode, container, false);
            }
        }

        // The indicator ids are shared by every layout, so one lookup serves all modes.
        inputArea1 = (ImageView) mView.findViewById(R.id.auth_input_area1);
        inputArea2 = (ImageView) mView.findViewById(R.id.auth_input_area2);
        inputArea3 = (ImageView) mView.findViewById(R.id.auth_input_area3);
        inputArea4 = (ImageView) mView.findViewById(R.id.auth_input_area4);

        return mView;
    }

    /**
     * Lifecycle overrides from here on, apart from onStart, only call the superclass.
     */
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
        super.onResume();
    }

    /**
     * Logs a screen view for change and login modes only. Setting, restart and tutorial modes log
     * nothing.
     */
    @Override
    public void onStart() {
        super.onStart();


        if (getArguments() != null && getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE) != null) {

            if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_CHANGE)) {
                App.logScreenView(getString(R.string.ga_screen_change_pass));
            } else if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_SETTING)) {
            } else if (getArguments().getString(KEY_ARGUMENTS_LAUNCH_MODE).equals(VAL_ARGUMENTS_LAUNCH_LOGIN)) {
                App.logScreenView(getString(R.string.ga_screen_pass_code));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns false for handled keys so the click can still fire after the highlight changes. It
     * returns true for a null view and for unknown ids, such as the container, which consumes
     * those touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == null) {
            return true;
        }

        switch (v.getId()) {

            case R.id.input_btn0:
                updateTextButtonHighlight(v, event);
                break;

            case R.id.input_btn1:
                updateTextButtonHighlight(v, event);
                break;

            case R.id.input_btn2:
                updateTextButtonHighlight(v, event);
                break;

            case R.id.input_btn3:
                updateTextButtonHighlight(v, event);
                break;

            case R.id.input_btn4:
                updateTextButtonHighlight(v, event);
                break;

            case R.id.input_btn5:
                updateTextButtonHighlight(v, event);
                break;

            case R.id.input_btn6:
                updateTextButtonHighlight(v, event);
                break;

            case R.id.input_btn7:
                updateTextButtonHighlight(v, event);
                break;

            case R.id.input_btn8:
                updateTextButtonHighlight(v, event);
                break;

            case R.id.input_btn9:
                updateTextButtonHighlight(v, event);
                break;

            // The cancel button is text, so it gets the same highlight as the digit keys.
            case R.id.passcode_cancel:
                updateTextButtonHighlight(v, event);
                break;

            // Backspace is an image, so it swaps icons instead of changing text colour.
            case R.id.input_btn_backspace:
                updateBackspaceIcon(v, event);
                break;

            default:
                return true;
        }

        return false;
    }

    /**
     * Only calls the superclass. Key wiring happens later, in onActivityCreated.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
