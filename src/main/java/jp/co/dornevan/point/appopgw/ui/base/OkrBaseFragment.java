/*
 * Base fragment that hides the soft keyboard once the host activity is created and turns off
 * motion splitting on each created view, using the activity saved in onAttach.
 */
package jp.co.dornevan.point.appopgw.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import jp.co.dornevan.point.appopgw.utils.ViewUtils;

/**
 * OkrのFragmentのベースクラスです。
 * キーボードの非表示処理を追加しています。
 */
public class OkrBaseFragment extends Fragment {

	/**
	 * Set in onAttach and read in onActivityCreated, which runs after attach.
	 */
	private Activity activity;

	protected void hideKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context
				.INPUT_METHOD_SERVICE);
		// Hiding is skipped when the service is missing, nothing has focus, or the focused view
		// has no window token, so with no focused field this does nothing.
		if (inputMethodManager != null && activity.getCurrentFocus() != null
				&& activity.getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hideKeyboard(this.activity);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ViewUtils.disableMotionSplitting(view);
		super.onViewCreated(view, savedInstanceState);
	}
}
