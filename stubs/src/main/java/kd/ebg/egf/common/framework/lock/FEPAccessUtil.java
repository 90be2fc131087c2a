package kd.ebg.egf.common.framework.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the gateway's front-proxy lock: one in-process lock per bank version and key.
 */
public class FEPAccessUtil {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    /** Waits up to 30 seconds for the lock; null when it was not got. */
    public static FEPAccess access(String bankVersionId, String key) {
        ReentrantLock lock = LOCKS.computeIfAbsent(bankVersionId + "|" + key, k -> new ReentrantLock());
        try {
            return lock.tryLock(30, TimeUnit.SECONDS) ? new FEPAccess(lock) : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public static void release(FEPAccess access) {
        if (access != null) {
            access.release();
        }
    }
}
