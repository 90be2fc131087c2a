/*
 * Holds the answer to a reconciliation submission as three strings. reconciliationNo can relate it
 * to the BalanceReconciliationRequestEB field of the same name, and the result values are not
 * interpreted here.
 */
package kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation;

/**
 * 余额对账结果上送响应。字段名与BalanceReconciliationResponseBody一致，由FieldUtils.fieldsCopy按名复制。
 */
public class BalanceReconciliationResponseEB {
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
