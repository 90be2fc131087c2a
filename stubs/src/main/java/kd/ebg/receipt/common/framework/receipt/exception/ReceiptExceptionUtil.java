// Stand-in for the receipt common module's exception text helper.
package kd.ebg.receipt.common.framework.receipt.exception;

public class ReceiptExceptionUtil {

    /** The message (the class name when there is none), cut to length characters. */
    public static String formatException(Throwable e, int length) {
        if (e == null) {
            return "";
        }
        String message = e.getMessage();
        if (message == null || message.isEmpty()) {
            message = e.getClass().getName();
        }
        return message.length() > length ? message.substring(0, length) : message;
    }
}
