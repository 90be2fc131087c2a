// Stand-in for the global receipt settings, filled by EBConfigBuilder.
package kd.ebg.receipt.common.framework.receipt.bank;

public class ReceiptSystemProperties {

    private String receiptAlertWay = "";
    private String receiptMobile = "";
    private String receiptEmail = "";
    private String isOnlyBySyncRecord = "";
    private int retryingDay = 3;

    public String getReceiptAlertWay() {
        return receiptAlertWay;
    }

    public String getReceiptMobile() {
        return receiptMobile;
    }

    public String getReceiptEmail() {
        return receiptEmail;
    }

    public String getIsOnlyBySyncRecord() {
        return isOnlyBySyncRecord;
    }

    public int getRetryingDay() {
        return retryingDay;
    }
}
