/*
 * Shows the confirmation step of a smile-to-point swap and starts the transfer request when the
 * user accepts. The amount to swap arrives as an int in the arguments bundle, which
 * SwapEvent.CONFIRM sets. The current smile balance comes from PointTransferRequestManager. The
 * screen shows the amount moved, the points gained, the balance now and the balance afterwards.
 * Back taps, and a transfer dialog cut off by a pause, go to the host activity as SwapEvent values
 * through OkrSwapConfirmFragmentListener.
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
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.requests.PointTransferRequestManager;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;

public class OkrSwapConfirmFragment extends OkrBaseFragment {

    public static final String TAG = "OkrSwapConfirmFragment";
    /**
     * Bundle key for the swap amount as an int; it is read both to fill the screen and to build
     * the transfer request.
     */
    public static final String KEY_ARGUMENT_INPUT = "key.arguments.input";

    private Activity mActivity = null;
    private OkrSwapConfirmFragmentListener mFragmentListener = null;
    /**
     * Slide distance in pixels for onCreateAnimator; it stays 0 when there is no container, so the
     * slides then cover no distance.
     */
    private int containerWidth = 0;
    private View mView = null;

    public OkrSwapConfirmFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity ) {
        super.onAttach(activity);
        if(activity instanceof OkrSwapConfirmFragmentListener) {
            mFragmentListener = (OkrSwapConfirmFragmentListener) activity;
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
        mView = inflater.inflate(R.layout.fragment_swap_confirm, container, false);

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
        // Logs the screen view on every start, so coming back from the background counts again.
        App.logScreenView(getString(R.string.ga_screen_swap_conf));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState ) {
        // Listeners are wired here, after onCreateView has set mView; the amounts are also drawn
        // here from the argument bundle.
        super.onActivityCreated(savedInstanceState);

        //戻るボタンタップ
        ((ImageView)mView.findViewById(R.id.toolbar_nav)).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v ) {
                mFragmentListener.handleConfirmEvent( SwapEvent.BACK);
            }
        });

        //交換ボタンタップ
        mView.findViewById(R.id.swap_confirm_regist).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v ) {
                // Sends the stored amount as a decimal string, for example 200 becomes "200",
                // together with the app's access token.
                PointTransferRequestManager.INSTANCE.startTransfer(mActivity, App.getInstance().accessToken, String.valueOf(getArguments().getInt(KEY_ARGUMENT_INPUT)));
            }
        } );

        //画面表示
        int inputInt = getInputArgument();
        showAmounts(inputInt);

    }

    /**
     * Returns 0 when there is no arguments bundle or the key is absent, so the screen then shows
     * zero amounts.
     */
    private int getInputArgument() {
        int inputInt = 0;
        if (getArguments() != null) {
            inputInt = getArguments().getInt(KEY_ARGUMENT_INPUT, 0);
        }
        return inputInt;
    }

    /**
     * Fills the four amount fields. Each one is skipped if the layout lacks it. Numbers use
     * "%1$,3d": grouped digits, padded to at least three characters. For example, input 200 with a
     * balance of 1500 shows 200 moved, 1,000 points added, 1,500 now and 1,300 after.
     */
    private void showAmounts(int inputInt ){
        TextView swapMoveSmileView = (TextView)mView.findViewById( R.id.swap_confirm_move_smile );
        TextView swapAddPointView  = (TextView)mView.findViewById( R.id.swap_confirm_add_point );

        TextView nowSmileView  = (TextView)mView.findViewById( R.id.swap_confirm_now_smile );
        TextView afterSmileView= (TextView)mView.findViewById( R.id.swap_confirm_after_smile );

        //PointTransferRequestManagerからsmile値取得
        int nowInt = Integer.parseInt( PointTransferRequestManager.INSTANCE.getSmilePoint());

        //画面表示
        if( swapMoveSmileView != null ){
            swapMoveSmileView.setText(String.format("%1$,3d",inputInt));
        }
        if( swapAddPointView != null ){
            // Points gained are five times the smiles moved, for example 200 gives 1,000.
            swapAddPointView.setText(String.format("%1$,3d",inputInt*5));
        }
        if( nowSmileView != null ){
            nowSmileView.setText(String.format("%1$,3d",nowInt));
        }
        if( afterSmileView != null ){
            afterSmileView.setText(String.format("%1$,3d",nowInt-inputInt));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        //ダイアログ非表示
        if(PointTransferRequestManager.INSTANCE.isDialogShowing()){
            PointTransferRequestManager.INSTANCE.dismissDialog();
            mFragmentListener.handleConfirmEvent(SwapEvent.CANCELFRAGMENT);
        }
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
    public interface OkrSwapConfirmFragmentListener{
        void handleConfirmEvent( SwapEvent swapEvent);
    }

}
