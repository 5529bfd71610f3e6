/*
 * Gson target for fixed-contract choices. In amountym_list and contract_list, each element is an
 * object that wraps one inner object, amountym_info or contract_info, and each inner object holds
 * an index and a name.
 */
package jp.co.dornevan.point.appopgw.models.types;

import java.util.ArrayList;

public class FixedContractType {
    public String process_date;
    public String error;
    public String eorico_form_message;
    public ExtraType extra;
    public String amountym_text;
    public ArrayList<AmountymInfo> amountym_list;
    public ArrayList<ContractInfo> contract_list;

    public class AmountymInfo {
        public AmountymItem amountym_info;
    }

    public class AmountymItem {
        public String amountym_index;
        public String amountym_name;
    }

    public class ContractInfo {
        public ContractItem contract_info;
    }

    public class ContractItem {
        public String contract_index;
        public String contract_name;
    }
}
