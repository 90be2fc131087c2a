/*
 * The result of IBalanceReconciliationQuery.doBiz. Besides the details it carries paging state and
 * two int flags, and it has an exception field so that a failure can come back inside the response
 * instead of being thrown.
 */
package kd.ebg.receipt.business.receipt.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.BalanceReconciliationDetail;

/**
 * 余额对账单查询响应：对账单明细、完成标识、文件标识和分页信息。
 */
public class BalanceReconciliationQueryResponseEB {
    /**
     * Stays null unless an implementation records a failure, so null means the response has no
     * recorded exception.
     */
    private EBServiceException ebException;
    /**
     * Starts as an empty list, so reading details gives an empty list instead of null unless
     * setDetails(null) is called.
     */
    private List<BalanceReconciliationDetail> details = new ArrayList<>(16);
    // 1：日期范围内的对账单已全部获取
    private int completeFlag;
    // 1：文件类对账单
    private int fileFlag;
    /**
     * pageNum, pageSize and totalCount start at 0 and lastPage at false. The two flags above also
     * start at 0, not the value 1 their comments describe, until an implementation sets them.
     */
    private int pageNum;
    private int pageSize;
    private int totalCount;
    private boolean lastPage;

    public EBServiceException getEbException() {
        return ebException;
    }

    public void setEbException(EBServiceException ebException) {
        this.ebException = ebException;
    }

    public List<BalanceReconciliationDetail> getDetails() {
        return details;
    }

    public void setDetails(List<BalanceReconciliationDetail> details) {
        this.details = details;
    }

    public int getCompleteFlag() {
        return completeFlag;
    }

    public void setCompleteFlag(int completeFlag) {
        this.completeFlag = completeFlag;
    }

    public int getFileFlag() {
        return fileFlag;
    }

    public void setFileFlag(int fileFlag) {
        this.fileFlag = fileFlag;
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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
