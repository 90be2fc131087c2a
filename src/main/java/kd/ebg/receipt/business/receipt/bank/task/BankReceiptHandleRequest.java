/*
 * Carries the context for one bank receipt task step, in addition to what BankRequest carries:
 * transaction date, account number, task id and status, bank version and login ids, and a type
 * string. TypeEnum lists the step kinds with localized descriptions. The type field itself is a
 * plain String, so nothing here ties it to a TypeEnum constant. Instances come from the setters or
 * from the Builder, whose build() copies every collected field through the setters.
 */
package kd.ebg.receipt.business.receipt.bank.task;

import java.time.LocalDate;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankReceiptHandleRequest extends BankRequest {
    private  LocalDate transDate;
    private String accNo;
    private Long taskId;
    private  Integer taskStatus;
    private  String bankVersionId;
    private String bankLoginId;
    private String type;

    /**
     * Each constant wraps a MultiLangEnumBridge created from three strings, with keys numbered 0
     * to 3 in declaration order.
     */
    public enum TypeEnum{
        DOWNLOAD(new MultiLangEnumBridge("下载","BankReceiptHandleRequest_0","ebg-receipt-business")),
        IS_SUPPORT_TOADY(new MultiLangEnumBridge("判断是否支持当日回单。","BankReceiptHandleRequest_1","ebg-receipt-business")),
        IS_SUPPORT_PUSH_ALL(new MultiLangEnumBridge("判断是否支持批量推送回单。","BankReceiptHandleRequest_2","ebg-receipt-business")),
        FETCH(new MultiLangEnumBridge("获取回单列表","BankReceiptHandleRequest_3","ebg-receipt-business"));

        private MultiLangEnumBridge desc;

        TypeEnum(MultiLangEnumBridge desc) {
            this.desc = desc;
        }

        /**
         * Calls loadKDString() on every call instead of keeping a resolved string, so the text
         * comes from the bridge each time.
         */
        public String getDesc() {
            return desc.loadKDString();
        }

        /**
         * Enum constants are single shared instances, so replacing desc here changes getDesc() for
         * every user of that constant for the rest of the run.
         */
        public void setDesc(MultiLangEnumBridge desc) {
            this.desc = desc;
        }
    }


    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Integer getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static BankReceiptHandleRequest.Builder builder() {
        return new BankReceiptHandleRequest.Builder();
    }

    public static class Builder {
        String bankLoginId;
        String bankVersionId;
        String type;
       LocalDate transDate;
        String accNo;
        Long taskId;
        Integer taskStatus;

        public BankReceiptHandleRequest.Builder bankLoginId(String bankLoginId) {
            this.bankLoginId = bankLoginId;
            return this;
        }

        public BankReceiptHandleRequest.Builder bankVersionId(String bankVersionId) {
            this.bankVersionId = bankVersionId;
            return this;
        }

        public BankReceiptHandleRequest.Builder type(String type) {
            this.type = type;
            return this;
        }

        public BankReceiptHandleRequest.Builder accNo(String accNo) {
            this.accNo = accNo;
            return this;
        }

        /**
         * Takes a primitive long, so a null id cannot be passed; it is boxed to Long when stored,
         * and a builder that never calls this leaves taskId null.
         */
        public BankReceiptHandleRequest.Builder taskId(long taskId) {
            this.taskId = taskId;
            return this;
        }

        public BankReceiptHandleRequest.Builder taskStatus(Integer taskStatus) {
            this.taskStatus = taskStatus;
            return this;
        }

        public BankReceiptHandleRequest.Builder transDate(LocalDate transDate) {
            this.transDate = transDate;
            return this;
        }


        /**
         * Fields never set on the builder stay null in the result, because the setters copy values
         * without checks or defaults.
         */
        public BankReceiptHandleRequest build() {
            BankReceiptHandleRequest request = new BankReceiptHandleRequest();
            request.setBankLoginId(bankLoginId);
            request.setBankVersionId(bankVersionId);
            request.setType(type);

            request.setAccNo(accNo);
            request.setTaskId(taskId);
            request.setTaskStatus(taskStatus);
            request.setTransDate(transDate);

            return request;
        }
    }

}
