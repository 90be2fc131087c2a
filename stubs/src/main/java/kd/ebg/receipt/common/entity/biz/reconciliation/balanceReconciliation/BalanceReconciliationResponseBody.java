// Stand-in for the body of a balance reconciliation response.
package kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation;

public class BalanceReconciliationResponseBody {

    private String reconciliationNo;
    private String result;
    private String message;

    public String getReconciliationNo() {
        return reconciliationNo;
    }

    public void setReconciliationNo(String reconciliationNo) {
        this.reconciliationNo = reconciliationNo;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
