// Stand-in for the receipt common module's match flag of a receipt (SATRT sic).
package kd.ebg.receipt.common.constant;

public enum MatchStatusEnum {

    SATRT(0), SUCCESS(1), FAIL(2);

    private final int id;

    MatchStatusEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
