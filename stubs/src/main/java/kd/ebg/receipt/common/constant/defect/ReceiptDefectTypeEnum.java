// Stand-in for the receipt common module's defect type of a task; the code is the constant's name.
package kd.ebg.receipt.common.constant.defect;

public enum ReceiptDefectTypeEnum {

    NULL, OTHER, FINISH, HTTP_ERROR, SFTP_ERROR, ACC_UN_PERMISSION, PUSH_DEFECT_RECEIPT, UN_PUSH_RECEIPT;

    public String getCode() {
        return name();
    }
}
