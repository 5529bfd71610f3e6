/*
 * Holds fixed display text as string constants built only from literals. There is a plain
 * maintenance notice split over two lines by one embedded line break. There are also two complete
 * UTF-8 HTML pages in a small font that list cautions on revolving and instalment payments. The
 * two HTML pages share every paragraph except the second. The version ending in 10 warns that the
 * billed amount may change after the statement is produced. The version ending in 18 says it has
 * already changed. An edit to shared wording must therefore be made in both strings to keep them
 * in step.
 */
package jp.co.dornevan.point.appopgw.managers.message;

/**
 * Has only static constants and a private constructor, so it serves purely as a named home for
 * this text and holds no state.
 */
public class MessageConstants {

    /**
     * Being private, this blocks creating instances from any other class, and nothing inside the
     * class calls it.
     */
    private MessageConstants() {}

    /** メンテナンス情報 */
    public static final String MAINTENANCE_INFORMATION = "現在メンテナンス期間中の為、\n" +
        "スマイル照会・交換を受け付けておりません。";

    /** リボルビング払い注意事項 */
    public static final String FIXED_STATEMENT_ATTENTION_10 = "<head>" +
        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
        "</head>" +
        "<html><body>" +
        "<font size=\"2\">" +
        "<p>リボルビング払いには所定の手数料がかかります。" +
        "計算方法と毎月の返済金額はクレジット会員規約をご確認ください。" +
        "</p>" +
        "<p style=\"padding-left:1em ; text-indent:-1em\">" +
        "●キャンセル、ご返済方法の変更等、" +
        "および11日以降に当月お支払分のあとリボをご利用された場合、" +
        "ご利用明細書作成後に請求内容が変更となることがございます。" +
        "変更後の内容につきましては、" +
        "「ご利用明細照会（確定分）」" +
        "(21日13:00頃反映）" +
        "にてご確認下さい。" +
        "</p>" +
        "<p style=\"padding-left:1em ; text-indent:-1em\">" +
        "●ご利用明細照会の表示について" +
        "（カードショッピングご利用分の読み替え）" +
        "</p>" +
        "<p style=\"padding-left:1em ; text-indent:-1em\">" +
        "※ 分割払い、リボルビング払いの場合、" +
        "「手数料」は「包括信用購入あっせんの手数料」、" +
        "「年利％」は「実質年率」です。" +
        "</p>" +
        "<p style=\"padding-left:1em ; text-indent:-1em\">" +
        "※ 分割払いの場合、「当月ご請求額」は「分割支払額」、" +
        "「ご利用金額」と「手数料」の合計額が「支払総額」となり、" +
        "「支払開始年月」および「支払回数」で「支払期間」を表示します。" +
        "</p>" +
        "<p style=\"padding-left:1em ; text-indent:-1em\">" +
        "※ リボルビング払いの場合、「当月ご請求額」は「弁済金」です。" +
        "</p>" +
        "<p style=\"padding-left:1em ; text-indent:-1em\">" +
        "●支払い停止の抗弁について<br>" +
        "翌月一括払いを除き、商品瑕疵、役務の未提供などを" +
        "理由に支払を止めることができる場合があります。" +
        "</p>" +
        "</font>" +
        "</body></html>";

    /** リボルビング払い注意事項（請求内容変更済み） */
    public static final String FIXED_STATEMENT_ATTENTION_18 = "<head>" +
        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
        "</head>" +
        "<html><body>" +
        "<font size=\"2\">" +
        "<p>リボルビング払いには所定の手数料がかかります。" +
        "計算方法と毎月の返済金額はクレジット会員規約をご確認ください。" +
        "</p>" +
        "<p style=\"padding-left:1em ; text-indent:-1em\">" +
        "●キャンセル、ご返済方法の変更等、" +
        "または11日以降に当月お支払分のあとリボのご利用がございましたので、" +
        "ご請求内容が変更されています。" +
        "</p>" +
        "<p style=\"padding-left:1em ; text-indent:-1em\">" +
        "●ご利用明細照会の表示について" +
        "（カードショッピングご利用分の読み替え）" +
        "</p>" +
        "<p style=\"padding-left:1em ; text-indent:-1em\">" +
        "※ 分割払い、リボルビング払いの場合、" +
        "「手数料」は「包括信用購入あっせんの手数料」、" +
        "「年利％」は「実質年率」です。" +
        "</p>" +
        "<p style=\"padding-left:1em ; text-indent:-1em\">" +
        "※ 分割払いの場合、「当月ご請求額」は「分割支払額」、" +
        "「ご利用金額」と「手数料」の合計額が「支払総額」となり、" +
        "「支払開始年月」および「支払回数」で「支払期間」を表示します。" +
        "</p>" +
        "<p style=\"padding-left:1em ; text-indent:-1em\">" +
        "※ リボルビング払いの場合、「当月ご請求額」は「弁済金」です。" +
        "</p>" +
        "<p style=\"padding-left:1em ; text-indent:-1em\">" +
        "●支払い停止の抗弁について<br>" +
        "翌月一括払いを除き、商品瑕疵、役務の未提供などを" +
        "理由に支払を止めることができる場合があります。" +
        "</p>" +
        "</font>" +
        "</body></html>";
}
