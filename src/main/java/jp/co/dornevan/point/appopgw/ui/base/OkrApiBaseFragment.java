/*
 * Base fragment for screens that wait on server data. It slides views sideways on open and close
 * transitions and shows a tap guard view that blocks input for a short time. The guard view is
 * looked up in onActivityCreated and onResume and dropped in onPause. Each show posts a delayed
 * hide on that view, and a flag stops a second show while one is still pending. Subclasses must
 * implement reloadData.
 */
package jp.co.dornevan.point.appopgw.ui.base;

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

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.managers.passcode.PasscodeManager;
import jp.co.dornevan.point.appopgw.ui.passcode.OkrPassCodeFragment;
import jp.co.dornevan.point.appopgw.utils.AppLog;

/**
 * サーバーからのレスポンスを待つ必要があるフラグメントのベースクラスです。
 * フラグメント遷移のアニメーションと {@link #showTapGuard(int)} メソッドを追加しています。
 */
public abstract class OkrApiBaseFragment extends OkrBaseFragment {

	public final String TAG = getClass().getSimpleName();
	private int containerWidth = 0;
	private View mTapGuardView;
	/**
	 * Set by a successful showTapGuard and cleared only by mRunnable; while it is true, further
	 * calls return false without extending the timeout.
	 */
	private boolean mTapGuardFlag = false;
	/**
	 * Clears the flag even when it returns early, so the guard can be shown again after the
	 * activity or the view has gone away.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mTapGuardFlag = false;
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (mTapGuardView == null) {
				return;
			}
			mTapGuardView.setVisibility(View.GONE);
		}
	};

	/**
	 * Returns true only if the guard was actually shown. Example: showTapGuard(300) at t=0 returns
	 * true, a call at t=100 returns false, and the view hides near t=300.
	 */
	protected synchronized boolean showTapGuard(final int timeout) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return false;
		}
		if (mTapGuardView == null) {
			return false;
		}
		if (mTapGuardFlag) {
			return false;
		}
		mTapGuardFlag = true;
		mTapGuardView.removeCallbacks(mRunnable);
		mTapGuardView.setVisibility(View.VISIBLE);
		mTapGuardView.postDelayed(mRunnable, timeout);
		return true;
	}

	public abstract void reloadData();

	protected boolean isPasscodeShowing() {
		AppLog.log(TAG, "XXX isPasscodeFragment " + PasscodeManager.INSTANCE.isPasscodeEnabled(getActivity()
				.getApplicationContext()));
		return PasscodeManager.INSTANCE.isPasscodeEnabled(getActivity().getApplicationContext())
				&& getFragmentManager().findFragmentByTag(OkrPassCodeFragment.TAG) != null;
	}

	protected boolean showTapGuardDefault() {
		return showTapGuard(300);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLog.log(TAG, "XXX onActivityCreated " + savedInstanceState);
		// If the layout has no tap_guard_view, the field stays null and every showTapGuard call
		// returns false.
		mTapGuardView = getView().findViewById(R.id.tap_guard_view);
		showTapGuard(500);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AppLog.log(TAG, "XXX onAttach: ");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log(TAG, "XXX onCreate " + savedInstanceState);
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		// Only open and close transitions get a 500 ms x slide that decelerates with factor 2;
		// other transits use the default animator. On open, the entering view moves from
		// containerWidth to 0 and the leaving view from 0 to -containerWidth; close mirrors this.
		// Example with containerWidth 1080: an opening fragment moves from x=1080 to 0.
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
			if (enter) {
				ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "x", containerWidth, 0f);
				animator.setDuration(500);
				DecelerateInterpolator interpolator = new DecelerateInterpolator(2);
				animator.setInterpolator(interpolator);
				return animator;
			} else {
				ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "x", 0f, -containerWidth);
				animator.setDuration(500);
				DecelerateInterpolator interpolator = new DecelerateInterpolator(2);
				animator.setInterpolator(interpolator);
				return animator;

			}
		} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
			if (enter) {
				ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "x", -containerWidth, 0f);
				animator.setDuration(500);
				DecelerateInterpolator interpolator = new DecelerateInterpolator(2);
				animator.setInterpolator(interpolator);
				return animator;

			} else {
				ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "x", 0f, containerWidth);
				animator.setDuration(500);
				DecelerateInterpolator interpolator = new DecelerateInterpolator(2);
				animator.setInterpolator(interpolator);
				return animator;
			}
		}
		return super.onCreateAnimator(transit, enter, nextAnim);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
			savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		AppLog.log(TAG, "XXX onCreateView " + savedInstanceState);
		// Without a container the width keeps its previous value, which starts at 0, and a width
		// of 0 makes the slides move nothing.
		if (container != null) {
			containerWidth = container.getWidth();
		}
		return view;
	}

	@Override
	public void onDestroy() {
		AppLog.log(TAG, "XXX onDestroy ");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		AppLog.log(TAG, "XXX onPause ");
		// While paused, showTapGuard returns false, and a hide that fires only clears the flag.
		// onResume looks the view up again and guards for 500 ms.
		mTapGuardView = null;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.log(TAG, "XXX onResume ");
		mTapGuardView = getView().findViewById(R.id.tap_guard_view);
		showTapGuard(500);
	}

	@Override
	public void onStart() {
		super.onStart();
		AppLog.log(TAG, "XXX onStart ");
	}

	@Override
	public void onStop() {
		AppLog.log(TAG, "XXX onStop ");
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AppLog.log(TAG, "XXX onViewCreated ");
	}
}
