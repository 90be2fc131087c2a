// Stand-in for the body of a balance reconciliation request.
package kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation;

public class BalanceReconciliationRequestBody {

    private String reconciliationYearMonth;
    private String reconciliationNo;
    private String balanceStatus;
    private String adjustCause;
    private String acntDrct;
    private String balance;

    public String getReconciliationYearMonth() {
        return reconciliationYearMonth;
    }

    public void setReconciliationYearMonth(String reconciliationYearMonth) {
        this.reconciliationYearMonth = reconciliationYearMonth;
    }

    public String getReconciliationNo() {
        return reconciliationNo;
    }

    public void setReconciliationNo(String reconciliationNo) {
        this.reconciliationNo = reconciliationNo;
    }

    public String getBalanceStatus() {
        return balanceStatus;
    }

    public void setBalanceStatus(String balanceStatus) {
        this.balanceStatus = balanceStatus;
    }

    public String getAdjustCause() {
        return adjustCause;
    }

    public void setAdjustCause(String adjustCause) {
        this.adjustCause = adjustCause;
    }

    public String getAcntDrct() {
        return acntDrct;
    }

    public void setAcntDrct(String acntDrct) {
        this.acntDrct = acntDrct;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
