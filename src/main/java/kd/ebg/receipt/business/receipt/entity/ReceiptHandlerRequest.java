/*
 * Carries the parameters of one receipt handling call: the handler type code matched by
 * HandlerType.getTaskByType, account and bank identifiers, the receipt date and task details.
 * Apart from isToday it is a plain mutable holder.
 */
package kd.ebg.receipt.business.receipt.entity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class ReceiptHandlerRequest {
    //类型
    private String type;

    //账号
    private String accNo;

    //银行版本
    private String bankVersion;
    //银企连id
    private String bankLoginId;
    //租户id
    private String customId;

    //回单日期
    private String transDate;

    //批量回单序号
    private String batchSeqId;

    //任务id
    private long taskId;

    //是否批量下载
    private boolean isBatchDownload = false;

    //任务状态
    private Integer taskStatus;

    /**
     * Reads transDate with the pattern yyyyMMdd and compares it with the current date in the
     * system default zone; a value not fitting that pattern makes LocalDate.parse throw
     * DateTimeParseException.
     */
    public boolean isToday() {
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMdd");
        if (transDate != null) {
            LocalDate date = LocalDate.parse(transDate, dtf);
            return LocalDate.now().isEqual(date);//今天日期
        } else {
            // A missing date is filled in with today's date, so this check has a side effect:
            // afterwards getTransDate is non-null, and the method reports true.
            this.transDate = LocalDate.now().format(dtf);
        }
        return true;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    /**
     * Stays false until setBatchDownload is called.
     */
    public boolean isBatchDownload() {
        return isBatchDownload;
    }

    public void setBatchDownload(boolean batchDownload) {
        isBatchDownload = batchDownload;
    }

    public Integer getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }
}
