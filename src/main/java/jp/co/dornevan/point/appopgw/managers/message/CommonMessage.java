/*
 * Holds the fields shared by every displayed message: id, type, title, body, button label and
 * web-link options. The urgent and normal message classes extend it.
 */
package jp.co.dornevan.point.appopgw.managers.message;

public class CommonMessage {
    /* メッセージID */
    public long messageId;

    /* メッセージ種別 */
    public String messageType;

    /* タイトル */
    public String title;

    /* 本文 */
    public String description;

    /* ボタン文言 */
    public String buttonTitle;

    /* Web画面起動有無 */
    public boolean webOpenFlg;

    /* Web遷移先URL */
    public String webUrl;

    /* 端末標準ブラウザ使用有無 */
    public boolean webBrowser;
}
