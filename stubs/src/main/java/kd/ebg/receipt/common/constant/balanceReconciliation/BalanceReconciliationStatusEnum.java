// Stand-in for the receipt common module's balance check status: Y consistent, N not consistent.
package kd.ebg.receipt.common.constant.balanceReconciliation;

public enum BalanceReconciliationStatusEnum {

    Y("Y"), N("N");

    private final String code;

    BalanceReconciliationStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
