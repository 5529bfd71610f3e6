/*
 * Shows the top-screen hints as a full-screen overlay that holds a three-page ViewPager with a
 * page indicator. onAttach stores the Activity, onCreateView inflates the layout and consumes
 * every touch, and onActivityCreated then wires the navigation button, the adapter and the
 * indicator, so these steps depend on that lifecycle order. Open and close transitions fade the
 * view, and pausing pops the top back-stack entry.
 */
package jp.co.dornevan.point.appopgw.ui.top;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.ui.widget.viewpager.ScrollViewPagerIndicator;

/**
 * トップ画面のヒントを表示するフラグメントクラス。
 */
public class OkrTopHintFragment extends Fragment implements View.OnTouchListener {

    public static final String TAG = "OkrTopHintFragment";

    /**
     * Each call inflates a fresh page and adds it to the container, and destroyItem removes it
     * again. The view itself serves as the page key, which isViewFromObject compares with equals.
     */
    public class TopHintAdapter extends PagerAdapter {
        private final LayoutInflater mInflater;
        public TopHintAdapter(Context context){
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int resid = R.layout.page_help_top_page1;
            // Pages are mapped out of file order: position 0 shows page3, position 1 takes the
            // default page1, and position 2 shows page2.
            switch(position){
                case 0:
                    resid = R.layout.page_help_top_page3;
                    break;
                case 2:
                    resid = R.layout.page_help_top_page2;
                    break;
                default:
                    break;
            }
            // Inflated without a parent so that it can be added to the pager by hand on the next
            // line.
            View view = mInflater.inflate(resid, null);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object.equals(view);
        }

        @Override
        public int getCount() {
            // Fixed at three to match the switch in instantiateItem. The indicator takes its dot
            // count from this value.
            return 3;
        }
    }

    /**
     * 親Activity
     */
    private Activity mActivity = null;

    /**
     * onCreateViewにて親の幅を保持しておく。
     */
    private int containerWidth = 0;
    /**
     * Assigned in onCreateView and read in onActivityCreated, which the fragment lifecycle calls
     * afterwards.
     */
    private View mView = null;
    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mView.findViewById(R.id.toolbar_nav)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The navigation button closes the overlay through the Activity's normal
                        // back handling.
                        mActivity.onBackPressed();
                    }
                });

        TopHintAdapter adapter = new TopHintAdapter(mActivity);
        ViewPager pager = (ViewPager)mView.findViewById(R.id.help_viewpager);
        pager.setAdapter(adapter);
        ScrollViewPagerIndicator indicator = (ScrollViewPagerIndicator)mView.findViewById(R.id.hint_indicator);
        indicator.setCount(adapter.getCount());
        // The indicator follows page swipes. This setter keeps a single listener, so a later call
        // would replace the indicator.
        pager.setOnPageChangeListener(indicator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for the navigation click, the adapter's inflater and the back-stack pop in onPause.
        this.mActivity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animator onCreateAnimator(final int transit, final boolean enter, final int nextAnim) {
        ObjectAnimator anim;

        // Open and close use the same fade: the entering fragment goes from alpha 0 to 1 and the
        // leaving one from 1 to 0, over 500 ms with a deceleration factor of 2.
        switch (transit) {
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE: {
                // フェードイン／フェードアウトのアニメーションとする

                float from = 1;
                float to = 0;

                if (enter) {
                    from = 0;
                    to = 1;
                }

                anim = ObjectAnimator.ofFloat(getView(), "alpha", from, to);
                anim.setDuration(500L);
                anim.setInterpolator(new DecelerateInterpolator(2.0f));

                return anim;
            }

            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN: {
                // フェードイン／フェードアウトのアニメーションとする

                float from = 1;
                float to = 0;

                if (enter) {
                    from = 0;
                    to = 1;
                }

                anim = ObjectAnimator.ofFloat(getView(), "alpha", from, to);
                anim.setDuration(500L);
                anim.setInterpolator(new DecelerateInterpolator(2.0f));

                return anim;
            }

            default:
                // Other transition types keep the framework's default animation.
                return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    /**
     * ビュー生成時の処理
     *
     * @param inflater LayoutInflater インスタンス
     * @param container ViewGroup インスタンス
     * @param savedInstanceState Bundle インスタンス
     * @return View インスタンス
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_help_top, container, false);

        if (container != null) {
            // With no container the width stays 0. Before layout, getWidth can also return 0.
            this.containerWidth = container.getWidth();
        }

        // タッチイベント無効
        mView.setOnTouchListener(this);

        return mView;
    }

    /**
     * 消滅時の処理。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();

        // Runs on every pause, including when the app moves to the background. popBackStack is
        // asynchronous, so the top entry is removed after onPause returns.
        if (mActivity.getFragmentManager().getBackStackEntryCount() != 0) {
            mActivity.getFragmentManager().popBackStack();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // タッチイベントを消費して下の画面へ通さない
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
