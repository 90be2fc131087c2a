// Stand-in for the body of a receipt query: dates yyyyMMdd and the page asked for.
package kd.ebg.receipt.common.entity.biz.receipt;

public class QueryReceiptRequestBody {

    private String startDate;
    private String endDate;
    private int pageNum;
    private int pageSize;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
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
