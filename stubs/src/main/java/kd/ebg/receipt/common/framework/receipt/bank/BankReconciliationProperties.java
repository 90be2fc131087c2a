// Stand-in for the per-login statement settings, filled by EBConfigBuilder.
package kd.ebg.receipt.common.framework.receipt.bank;

public class BankReconciliationProperties {

    private String isMonthReconciliation;

    public String getIsMonthReconciliation() {
        return isMonthReconciliation;
    }
}
