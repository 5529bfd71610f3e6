/*
 * Base for full-screen API error screens. A subclass supplies the layout and the ErrorEvent its
 * main button reports, and this class fills in the message, an error number and an optional
 * toolbar. onCreateView resets the four argument-backed fields, reloads them from the arguments
 * and then calls bindViews, so binding always uses the current arguments. onActivityCreated wires
 * the main button to pass getErrorEvent() to the host activity, which onAttach requires to
 * implement ErrorFragmentListener. Both the toolbar back button and onBackPressed go through
 * popToLevel, which trims the fragment back stack according to the pop level.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.listeners.OnBackButtonListener;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;

/**
 * API共通エラーFragment
 */
public abstract class OkrApiBaseErrorFragment extends OkrBaseFragment implements OnBackButtonListener{

    public static final String TAG = "OkrApiBaseErrorFragment";

    /**
     * Argument keys read in onCreateView. The title and pop level together decide whether the
     * toolbar is shown and what its back button does.
     */
    public static final String KEY_ARGUMENTS_TITLE_STR = "key.arguments.error.title";
    public static final String KEY_ARGUMENTS_POP_LEVEL = "key.arguments.error.pop_level";
    public static final String KEY_ARGUMENTS_ERROR_CODE = "key.arguments.error.code";
    public static final String KEY_ARGUMENTS_ERROR_MESSAGE = "key.arguments.error.message";

    /**
     * These are reset and reloaded on every onCreateView, so values assigned before the view is
     * created are overwritten.
     */
    public String mTitleStr = "";
    public int mPopLevel = -1;
    public String mErrorCode = "";
    public String mErrorMessage = "";


    private Activity mActivity = null;
    /**
     * The inflated root, used by bindViews and onActivityCreated. It is private, so subclasses
     * keep their own copy of the view returned from onCreateView.
     */
    private View mView = null;

    private ErrorFragmentListener mFragmentListener = null;

    /**
     * コンストラクタ
     */
    public OkrApiBaseErrorFragment(){}

