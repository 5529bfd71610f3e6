/*
 * Inflates the info layout and fills the version line from VersionManager's current version data
 * through a formatted string resource. The back button is wired to the activity's Back handling.
 * Nothing is loaded from the network, so reloadData is empty.
 */
package jp.co.dornevan.point.appopgw.ui.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.managers.version.VersionManager;
import jp.co.dornevan.point.appopgw.ui.base.OkrApiBaseFragment;

/**
 * App information opened from the settings: the app name and the version of this build. The back
 * button returns to the settings.
 */
public class OkrAppInfoFragment extends OkrApiBaseFragment {

    public static final String TAG = "OkrAppInfoFragment";

    private View mView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated anew on every onCreateView, since the screen holds no state worth keeping.
        mView = inflater.inflate(R.layout.fragment_app_info, container, false);

        ((TextView) mView.findViewById(R.id.app_info_version)).setText(
                getString(R.string.app_info_version, VersionManager.INSTANCE.currentVersionData().versionName));
        mView.findViewById(R.id.app_info_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the same path as the Back key, through OkrMainActivity.onBackPressed.
                getActivity().onBackPressed();
            }
        });
        return mView;
    }

    @Override
    public void reloadData() {
    }
}
