// Stand-in for the body of a statement query: months yyyyMM, the protocol number and the page.
package kd.ebg.receipt.common.entity.biz.reconciliation.query;

public class QueryBalanceReconciliationRequestBody {

    private String reconciliationYearMonthStart;
    private String reconciliationYearMonthEnd;
    private String reconciliationProtocolNo;
    private int pageNum;
    private int pageSize;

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

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
