package kd.ebg.egf.common.context;

import org.slf4j.MDC;

import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Stand-in for the gateway's per-thread request context: who asks (customer, bank login, bank
 * version), for which business, the log sequence numbers, and the state of the current call.
 */
public class EBContext {

    private static final ThreadLocal<EBContext> CONTEXT = new ThreadLocal<>();

    private String customID;
    private String bankLoginID;
    private String bankVersionID;
    private String logBizSeqID;
    private String bizSeqID;
    private String logRequestSeqID;
    private String bizName;
    private String loggerBatchNo;
    private String loggerDetailNo;
    private String loggerBankNo;
    private String type;
    private BankAcnt bankAcnt;
    private String processFlag;
    private Exception exceptionMsg;

    public static Builder builder() {
        return new Builder();
    }

    /** The context of the current thread, or null. */
    public static EBContext getContext() {
        return CONTEXT.get();
    }

    public static void setContext(EBContext context) {
        CONTEXT.set(context);
    }

    public static void destroy() {
        CONTEXT.remove();
    }

    /** Makes sure the current thread has a context (an empty one when it has none). */
    public static void initParameter() {
        if (CONTEXT.get() == null) {
            CONTEXT.set(new EBContext());
        }
    }

    public String getCustomID() {
        return customID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public String getLogBizSeqID() {
        return logBizSeqID;
    }

    public String getBizSeqID() {
        return bizSeqID;
    }

    public String getLogRequestSeqID() {
        return logRequestSeqID;
    }

    public String getBizName() {
        return bizName;
    }

    public String getLoggerBatchNo() {
        return loggerBatchNo;
    }

    public String getLoggerDetailNo() {
        return loggerDetailNo;
    }

    public String getLoggerBankNo() {
        return loggerBankNo;
    }

    public String getType() {
        return type;
    }

    /** Also puts the type into the MDC under "type". */
    public void setType(String type) {
        this.type = type;
        MDC.put("type", type);
    }

    public BankAcnt getBankAcnt() {
        return bankAcnt;
    }

    public void setBankAcnt(BankAcnt bankAcnt) {
        this.bankAcnt = bankAcnt;
    }

    public String getProcessFlag() {
        return processFlag;
    }

    public void setProcessFlag(String processFlag) {
        this.processFlag = processFlag;
    }

    public Exception getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(Exception exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    /** Builds a context; every field starts as null. */
    public static class Builder {
        private final EBContext context = new EBContext();

        public Builder customID(String customID) {
            context.customID = customID;
            return this;
        }

        public Builder bankLoginID(String bankLoginID) {
            context.bankLoginID = bankLoginID;
            return this;
        }

        public Builder bankVersionID(String bankVersionID) {
            context.bankVersionID = bankVersionID;
            return this;
        }

        public Builder logBizSeqID(String logBizSeqID) {
            context.logBizSeqID = logBizSeqID;
            return this;
        }

        public Builder bizSeqID(String bizSeqID) {
            context.bizSeqID = bizSeqID;
            return this;
        }

        public Builder logRequestSeqID(String logRequestSeqID) {
            context.logRequestSeqID = logRequestSeqID;
            return this;
        }

        public Builder bizName(String bizName) {
            context.bizName = bizName;
            return this;
        }

        public Builder loggerBatchNo(String loggerBatchNo) {
            context.loggerBatchNo = loggerBatchNo;
            return this;
        }

        public Builder loggerDetailNo(String loggerDetailNo) {
            context.loggerDetailNo = loggerDetailNo;
            return this;
        }

        public Builder loggerBankNo(String loggerBankNo) {
            context.loggerBankNo = loggerBankNo;
            return this;
        }

        public EBContext build() {
            return context;
        }
    }
}
