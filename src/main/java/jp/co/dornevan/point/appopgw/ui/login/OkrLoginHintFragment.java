/*
 * Shows the login help screen as a fragment that fades in and out over 500 ms and consumes every
 * touch on its root view. The toolbar's navigation button triggers the activity's back handling.
 * When the fragment pauses, it pops the top back-stack entry if there is one.
 */
package jp.co.dornevan.point.appopgw.ui.login;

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

import jp.co.dornevan.point.appopgw.R;

public class OkrLoginHintFragment extends Fragment implements View.OnTouchListener {

    /* TAG */
    public static final String TAG = OkrLoginHintFragment.class.getSimpleName();

    /* Activity */
    private Activity mActivity = null;

    /**
     * Width of the container when the view is created; it stays 0 if there is no container or it
     * has not been laid out yet.
     */
    private int containerWidth = 0;

    /* View */
    private View mView = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar's navigation button acts like the system back button.
        mView.findViewById(R.id.toolbar_nav).setOnClickListener(
                new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            }
        );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mActivity = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_help_login, container, false);

        if(container != null) {
            containerWidth = container.getWidth();
        }

        // onTouch always returns true, so touches on this screen are consumed here and do not pass
        // on to views beneath it.
        mView.setOnTouchListener(this);

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // When the fragment pauses, for example when the app goes to the background, the top
        // back-stack transaction is reversed if one exists, so coming back shows the previous
        // screen.
        if(mActivity.getFragmentManager().getBackStackEntryCount() != 0) {
            mActivity.getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Open and close transitions both fade: the entering view goes from alpha 0 to 1 and the
     * exiting view from 1 to 0, over 500 ms with a deceleration factor of 2. Other transit codes
     * use the default animator, and that early return is why the interpolator is set only after
     * the switch.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        ObjectAnimator animator = null;
        DecelerateInterpolator interpolator = null;
        switch (transit) {
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                if (enter) {
                    animator = ObjectAnimator.ofFloat(getView(), "alpha", 0.0f, 1.0f);
                    animator.setDuration(500);
                    interpolator = new DecelerateInterpolator(2f);
                } else {
                    animator = ObjectAnimator.ofFloat(getView(), "alpha", 1.0f, 0.0f);
                    animator.setDuration(500);
                    interpolator = new DecelerateInterpolator(2f);
                }
                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:

                if (enter) {
                    animator = ObjectAnimator.ofFloat(getView(), "alpha", 0.0f, 1.0f);
                    animator.setDuration(500);
                    interpolator = new DecelerateInterpolator(2f);
                } else {
                    animator = ObjectAnimator.ofFloat(getView(), "alpha", 1.0f, 0.0f);
                    animator.setDuration(500);
                    interpolator = new DecelerateInterpolator(2f);
                }
                break;
            default:
                return super.onCreateAnimator(transit, enter, nextAnim);
        }
        animator.setInterpolator(interpolator);
        return animator;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        //タッチ処理を消費
        return true;
    }



}
