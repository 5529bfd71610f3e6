/*
 * Shows the error screen used after an interrupted point swap. Its single button clears the
 * fragment back stack and puts OkrTopFragment into the container.
 */
package jp.co.dornevan.point.appopgw.ui.swap;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

public class OkrSwapPointChangeErrorFragment extends OkrBaseFragment {

    public static final String TAG = "OkrSwapPointChangeErrorFragment";

    private Activity mActivity = null;
    private View mView = null;

    public OkrSwapPointChangeErrorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity ) {
        super.onAttach(activity);
        // Kept so the click handler can reach the activity's FragmentManager.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        mView = inflater.inflate(R.layout.fragment_error_pointchange, container, false);

        mView.findViewById( R.id.error_pointchange_btn ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v ) {
                //Topへ戻る
                OkrTopFragment fragment = new OkrTopFragment();

                FragmentManager fragmentManager = mActivity.getFragmentManager();
                // Popping with a null name and INCLUSIVE removes every back stack entry, so back
                // does not return to the swap screens.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // The top screen is not added to the back stack, so it becomes the root of the
                // container.
                Utility.beginFragmentTransaction(fragmentManager)
                        .replace(R.id.container, fragment, OkrTopFragment.TAG)
                        .commit();

            }
        });

        return mView;
    }


}
