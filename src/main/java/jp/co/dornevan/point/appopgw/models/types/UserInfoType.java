/*
 * Gson target for the reply that UserInfoRequest posts for: profile fields, two SSO sections with
 * cookie lists, point balances and recent charges. Each section has its own status and cached_at,
 * so each part reports its own state.
 */
package jp.co.dornevan.point.appopgw.models.types;

import java.util.ArrayList;

public class UserInfoType {
    public String error;
    public String sub;
    public String eorico_id;
    public String user_id;
    public String nickname;
    public String given_name;
    public String family_name;
    public String gender;
    public String birthday;
    public String zipcode;
    public String merge_status;

    public SsoOpgw sso_opgw;
    public SsoEorico sso_eorico;
    public DornevanPoint dornevan_point;
    public SmilePoint smile_point;
    public ChargeInfo charge_info;

    public class SsoOpgw {
        public String status;
        public String cached_at;
        /**
         * SsoOpgw and SsoEorico have identical shapes and share the Cookies row type.
         */
        public ArrayList<Cookies> cookies;
    }

    public class SsoEorico {
        public String status;
        public String cached_at;
        public ArrayList<Cookies> cookies;
    }

    /**
     * Every cookie attribute, including max_age, secure and http_only, arrives as a String, so
     * callers must convert them before building a cookie.
     */
    public class Cookies {
        public String name;
        public String value;
        public String path;
        public String domain;
        public String max_age;
        public String secure;
        public String http_only;
    }

    public class DornevanPoint {
        public String balance_total;
    }

    public class SmilePoint {
        public String status;
        public String value;
        public String cached_at;
    }

    public class ChargeInfo {
        public String status;
        public String cached_at;
        public String total;
        public String payment_date;
        public ArrayList<RecentDetails> recent_details;
    }

    public class RecentDetails {
        public String use_day;
        public String use_store;
        public String amount;
    }
}
