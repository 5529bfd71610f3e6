/*
 * Plain mutable holder for a maintenance flag plus the dialog title, text, button and browser
 * fields used while maintenance is on.
 */
package jp.co.dornevan.point.appopgw.managers.maintenance;

public class MaintenanceData {
    public boolean maintenance = false;
    // 下記の項目はメンテナンス中の場合のみ使用
    public String title;        // タイトル
    public String description;  // 本文
    public boolean button;      // ボタンの有効/無効
    public String buttonTitle;  // ボタンのテキスト
    public boolean webBrowser;  // WebBrowserの起動有効/無効
    public String webBrowserUrl;// WebBrowserのURL
}
