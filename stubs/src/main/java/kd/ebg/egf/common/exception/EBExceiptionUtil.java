package kd.ebg.egf.common.exception;

/**
 * Stand-in for the gateway's exception factories: every factory gives an EBServiceException.
 */
public class EBExceiptionUtil {

    public static EBServiceException preCheckException(String message) {
        return new EBServiceException(message);
    }

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message);
    }

    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message, cause);
    }

    /** Keeps the cause's message. */
    public static EBServiceException serviceException(Throwable cause) {
        return new EBServiceException(cause.getMessage(), cause);
    }

    public static String stackTraceString(StackTraceElement[] elements) {
        StringBuilder text = new StringBuilder();
        for (StackTraceElement element : elements) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(element);
        }
        return text.toString();
    }
}
