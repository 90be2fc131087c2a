// Stand-in for the receipt common module's alert record repository (store table "alert_message").
package kd.ebg.receipt.common.model.repository.monitor;

import java.util.Date;
import java.util.Map;

import com.google.common.collect.Maps;

import kd.bos.id.ID;
import standin.Store;

public class AlertMessageRepository {

    public void save(String messageSource, String alertType, String receiver, Date date, String content, String result) {
        Map<String, Object> record = Maps.newHashMapWithExpectedSize(6);
        record.put("messageSource", messageSource);
        record.put("alertType", alertType);
        record.put("receiver", receiver);
        record.put("date", date);
        record.put("content", content);
        record.put("result", result);
        Store.put("alert_message", ID.genLongId(), record);
    }
}
