// Stand-in for the receipt common module's upload flag of one receipt or statement file.
package kd.ebg.receipt.common.constant;

public enum UploadStatusEnum {

    UN_UPLOAD(0), UPLOAD_SUCCESS(1), UPLOAD_FAIL(2);

    private final int id;

    UploadStatusEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
