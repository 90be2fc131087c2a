// Stand-in for the receipt common module's settings lookup: the store's settings over fixed defaults.
package kd.ebg.receipt.common.utils;

import java.io.File;
import java.util.Map;

import com.google.common.collect.Maps;

import standin.Store;

public class PropertiesConstantsUtils {

    private static final Map<String, String> DEFAULTS = Maps.newHashMapWithExpectedSize(16);

    static {
        String root = System.getProperty("java.io.tmpdir") + File.separator + "ebg-receipt" + File.separator;
        DEFAULTS.put("NOT_PAYMENT_ALLOW", "true");
        DEFAULTS.put("receiptAutoRetryDownload", "true");
        DEFAULTS.put("retryReceiptTaskNum", "1");
        DEFAULTS.put("reconciliationNotByAccNo", "");
        DEFAULTS.put("testEnv", "false");
        DEFAULTS.put("PERMISSION", "无权限");
        DEFAULTS.put("UN_APPLY_PERMISSION", "未申请权限");
        DEFAULTS.put("UN_OPEN", "未开通");
        DEFAULTS.put("bakPath", new File(root + "bak").getPath());
        DEFAULTS.put("fileServerPath", new File(root + "fileserver").getPath());
    }

    /** Never null: "" for an unknown key without a setting. */
    public static String getValue(String key) {
        if (key == null) {
            return "";
        }
        String defaultValue = DEFAULTS.get(key);
        return Store.setting(key, defaultValue == null ? "" : defaultValue);
    }
}
