package kd.ebg.receipt.business.receipt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.receipt.business.StandInTest;
import standin.Store;

class AccessUtilsTest extends StandInTest {

    private static final String BANK_OFF = "%s的非支付通道已关闭，请在银行参数配置中开启'银行非支付通道开关'后重新发起请求";

    /**
     * Always uses row id 1, so the true-then-false sequence in the test relies on a later call
     * replacing the earlier row.
     */
    private void bankAllow(String value) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("aqap_object_properties"));
        row.set("attr_key", "bank_query_allow");
        row.set("object_id", VERSION);
        row.set("object_name", "BANK_BUSINESS");
        row.set("attr_value", value);
        Store.put("aqap_object_properties", 1L, row);
    }

    private String denied() {
        return assertThrows(EBServiceException.class, () -> AccessUtils.checkQueryAllowed(context())).getMessage();
    }

    private String deniedAs(String keyWord) {
        // The bank name in the message comes from the version's keyword; the row is put back so
        // the change is stored even if Store.row returns a copy.
        BankListEntity version = Store.row("bank_version", VERSION);
        version.setKeyWords(Collections.singletonList(keyWord));
        Store.put("bank_version", VERSION, version);
        return denied();
    }

    @Test
    void checkQueryAllowed() {
        AccessUtils.checkQueryAllowed(context());
        bankAllow("true");
        AccessUtils.checkQueryAllowed(context());
        bankAllow("false");
        assertEquals(String.format(BANK_OFF, "示例银行"), denied());
        // The bank row is still "false" here, yet the global message is the one thrown, so the
        // global switch is checked first.
        Store.settings().put("NOT_PAYMENT_ALLOW", "false");
        assertEquals("非支付通道已关闭，请在银企全局参数配置中开启“非支付通道开关”后重新发起请求。", denied());
    }

    @Test
    void bankNameGetsSuffixUnlessItEndsInBankOrHang() {
        bankAllow("false");
        // "示例" gets "银行" appended, while "示例分行" is used as it stands.
        assertEquals(String.format(BANK_OFF, "示例银行"), deniedAs("示例"));
        assertEquals(String.format(BANK_OFF, "示例分行"), deniedAs("示例分行"));
    }
}
