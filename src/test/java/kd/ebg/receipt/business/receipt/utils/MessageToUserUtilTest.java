package kd.ebg.receipt.business.receipt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.ebg.receipt.business.StandInTest;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import standin.Store;

class MessageToUserUtilTest extends StandInTest {

    /**
     * Returns every alert_message row stored so far, so rows from earlier calls in the same test
     * are included.
     */
    private List<Map<String, Object>> alert(String way, String key, String receivers, String source) {
        Store.settings().put("receiptAlertWay", way);
        Store.settings().put(key, receivers);
        new MessageToUserUtil().sendAlertMsgToUser(EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class), "err", source);
        return Store.rows("alert_message");
    }

    @Test
    void mobile() {
        List<Map<String, Object>> records = alert("mobile", "receiptMobile", "a;b", "1");
        List<Map<String, Object>> sms = Store.rows("sent_sms");
        assertEquals(2, sms.size());
        assertEquals("a", sms.get(0).get("mobile"));
        assertEquals("b", sms.get(1).get("mobile"));
        assertEquals(2, records.size());
        records.forEach(r -> assertEquals("true", r.get("result")));
    }

    @Test
    void emptyMobileIsRecordedWithTheExceptionText() {
        // The empty middle entry sends no SMS. It still gets a record, second in order, carrying
        // the empty-mobile text and result "false".
        List<Map<String, Object>> records = alert("mobile", "receiptMobile", "a;;b", "1");
        assertEquals(2, Store.rows("sent_sms").size());
        assertEquals(3, records.size());
        assertTrue(((String) records.get(1).get("content")).contains("预警手机号为空。"));
        assertEquals("false", records.get(1).get("result"));
    }

    @Test
    void email() {
        // The mobile number set here adds no record under the email way; records holds only the
        // two mail entries.
        Store.settings().put("receiptMobile", "137");
        List<Map<String, Object>> records = alert("email", "receiptEmail", "x@e.cn;y@e.cn", "4");
        List<MessageInfo> mails = Store.rows("sent_message");
        assertEquals(2, mails.size());
        // Each mail carries a single address in its params.
        assertEquals(Collections.singletonMap("email", Collections.singletonList("y@e.cn")), mails.get(1).getParams());
        assertEquals("回单缺失报表预警。", mails.get(0).getMessageTitle().getLocaleValue_zh_CN());
        assertEquals("err", mails.get(0).getMessageContent().getLocaleValue_zh_CN());
        assertEquals(2, records.size());
        assertEquals("true", records.get(1).get("result"));
        assertEquals("x@e.cn", records.get(0).get("receiver"));
        assertEquals("y@e.cn", records.get(1).get("receiver"));
        // Source "1" picks a different title from source "4"; the new mail is third because rows
        // accumulate within the test.
        alert("email", "receiptEmail", "z@e.cn", "1");
        assertEquals("回单下载连接监控预警。", Store.<MessageInfo>rows("sent_message").get(2).getMessageTitle().getLocaleValue_zh_CN());
    }
}
