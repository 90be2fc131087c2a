// Stand-in for the receipt common module's balance adjustment causes (codes "1".."4").
package kd.ebg.receipt.common.constant.balanceReconciliation;

public enum BalanceDiffStatEnum {

    // 银行已收企业未收、银行已付企业未付、企业已收银行未收、企业已付银行未付
    BANK_RECEIVED("1"), BANK_PAID("2"), ENTERPRISE_RECEIVED("3"), ENTERPRISE_PAID("4");

    private final String code;

    BalanceDiffStatEnum(String code) {
        this.code = code;
    }

    public static boolean isConByCode(String code) {
        for (BalanceDiffStatEnum value : values()) {
            if (value.code.equals(code)) {
                return true;
            }
        }
        return false;
    }
}
