// Stand-in for the receipt common module's upload flag of a task.
package kd.ebg.receipt.common.constant;

public enum UploadTaskStatusEnum {

    UN_UPLOAD(0), UPLOAD_SUCCESS(1), UPLOAD_FAIL(2);

    private final int id;

    UploadTaskStatusEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
