package kd.bos.login.utils.sms.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.id.ID;
import standin.Store;

/**
 * Stand-in for the platform's SMS sender: records every message in the store table "sent_sms"
 * ({mobile, text, signature}) and reports true only for a non-empty mobile.
 */
public class KDSMSSender {

    public boolean sendMessage(String mobile, String text, String signature) {
        Map<String, Object> sms = new LinkedHashMap<>(4);
        sms.put("mobile", mobile);
        sms.put("text", text);
        sms.put("signature", signature);
        Store.put("sent_sms", ID.genLongId(), sms);
        return mobile != null && !mobile.isEmpty();
    }
}
