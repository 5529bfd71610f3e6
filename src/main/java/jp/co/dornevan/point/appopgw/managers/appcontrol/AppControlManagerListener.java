/*
 * Single completion callback used by AppControlManager; it fires after both success and failure.
 */
package jp.co.dornevan.point.appopgw.managers.appcontrol;

public interface AppControlManagerListener {
    /**
     * アプリコントロール情報の取得が完了した際に呼び出されます。<br/>
     * 失敗も想定していますが何が原因かはわからない前提にして下さい。<br/>
     * 失敗している場合、データを持たないものとしてアプリでは振る舞います。
     */
    void onControlUpdated();
}
