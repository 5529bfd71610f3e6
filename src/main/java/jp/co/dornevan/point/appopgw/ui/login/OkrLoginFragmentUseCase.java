/*
 * Ties the login fragment's use case, whose queue- and cache-clearing calls come from
 * OkrBaseUseCase, to the activity passed at construction.
 */
package jp.co.dornevan.point.appopgw.ui.login;

import android.app.Activity;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.ui.base.OkrBaseUseCase;

public class OkrLoginFragmentUseCase extends OkrBaseUseCase {

    public static final String TAG = OkrLoginFragmentUseCase.class.getSimpleName();

    private Activity mActivity = null;

    public OkrLoginFragmentUseCase(Bundle savedInstanceState, Activity activity)
    {
        this.mActivity = activity;
    }

}
