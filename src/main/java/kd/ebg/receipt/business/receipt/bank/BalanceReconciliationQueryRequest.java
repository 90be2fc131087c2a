/*
 * A mutable bean filled by the caller and passed to both match and doBiz of
 * IBalanceReconciliationQuery. It adds the account, date range, protocol number and paging to the
 * inherited bank request.
 */
package kd.ebg.receipt.business.receipt.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * 余额对账单查询请求：账号、日期范围、对账协议编号，分页查询时带页码和每页条数。
 */
public class BalanceReconciliationQueryRequest extends BankRequest {
    private String accNo;
    /**
     * No ordering check ties startDate to endDate, and a reversed range is passed on as given.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    private String reconciliationProtocolNo;
    /**
     * Both paging ints start at 0 when a non-paging query leaves them unset, and no range is
     * enforced here.
     */
    private int pageNum;
    private int pageSize;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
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
