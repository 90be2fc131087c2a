// Stand-in for the receipt common module's retryable errors, told by a fragment of the message.
package kd.ebg.receipt.common.framework.receipt.constant;

public enum RetryErrorEnum {

    CONNECTION_RESET("Connection reset"), CONNECT_TIMED_OUT("connect timed out"), READ_TIMED_OUT("Read timed out");

    private final String fragment;

    RetryErrorEnum(String fragment) {
        this.fragment = fragment;
    }

    public static boolean isNeedRetryByMsg(String message) {
        if (message == null) {
            return false;
        }
        for (RetryErrorEnum value : values()) {
            if (message.contains(value.fragment)) {
                return true;
            }
        }
        return false;
    }
}
