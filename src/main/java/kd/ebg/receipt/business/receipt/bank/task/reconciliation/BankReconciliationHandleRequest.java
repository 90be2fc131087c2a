/*
 * Carries the context for one bank reconciliation task step. It has the same date, account, task,
 * bank version, login and type fields as the receipt handle request, plus a list of
 * ReconciliationDetail entries and a ReconciliationInfo task object. TypeEnum names the step kinds
 * with localized descriptions, while type stays a free String. The Builder gathers values through
 * chained calls, and build() copies them into a new instance through the setters, passing the list
 * and task object by reference.
 */
package kd.ebg.receipt.business.receipt.bank.task.reconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;

public class BankReconciliationHandleRequest extends BankRequest {
    private  LocalDate transDate;
    private String accNo;
    private Long taskId;
    private  Integer taskStatus;
    private  String bankVersionId;
    private String bankLoginId;
    private String type;
    /**
     * Starts as an empty list with room for 16 entries; getDetails returns this same list, so
     * adding to it changes the request.
     */
    private List<ReconciliationDetail> details = new ArrayList<>(16);
    /**
     * A fresh ReconciliationInfo is made per instance, so getTask() is non-null unless
     * setTask(null) is called.
     */
    private ReconciliationInfo task = new ReconciliationInfo();

    /**
     * Each constant wraps a MultiLangEnumBridge made from three strings. getDesc() calls
     * loadKDString() each time, and because constants are shared, setDesc() changes the
     * description for every user of that constant.
     */
    public enum TypeEnum{
        DOWNLOAD(new MultiLangEnumBridge("下载","BankReconciliationHandleRequest_0","ebg-receipt-business")),
        IS_SUPPORT_TOADY(new MultiLangEnumBridge("判断是否支持当日回单","BankReconciliationHandleRequest_1","ebg-receipt-business")),
        IS_SUPPORT_PUSH_ALL(new MultiLangEnumBridge("判断是否支持批量推送回单。","BankReconciliationHandleRequest_2","ebg-receipt-business")),
        FETCH(new MultiLangEnumBridge("获取回单列表","BankReconciliationHandleRequest_3","ebg-receipt-business"));

        private MultiLangEnumBridge desc;

        TypeEnum(MultiLangEnumBridge desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc.loadKDString();
        }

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

    public List<ReconciliationDetail> getDetails() {
        return details;
    }

    public void setDetails(List<ReconciliationDetail> details) {
        this.details = details;
    }

    public ReconciliationInfo getTask() {
        return task;
    }

    public void setTask(ReconciliationInfo task) {
        this.task = task;
    }

    public static BankReconciliationHandleRequest.Builder builder() {
        return new BankReconciliationHandleRequest.Builder();
    }

    public static class Builder {
        String bankLoginId;
        String bankVersionId;
        String type;
       LocalDate transDate;
        String accNo;
        Long taskId;
        Integer taskStatus;
        /**
         * Unlike the scalar fields, these two default to a new empty list and a new
         * ReconciliationInfo per builder, so build() without details() or task() still yields
         * non-null values; passing null explicitly does store null.
         */
        private List<ReconciliationDetail> details = new ArrayList<>(16);
        private ReconciliationInfo task = new ReconciliationInfo();

        public BankReconciliationHandleRequest.Builder bankLoginId(String bankLoginId) {
            this.bankLoginId = bankLoginId;
            return this;
        }

        public BankReconciliationHandleRequest.Builder bankVersionId(String bankVersionId) {
            this.bankVersionId = bankVersionId;
            return this;
        }

        public BankReconciliationHandleRequest.Builder type(String type) {
            this.type = type;
            return this;
        }

        public BankReconciliationHandleRequest.Builder accNo(String accNo) {
            this.accNo = accNo;
            return this;
        }

        /**
         * Takes a primitive long and boxes it to Long; skipping this call leaves taskId null in
         * the built request.
         */
        public BankReconciliationHandleRequest.Builder taskId(long taskId) {
            this.taskId = taskId;
            return this;
        }

        public BankReconciliationHandleRequest.Builder taskStatus(Integer taskStatus) {
            this.taskStatus = taskStatus;
            return this;
        }

        public BankReconciliationHandleRequest.Builder transDate(LocalDate transDate) {
            this.transDate = transDate;
            return this;
        }
        public BankReconciliationHandleRequest.Builder details(List<ReconciliationDetail> details) {
            this.details = details;
            return this;
        }

        public BankReconciliationHandleRequest.Builder task(ReconciliationInfo task) {
            this.task = task;
            return this;
        }


        /**
         * The builder's list and task object are handed over, not copied. Calling build() twice on
         * one builder therefore gives both requests the same list and ReconciliationInfo, and
         * changes made through one show in the other. The defaults the new request created for
         * these two fields are replaced here.
         */
        public BankReconciliationHandleRequest build() {
            BankReconciliationHandleRequest request = new BankReconciliationHandleRequest();
            request.setBankLoginId(bankLoginId);
            request.setBankVersionId(bankVersionId);
            request.setType(type);

            request.setAccNo(accNo);
            request.setTaskId(taskId);
            request.setTaskStatus(taskStatus);
            request.setTransDate(transDate);
            request.setDetails(details);
            request.setTask(task);


            return request;
        }
    }

}
