package kd.ebg.egf.common.framework.frame;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the gateway's sequence numbers: unique numeric strings from one increasing counter
 * (seeded from the clock).
 */
public class Sequence {

    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000L);

    public static String gen16Sequence() {
        return String.format("%016d", NEXT.incrementAndGet());
    }

    public static String gen18Sequence() {
        return String.format("%018d", NEXT.incrementAndGet());
    }

    public static String genSequence() {
        return String.valueOf(NEXT.incrementAndGet());
    }
}
