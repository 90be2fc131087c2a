// Stand-in for the body of a statement query: months yyyyMM and the protocol number.
package kd.ebg.receipt.common.entity.biz.reconciliation.query;

public class QueryBalanceReconciliationRequestBody {

    private String reconciliationYearMonthStart;
    private String reconciliationYearMonthEnd;
    private String reconciliationProtocolNo;

    public String getReconciliationYearMonthStart() {
        return reconciliationYearMonthStart;
    }

    public void setReconciliationYearMonthStart(String reconciliationYearMonthStart) {
        this.reconciliationYearMonthStart = reconciliationYearMonthStart;
    }

    public String getReconciliationYearMonthEnd() {
        return reconciliationYearMonthEnd;
    }

    public void setReconciliationYearMonthEnd(String reconciliationYearMonthEnd) {
        this.reconciliationYearMonthEnd = reconciliationYearMonthEnd;
    }

    public String getReconciliationProtocolNo() {
        return reconciliationProtocolNo;
    }

    public void setReconciliationProtocolNo(String reconciliationProtocolNo) {
        this.reconciliationProtocolNo = reconciliationProtocolNo;
    }
}
