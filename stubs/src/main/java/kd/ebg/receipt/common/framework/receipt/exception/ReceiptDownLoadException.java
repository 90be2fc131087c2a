// Stand-in for the receipt common module's download exception (unchecked).
package kd.ebg.receipt.common.framework.receipt.exception;

public class ReceiptDownLoadException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ReceiptDownLoadException(String message) {
        super(message);
    }
}
