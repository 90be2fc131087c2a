// Stand-in for the receipt common module's logging context: puts the context's ids into the MDC.
package kd.ebg.receipt.common.framework.log;

import org.slf4j.MDC;

import kd.ebg.egf.common.context.EBContext;

public class MDCUtil {

    public static void initMDC(EBContext context) {
        if (context == null) {
            return;
        }
        put("customID", context.getCustomID());
        put("bankVersionID", context.getBankVersionID());
        put("bankLoginID", context.getBankLoginID());
        put("bizName", context.getBizName());
    }

    private static void put(String key, String value) {
        if (value != null) {
            MDC.put(key, value);
        }
    }
}
