/*
 * Callback passed to VersionManager.showForceUpdateDialog, which calls it on the paths where no
 * force-update dialog is shown.
 */
package jp.co.dornevan.point.appopgw.managers.version;

import java.util.EventListener;

//強制アップデートが不要な場合に呼ばれる
public interface ForceUpdateListener extends EventListener {
    void onForceUpdate();
}
