package kd.ebg.egf.common.framework.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBServiceException;
import standin.Store;

/**
 * Stand-in for the gateway's front-proxy lock: one in-process lock per bank version and key. The lock
 * belongs to a bank version the registry serves; for any other the registry's error is thrown.
 */
public class FEPAccessUtil {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    /** Waits up to 30 seconds for the lock; null when it was not got. */
    public static FEPAccess access(String bankVersionId, String key) {
        if (bankVersionId == null || Store.row("bank_version", bankVersionId) == null) {
            throw new EBServiceException(ResManager.loadKDString("未找到实现", "BankBundleManager_0",
                    "ebg-receipt-business", new Object[0]) + "：FEPAccess，bankVersionID：" + bankVersionId);
        }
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
