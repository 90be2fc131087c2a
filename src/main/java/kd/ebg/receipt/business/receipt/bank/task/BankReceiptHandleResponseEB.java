package kd.ebg.receipt.business.receipt.bank.task;

/**
 * 银行回单处理结果：data为回单明细列表(List&lt;DownloadListDetail&gt;或List&lt;ReconciliationDetail&gt;)。
 */
public class BankReceiptHandleResponseEB {
    private int code;
    private String message;
    private Object data;

    public enum ResultEnum {
        SUCCESS(0),
        FAIL(1);

        private final int code;

        ResultEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
