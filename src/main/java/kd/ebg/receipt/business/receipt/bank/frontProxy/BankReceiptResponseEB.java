/*
 * The code, message and data result of front-proxy file operations, built by
 * AbstractFrontProxySftp's success and fail helpers. data is typed Object, so callers cast it
 * according to the operation that ran.
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy;

/**
 * 前置机回单文件操作的结果：data为下载后的本地文件路径、文件名列表(List&lt;String&gt;)或文件大小(十进制字符串)。
 */
public class BankReceiptResponseEB {
    private int code;
    private String message;
    private Object data;

    /**
     * SUCCESS is 0 and FAIL is 1. An unset code field is also 0, so a fresh response reads as
     * success.
     */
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
