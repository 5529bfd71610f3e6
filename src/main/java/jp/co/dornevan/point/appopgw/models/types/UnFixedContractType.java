/*
 * Gson target for unfixed-contract choices; as in FixedContractType, each contract_list element
 * wraps a contract_info object with an index and a name.
 */
package jp.co.dornevan.point.appopgw.models.types;

import java.util.ArrayList;

public class UnFixedContractType {
    public String process_date;
    public String error;
    public String eorico_form_message;
    public ExtraType extra;
    public ArrayList<ContractInfo> contract_list;

    public class ContractInfo {
        public ContractItem contract_info;
    }

    public class ContractItem {
        public String contract_index;
        public String contract_name;
    }
}
