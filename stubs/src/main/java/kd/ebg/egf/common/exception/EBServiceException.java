package kd.ebg.egf.common.exception;

/**
 * Stand-in for the gateway's service exception (unchecked).
 */
public class EBServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EBServiceException(String message) {
        super(message);
    }

    public EBServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
