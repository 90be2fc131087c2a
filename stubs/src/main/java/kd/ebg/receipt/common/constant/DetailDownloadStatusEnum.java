// Stand-in for the receipt common module's transaction-detail download flag of a task.
package kd.ebg.receipt.common.constant;

public enum DetailDownloadStatusEnum {

    UN_DOWNLOAD(0), DOWNLOAD_SUCCESS(1);

    private final int id;

    DetailDownloadStatusEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
