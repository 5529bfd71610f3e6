package jp.co.dornevan.point.appopgw.models.types;

/**
 * Result of a point transfer, carrying the new Dornevan and Smile balances.
 */
public class PointTransferResultType {
    public String status;
    public String error;
    public ExtraType extra;
    public DornevanPoint dornevan_point;
    public SmilePoint smile_point;

    public class DornevanPoint {
        public String balance_total;
    }

    public class SmilePoint {
        public String value;
        public String status;
    }
}