    /**
     * Viewのバインド
     */
    private void bindViews(){

        //エラー文章
        TextView error_message = (TextView)mView.findViewById(R.id.error_message_value);
        // The message is replaced only when one was passed, so otherwise the text from the layout
        // stays.
        if ( null != error_message ){
            if ( !TextUtils.isEmpty(mErrorMessage) ) {
                error_message.setText( mErrorMessage );
            }
        }

        //エラー番号
        View error_body_area = mView.findViewById(R.id.error_body_area);
        TextView error_body_value = (TextView)mView.findViewById(R.id.error_body_value);
        if ( null != error_body_value ){
            String error_body = "";
            // Maps an API error code to an HTTP-style number for display. For example,
            // "invalid_token" shows "401", and "invalid_schema" shows "400". Any unmapped code
            // shows an empty number.
            switch( mErrorCode ) {
                case "invalid_request":
                case "invalid_result":
                case "invalid_schema":
                    error_body = "400";
                break;
                case "invalid_token":
                    error_body = "401";
                break;
                case "insufficient_scope":
                    error_body = "403";
                break;
                case "server_error":
                    error_body = "500";
                break;
                case "temporarily_unavailable":
                    error_body = "503";
                break;
                default:
                    error_body = "";
                break;
            }
            error_body_value.setText( error_body );
        }

        //ツールバー
        View toolbar = mView.findViewById(R.id.toolbar);
        // Without a toolbar in the layout, the title and back wiring below are skipped.
        if ( null == toolbar  ) {
            return;
        }
        else if ( TextUtils.isEmpty( mTitleStr ) || ( 0 > mPopLevel )  ) {
            toolbar.setVisibility(View.GONE);
            return;
        }
        toolbar.setVisibility(View.VISIBLE);

        //タイトル
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(mTitleStr);

        //ローディング
        View alert = toolbar.findViewById(R.id.toolbar_progress);
        // Only the title and the back button stay visible on error screens; the progress and
        // reload views are hidden.
        alert.setVisibility(View.GONE);

        //再読み込み
        View loading = toolbar.findViewById(R.id.toolbar_reload);
        loading.setVisibility(View.GONE);

        //戻る
        View back = toolbar.findViewById(R.id.toolbar_nav);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popToLevel();
            }
        });
    }

    /**
     * 指定のレベルまでPOP
     */
    private void popToLevel(){

        // Only levels 1 and 2 change the stack; 0, negative values and values above 2 leave it as
        // it is.
        if ( 0 >= mPopLevel ) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        // Chooses the entry two below the top. With 5 entries, count goes 4 then 2. With 1 or 2
        // entries it falls back to index 0.
        int count = fragmentManager.getBackStackEntryCount();
        count -= 1;
        if ( 2 <= count ) {
            count -= 2;
        }
        else {
            count = 0;
        }

        // Level 1 pops that entry too: 5 entries leave 2. Level 2 pops only above it: 5 entries
        // leave 3. With 2 entries, level 1 empties the stack.
        if ( 1 == mPopLevel ) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(count);
            fragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }else if ( 2 == mPopLevel ){
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(count);
            fragmentManager.popBackStack(backStackEntry.getId(), 0 );
        }
    }


    /**
     * Animation作成
     *
     * @param transit
     * @return Animation
     */
    protected ObjectAnimator createAnimator(int transit, boolean enter, int nextAnim) {
        // Open and close transitions both fade the view over 500 ms with a decelerating curve: in
        // when entering, out when leaving.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        {
            if (enter) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "alpha", 0.0f, 1.0f);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator(2.0f));
                return animator;
            }else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "alpha", 1.0f, 0.0f);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator(2.0f));
                return animator;
            }
        }else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        {
            if (enter) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "alpha", 0.0f, 1.0f);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator(2.0f));
                return animator;
            }else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "alpha", 1.0f, 0.0f);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator(2.0f));
                return animator;
            }
        }
        // Any other transit returns null, so onCreateAnimator uses the framework default.
        return null;
    }




    /** --------------------------------------------------------------------------------------------
     *  抽象メソッド
     */

    /**
     * メインレイアウトID
     *
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 画面遷移の種類
     *
     * @return ErrorEvent コンテンツタイプ
     */
    protected abstract ErrorEvent getErrorEvent();


    public boolean isDismissible() {
        return true;
    }





    /** --------------------------------------------------------------------------------------------
     *  LifeCycle
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Error screens can only be attached to an activity that can handle their ErrorEvent;
        // otherwise attach fails.
        if (!(activity instanceof ErrorFragmentListener)) {
            throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
        }

        mFragmentListener = (ErrorFragmentListener) activity;
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Subclasses can override createAnimator and return null to opt out of the fade.
        ObjectAnimator animator = createAnimator(transit, enter, nextAnim);
        if (animator != null)
        {
            return animator;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fields are reset before the arguments are read, so nothing carries over from an
        // earlier view. Bundle.getInt returns 0 for a missing key, so no pop level means the
        // toolbar is visible but its back button does nothing.
        mView = inflater.inflate(getLayoutId(), container, false);
        mTitleStr = "";
        mPopLevel = 0 ;
        mErrorCode = "";
        mErrorMessage = "";
        if ( null != getArguments() ) {
            String str = getArguments().getString( KEY_ARGUMENTS_TITLE_STR );
            if ( !TextUtils.isEmpty( str ) ) {
                mTitleStr = str;
            }
            mPopLevel = getArguments().getInt( KEY_ARGUMENTS_POP_LEVEL );
            str = getArguments().getString( KEY_ARGUMENTS_ERROR_CODE );
            if ( !TextUtils.isEmpty( str ) ) {
                mErrorCode = str;
            }
            str = getArguments().getString( KEY_ARGUMENTS_ERROR_MESSAGE );
            if ( !TextUtils.isEmpty( str ) ) {
                mErrorMessage = str;
            }
        }

        // Runs after the fields are loaded, because the bindings read all four of them.
        bindViews();

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ボタンビュー
        final TextView tView = (TextView) mView.findViewById(R.id.error_api_btn);
        if (null == tView) {
            return;
        }
        // The button ignores taps for the first 450 ms after the screen appears and is then
        // enabled from the main thread.
        tView.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tView.setEnabled(true);
            }
        }, 450);
        tView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getErrorEvent is called on each tap, so any side effect a subclass puts in it,
                // such as a pop, runs per tap before the listener is told.
                mFragmentListener.onErrorEvent(getErrorEvent());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every error screen logs the same screen name on each start, whatever its subclass.
        App.logScreenView(getString(R.string.ga_event_network_err_dlg));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /** --------------------------------------------------------------------------------------------
     *  Override メソッド
     *
     */

    //  戻るボタン押下
    @Override
    public void onBackPressed() {
       // The same trimming as the toolbar back button, driven by the pop level from the arguments.
       popToLevel();
    }



}
