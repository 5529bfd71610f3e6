/*
 * Realm entity for a point usage statement: a primary key, date and total-count strings, a list of
 * PointStatement rows and a CommonInfo status object, with null-safe checks for a status failure
 * and for an empty list.
 */
package jp.co.dornevan.point.appopgw.repository.Entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.PointStatement;

/**
 * ポイントご利用明細エンティティモデル
 *
 */
public class DornevanPtStatement extends RealmObject {

    @PrimaryKey
    private String primaryKey;
    /** 処理日付 */
    public String processDate;
    /** 総件数 */
    public String totalCount;

    /** 明細一覧 */
    public RealmList<PointStatement> pointStatementInfo;
    /** 共通情報 */
    public CommonInfo common;

    /**
     * Creating the list and CommonInfo here means a fresh object is never reported as failed or
     * empty because of a null reference.
     */
    public DornevanPtStatement() {
        primaryKey = "";
        processDate = "";
        totalCount = "";
        pointStatementInfo = new RealmList<PointStatement>();
        common = new CommonInfo();
    }

    public String getKey() {
        return primaryKey;
    }

    public void setKey(String key) {
        primaryKey = key;
    }

    // =========================
    // アクセサ
    public boolean hasCommonFailure() {
        // クエリ
        if (common == null) {
            // 共通情報が未設定
            return true;
        }
        // Reached only when CommonInfo exists; a null one returned true above.
        return common.hasAnyFailure();
    }
    public boolean isPointStatementInfoEmpty() {
        // クエリ
        if (pointStatementInfo == null) {
            // 明細一覧が未設定
            return true;
        }
        // totalCount is a separate string and is never compared with this size.
        return (pointStatementInfo.size() == 0);
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public String getProcessDate() {
        return processDate;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public CommonInfo getCommonInfo() {
        return common;
    }

    public RealmList<PointStatement> getPointStatements() {
        return pointStatementInfo;
    }

    /**
     * Returns the raw string set by setTotalCount or loaded from Realm; it is not parsed here.
     */
    public String getTotalCount() {
        return totalCount;
    }
}
