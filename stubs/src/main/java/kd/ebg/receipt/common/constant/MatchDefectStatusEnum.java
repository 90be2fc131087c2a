// Stand-in for the receipt common module's flag of a receipt whose match fields are incomplete.
package kd.ebg.receipt.common.constant;

public enum MatchDefectStatusEnum {

    YES("1"), NO("0");

    private final String code;

    MatchDefectStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
