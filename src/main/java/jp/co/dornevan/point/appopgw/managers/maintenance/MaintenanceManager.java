/*
 * Reads the maintenance section from AppControlManager's last fetch, either to decide whether
 * maintenance is on or to build the maintenance dialog from its fields. Both methods are static
 * and keep no state.
 */
package jp.co.dornevan.point.appopgw.managers.maintenance;

import android.app.Activity;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.models.types.MaintenanceJsonType;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrMaintenanceDialog;

public class MaintenanceManager {
    public static void showMaintenanceDialog(Activity activity) {
        // メンテナンスダイアログを表示
        MaintenanceJsonType data = AppControlManager.INSTANCE.getMaintenance();
        OkrMaintenanceDialog dialog = new OkrMaintenanceDialog();
        Bundle args = new Bundle();
        // Values go into a Bundle set through setArguments, each keyed by its field name, e.g.
        // data.title under "title".
        args.putString("title", data.title);
        args.putString("description", data.description);
        args.putBoolean("button", data.button);
        args.putString("buttonTitle", data.buttonTitle);
        args.putBoolean("webBrowser", data.webBrowser);
        args.putString("webBrowserUrl", data.webBrowserUrl);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), OkrMaintenanceDialog.TAG);
    }


    /**
     * サーバからのレスポンスのmaintenanceの値を参照する
     *
     * @return true = サーバメンテナンス中、false = サーバメンテナンス中では無い
     */
    public static boolean isMaintenance() {
        MaintenanceJsonType maintenanceJson = AppControlManager.INSTANCE.getMaintenance();
        if (maintenanceJson != null) {
            return maintenanceJson.maintenance;
        } else {
            // No fetched data, as before success, after a failure or after reset, counts as not in
            // maintenance.
            return false;
        }
    }
}
