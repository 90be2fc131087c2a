package kd.ebg.egf.common.framework.lock;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the gateway's front-proxy lock handle: a held in-process lock.
 */
public class FEPAccess {

    private final ReentrantLock lock;
    private boolean released;

    FEPAccess(ReentrantLock lock) {
        this.lock = lock;
    }

    /** Unlocks once; a handle already released, or held by another thread, is left alone. */
    public void release() {
        if (!released && lock.isHeldByCurrentThread()) {
            lock.unlock();
            released = true;
        }
    }
}
