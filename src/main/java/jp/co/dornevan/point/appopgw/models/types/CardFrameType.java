/*
 * Gson target for a card-frame reply: top-level status fields plus four areas, each holding a list
 * of per-card rows. Field names must equal the JSON keys because no renaming annotations are used.
 * Every amount arrives as a String, which callers must parse themselves.
 */
package jp.co.dornevan.point.appopgw.models.types;

import java.util.ArrayList;

public class CardFrameType {
    public String process_date;
    public String maintenance_flag;
    public String error;
    public ExtraType extra;
    public ContractArea contract_area;
    public OnContractArea on_contract_area;
    public AmeniArea ameni_area;
    public CrestArea crest_area;

    /**
     * Only the contract area has summary fields beside its list; the other three areas wrap just a
     * list.
     */
    public class ContractArea {
        public String credit_message;
        public String puropa_yosin;
        public String card_frame;
        public ArrayList<ContractInfo> contract_info;
    }

    public class ContractInfo {
        public String row_number;
        public String card_no;
        public String contract_name;
        public String balance_tl;
        public String balance_sp;
        public String balance_cs;
        public String card_sp_celling_frame;
        public String card_sp_celling_amount;
        public String card_cs_celling_frame;
        public String card_cs_celling_amount;

    }

    public class OnContractArea {
        public ArrayList<OnContractInfo> on_contract_info;
    }

    /**
     * Mirrors ContractInfo with every key prefixed on_, so the two row types cannot share one
     * class.
     */
    public class OnContractInfo {
        public String on_row_number;
        public String on_card_no;
        public String on_contract_name;
        public String on_balance_tl;
        public String on_balance_sp;
        public String on_balance_cs;
        public String on_card_sp_celling_frame;
        public String on_card_sp_celling_amount;
        public String on_card_cs_celling_frame;
        public String on_card_cs_celling_amount;
    }

    public class AmeniArea {
        public ArrayList<AmeniInfo> ameni_info;
    }

    /**
     * Ameni and crest rows keep only the tl balance and the sp ceiling pair, with no cs columns.
     */
    public class AmeniInfo {
        public String ameni_row_number;
        public String ameni_card_no;
        public String ameni_contract_name;
        public String ameni_balance_tl;
        public String ameni_card_sp_celling_frame;
        public String ameni_card_sp_celling_amount;
    }
    public class CrestArea {
        public ArrayList<CrestInfo> crest_info;
    }

    public class CrestInfo {
        public String crest_row_number;
        public String crest_card_no;
        public String crest_contract_name;
        public String crest_balance_tl;
        public String crest_sp_celling_frame;
        public String crest_sp_celling_amount;
    }
}
