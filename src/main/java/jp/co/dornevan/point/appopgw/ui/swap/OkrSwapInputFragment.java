/*
 * Lets the user enter how many smiles to swap and checks that amount against the current smile
 * balance from PointTransferRequestManager. The balance is shown on screen when the view is set
 * up. On a confirm tap the text field is parsed and checked. A valid amount is stored in
 * SwapEvent.CONFIRM and that event is sent to the host; otherwise ERROR is sent. Back taps send
 * BACK through the same OkrSwapInputFragmentListener.
 */
package jp.co.dornevan.point.appopgw.ui.swap;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.requests.PointTransferRequestManager;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;

public class OkrSwapInputFragment extends OkrBaseFragment {

    public static final String TAG = "OkrSwapInputFragment";

    private Activity mActivity = null;
    private OkrSwapInputFragmentListener mFragmentListener = null;

    private int containerWidth = 0;
    private View mView = null;

    //入力値（0の時は有効値が入っていない）
    private int inputSmile=0;

    public OkrSwapInputFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity ) {
        super.onAttach(activity);
        if(activity instanceof OkrSwapInputFragmentListener) {
            mFragmentListener = (OkrSwapInputFragmentListener) activity;
        }else {
            throw  new UnsupportedOperationException( TAG + ":Listener is not Implementation.");
        }
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        mView = inflater.inflate(R.layout.fragment_swap_input, container, false);

        //アニメーション用にコンテナ幅を取得
        if( container !=null){
            containerWidth = container.getWidth();
        }

        return mView;

    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim ) {
        ObjectAnimator animator;

        if( transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN ){
            if( enter ){
                animator = ObjectAnimator.ofFloat( getView(), "x", containerWidth, 0);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator(2));
                return animator;
            }else{
                animator = ObjectAnimator.ofFloat( getView(), "x", 0, -containerWidth);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator(2));
                return animator;
            }
        }else if( transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE){
            if( enter ){
                animator = ObjectAnimator.ofFloat( getView(), "x", -containerWidth, 0);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator(2));
                return animator;
            }else{
                animator = ObjectAnimator.ofFloat( getView(), "x", 0, containerWidth);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator(2));
                return animator;
            }
        }else{
            return super.onCreateAnimator( transit, enter, nextAnim );
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        App.logScreenView(getString(R.string.ga_screen_swap_input));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);

        //戻るボタンタップ
        ((ImageView)mView.findViewById(R.id.toolbar_nav)).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v ) {
                mFragmentListener.handleInputEvent( SwapEvent.BACK);
            }
        });

        //確認ボタンタップ
        mView.findViewById(R.id.swap_input_confirm).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v ) {
                // The tap is logged before validation, so invalid attempts are counted too.
                App.logEvent(R.string.ga_event_dornevan_pt_migration, R.string.ga_event_action_tap, R.string.ga_event_label_confirm);
                //smileポイント内容チェック
                if( isInputValid(PointTransferRequestManager.INSTANCE.getSmilePoint()) ){
                    // The amount must be stored before dispatch because CONFIRM reads inputNum
                    // when it builds the confirm screen.
                    SwapEvent.CONFIRM.setInputNum(inputSmile);
                    mFragmentListener.handleInputEvent( SwapEvent.CONFIRM);
                }else{
                    mFragmentListener.handleInputEvent( SwapEvent.ERROR);
                }
            }
        });

        //画面表示
        showEnableSmile(PointTransferRequestManager.INSTANCE.getSmilePoint());

    }

    /**
     * Shows the balance as a grouped number, for example "1500" becomes "1,500"; a null balance
     * shows "0".
     */
    private void showEnableSmile(String smile) {
        TextView textView = null;
        if(smile != null) {
            String num = String.format("%1$,3d",Integer.parseInt(smile));
            textView = (TextView) mView.findViewById(R.id.swap_input_enable_smile);
            textView.setText(num);
        }else {
            textView = (TextView)mView.findViewById(R.id.swap_input_enable_smile);
            textView.setText("0");
        }
    }

    //-----------------------------------------------------------------------
    // Smile値チェック
    //-----------------------------------------------------------------------
    private boolean isInputValid( String availableSmileString) {
        boolean rtn = false;
        int availableSmile = 0;
        try {
            if(availableSmileString!=null){
                // A null balance leaves availableSmile at 0, so every positive input then fails
                // the range check.
                availableSmile = Integer.parseInt( availableSmileString );
            }

            //入力値取得
            EditText editText = (EditText) mView.findViewById(R.id.swap_input_edit);
            //editText not null
            if( editText!= null && editText.getText()!= null ){
                //入力値が存在する場合
                if(editText.getText().length()>0){
                    //入力値0の場合falseを返す
                    if(Integer.parseInt(editText.getText().toString())>0){
                        inputSmile = Integer.parseInt(editText.getText().toString());
                        //入力値が範囲内に収まっているかを確認
                        if(inputSmile <= availableSmile){
                            rtn = true;
                        }
                    }
                }
            }
        }catch (NumberFormatException e){
            return rtn;
        }

        return rtn;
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //----------------------------------------------------------------------
    // Inner Class
    //----------------------------------------------------------------------
    public interface OkrSwapInputFragmentListener{
        void handleInputEvent(SwapEvent swapEvent);
    }
}
