// Stand-in for the body of a statement query response.
package kd.ebg.receipt.common.entity.biz.reconciliation.query;

import java.util.List;

public class QueryBalanceReconciliationResponseBody {

    private int completeFlag;
    private int fileFlag;
    private int pageNum;
    private int pageSize;
    private int totalCount;
    private boolean lastPage;
    private List<BalanceReconciliationDetail> receiptInfos;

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

    public List<BalanceReconciliationDetail> getReceiptInfos() {
        return receiptInfos;
    }

    public void setReceiptInfos(List<BalanceReconciliationDetail> receiptInfos) {
        this.receiptInfos = receiptInfos;
    }
}
