/*
 * An error screen for CF API errors. It hides the error number area, and when the contract flag
 * argument is true it also shows a second button and message. Both buttons first call
 * onBackPressed, which trims the back stack with the base popToLevel, and then report an event.
 * The main button reports API_CF_NONE, whose perform does nothing, so the pop is its whole effect.
 * The contract button reports E_DORNEVAN_6CONTRACT, which opens a web page on top. The class keeps
 * its own view and listener fields because those in the base class are private.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.dornevan.point.appopgw.R;

/**
 * API系CFエラーFragment
 */
public class OkrApiCfGotoHomeErrorFragment extends OkrApiBaseErrorFragment {
    public static final String TAG = OkrApiGotoHomeErrorFragment.class.getSimpleName();

    private View mView = null;
    private ErrorFragmentListener mFragmentListener = null;

    /**
     * Read from the arguments in onCreateView and checked in onActivityCreated, so the contract
     * views follow the current arguments.
     */
    private Boolean mIsContractError = false;
    public static final String KEY_ARGUMENTS_ERROR_6CONTRACT = "key.arguments.error.6contract";

    /**
     * 戻る処理を行い、契約確認画面への遷移イベントを返す
     */
    private ErrorEvent getContractErrorEvent() {

        // The pop is queued before the event is returned, so the web view the listener opens is
        // pushed onto the already trimmed stack.
        onBackPressed();
        return ErrorEvent.E_DORNEVAN_6CONTRACT;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error_api_goto_home;
    }

    /**
     * 画面遷移の種類
     *
     * @return ErrorEvent コンテンツタイプ
     */
    @Override
    protected ErrorEvent getErrorEvent() {
        // The main button does its navigation here, before the listener receives an event that
        // does nothing.
        onBackPressed();
        return ErrorEvent.API_CF_NONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base view is kept here because the base class's own reference is private.
        mView = super.onCreateView(inflater, container, savedInstanceState);

        View error_body_area = mView.findViewById(R.id.error_body_area);
        error_body_area.setVisibility(View.GONE);

        // 引数あり且つTrue、表示判定
        if (getArguments() != null) {
            // getBoolean gives false when the key is missing, so the contract views stay hidden
            // unless the caller sets the flag.
            mIsContractError = getArguments().getBoolean(KEY_ARGUMENTS_ERROR_6CONTRACT);
        }

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final TextView errorbutton = (TextView)mView.findViewById( R.id.error_api_btn_6contract);
        // If the layout lacks either contract view, the method returns before any visibility is
        // set, so both keep their layout defaults.
        if ( null == errorbutton ) {
            return;
        }

        final TextView errorText = (TextView)mView.findViewById( R.id.error_message_value_6contract);
        if ( null == errorText ) {
            return;
        }

        // 条件判定
        if(mIsContractError) {
            errorbutton.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            // Enables both views after the same 450 ms delay that the base class uses for the main
            // button.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorbutton.setEnabled( true );
                    errorText.setEnabled( true );
                }
            }, 450);
            errorbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragmentListener.onErrorEvent(getContractErrorEvent());
                }
            });
        }else{
            // When the flag is false, both contract views are removed from the layout and no click
            // listener is set.
            errorbutton.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof ErrorFragmentListener)) {
            throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
        }

        // Kept here because the contract button's listener cannot reach the base class's private
        // listener field.
        mFragmentListener = (ErrorFragmentListener) activity;
    }

}
