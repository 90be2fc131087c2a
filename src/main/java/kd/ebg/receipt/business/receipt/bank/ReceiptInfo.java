/*
 * Holds one receipt found by a query. ReceiptResponseEB collects these in its receiptInfos list,
 * each with its account, date, file names, detail number, bank-side path and an upload flag.
 */
package kd.ebg.receipt.business.receipt.bank;

import java.time.LocalDate;

/**
 * 一条回单的查询结果。字段名与ReceiptDetail一致，由FieldUtils.fieldsCopy按名复制。
 */
public class ReceiptInfo {
    private String accNo;
    /**
     * A LocalDate here, whereas ReceiptSchedule gives ReceiptHandlerRequest its transDate as
     * yyyyMMdd text.
     */
    private LocalDate transDate;
    private String fileName;
    private String uploadFileName;
    private String detailNo;
    private String bankFilePath;
    /**
     * Starts at 0 when not set; this class gives its values no meaning.
     */
    private int uploadFlag;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    public String getDetailNo() {
        return detailNo;
    }

    public void setDetailNo(String detailNo) {
        this.detailNo = detailNo;
    }

    public String getBankFilePath() {
        return bankFilePath;
    }

    public void setBankFilePath(String bankFilePath) {
        this.bankFilePath = bankFilePath;
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }
}
