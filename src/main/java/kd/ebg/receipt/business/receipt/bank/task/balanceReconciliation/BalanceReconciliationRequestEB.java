/*
 * Carries a balance reconciliation result for submission, on top of the inherited bank request.
 * Every field is a String, balance included, so no numeric parsing or rounding happens in this
 * class.
 */
package kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * 余额对账结果上送请求。字段名与BalanceReconciliationRequestBody一致，由FieldUtils.fieldsCopy按名复制。
 */
public class BalanceReconciliationRequestEB extends BankRequest {
    /**
     * Free text; no year-month format is checked here.
     */
    private String reconciliationYearMonth;
    private String reconciliationNo;
    private String balanceStatus;
    private String adjustCause;
    private String acntDrct;
    /**
     * Keeping the balance as text keeps exactly the digits the caller gave: "100.10" stays
     * "100.10" and never passes through a double.
     */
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
