// Stand-in for the receipt common module's logger: a thin wrapper of an slf4j Logger.
package kd.ebg.receipt.common.framework.frame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBGLogger {

    private static final EBGLogger INSTANCE = new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> type) {
        return new EBGLogger(LoggerFactory.getLogger(type));
    }

    public void info(String pattern, Object... args) {
        logger.info(pattern, args);
    }

    public void infoIndex(String pattern, Object... args) {
        logger.info(pattern, args);
    }

    public void monitorInfo(String pattern, Object... args) {
        logger.info(pattern, args);
    }

    public void error(String message, Throwable e) {
        logger.error(message, e);
    }

    public void monitorError(String message, Throwable e) {
        logger.error(message, e);
    }
}
