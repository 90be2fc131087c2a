// Stand-in for the receipt common module's task status; same ids as the module's TaskStatus.
package kd.ebg.receipt.common.constant;

public enum TaskStatusEnum {

    CREATE(1), PROCESSING(2), COMPLETED(3), DOWNLOADING(4), DOWNLOADED(5), RETRYING(6),
    CHECKING(7), CHECKED(8), MATCHING(9), FINISH(10), FAILED(11);

    private final int id;

    TaskStatusEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
