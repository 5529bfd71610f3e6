package jp.co.dornevan.point.appopgw.models.types;

import java.util.ArrayList;

/**
 * Any of these blocks may be null if the JSON omits it.
 */
public class MessageJsonType {
    public String maintenanceInformation;        //メンテナンス情報

    public ArrayList<NormalType> normal;     //使えるようになる＆特典　メッセージ

    public UrgentType urgent;                //緊急速報　メッセージ

    public AttentionType attention;          //請求別　注意メッセージ


    //---通常メッセージタイプ------------------//
    public class NormalType {
        /**
         * An int field defaults to 0 when the JSON leaves it out.
         */
        public int normalMessageId;
        public boolean webOpenFlg;
        public String webUrl;
        public String title;
        public String description;
        public boolean webBrowser;
        public String buttonTitle;

        /**
         * Filter rules that decide which users see this message.
         */
        public ConditionsType conditions;        //通常メッセージの絞込み条件
    }

    //----緊急メッセージタイプ------------------//
    public class UrgentType {
        public boolean urgentFlg;
        public int urgentMessageId;
        public String webUrl;
        public boolean webOpenFlg;
        public String title;
        public String description;
        public boolean webBrowser;
        public String buttonTitle;
    }

    //----請求別　注意メッセージタイプ-----------//
    public class AttentionType {
        public String closing18day;       //１８日締め　メッセージ
        public String closing10day;         //１０日締め　メッセージ
    }

    //通常メッセージの絞込み条件タイプ---------------//
    public class ConditionsType {
        /**
         * Each list is paired with a Flg boolean; a missing flag defaults to false.
         */
        public ArrayList<String> fixContract;       //固定払い　加盟店指定　リスト
        public boolean fixContractFlg;              //固定払い　加盟店指定　フラグ
        public ArrayList<String> unfixContract;     //未固定払い　加盟店指定　リスト
        public boolean unfixContractFlg;            //未固定払い　加盟店指定　フラグ
        public String fixContractNum_min;           //固定払い　加盟店数　最小
        public String fixContractNum_max;           //固定払い　加盟店数　最大
        public String unfixContractNum_min;         //未固定払い　加盟店数　最小
        public String unfixContractNum_max;         //未固定払い　加盟店数　最大
        public ArrayList<String> zipcode;              //ユーザ　郵便番号リスト
        public String smile_point_min;              //スマホアプリ　Pt　最小
        public String smile_point_max;              //スマホアプリ　Pt　最大
        public ArrayList<String> version;              //スマホアプリ　バージョン
        public String charge_info_min;              //オリコPt.　即時反映　最小
        public String charge_info_max;              //オリコPt.　即時反映　最大
        public String balance_total_min;            //オリコPt.　オリコポイント残高　最小
        public String balance_total_max;            //オリコPt.　オリコポイント残高　最大
        public String os_type;                      //ＯＳタイプ
    }

}
