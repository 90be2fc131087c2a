/*
 * Drives ReceiptMethod's client entry point end to end. Requests are parsed from JSON, and
 * receipts are produced by a ReceiptSchedule run for the day. The tests check the account-list
 * branch, the completeness and file flags, the date-limit properties and the error messages. The
 * helpers are static so that ReceiptPageMethodTest can reuse req and limit.
 */
package kd.ebg.receipt.business.receipt;

import static org.junit.jupiter.api.Assertions.*;

import java.time.format.DateTimeParseException;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.business.StandInTest;
import kd.ebg.receipt.business.receipt.framework.ReceiptSchedule;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponseBody;
import standin.Store;

public class ReceiptMethodTest extends StandInTest {

    /**
     * Relies on fastjson accepting unquoted keys and single quotes. pageSize is always 1; the
     * non-paged method is called with page 0.
     */
    static QueryReceiptRequest req(String acc, String sub, String ext, String start, String end, int page) {
        return JSON.parseObject(String.format("{header:{customId:'1001',accNo:'%s',subBizType:'%s',extData:'%s'},"
                + "body:{startDate:'%s',endDate:'%s',pageNum:%d,pageSize:1}}", acc, sub, ext, start, end, page),
                QueryReceiptRequest.class);
    }

    /**
     * Writes one aqap_object_properties row whose id doubles as its attr_key. Writing the same key
     * again replaces the earlier row, which is how queryDateLimit flips accno_search_limit.
     */
    static void prop(String key, String id, String name, String value) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("aqap_object_properties");
        row.set("id", key);
        row.set("attr_key", key);
        row.set("object_id", id);
        row.set("object_name", name);
        row.set("attr_value", value);
        Store.put("aqap_object_properties", key, row);
    }

    /** Floor 2024-03-02 for DEMO_DC; ACC1 limited. */
    static void limit() {
        // This bank-version-wide limit date is the one quoted in the error message of both
        // date-limit tests.
        prop("bank_search_detail_date", VERSION, "BANK_BUSINESS", "2024-03-03");
        // With false for ACC1, the range in queryDateLimit comes back empty; switching the value
        // to true lets the same range return both receipts.
        prop("accno_search_limit", ACC1, "ACCOUNT", "false");
    }

    /**
     * Non-paged query for ACC1 with empty subBizType and extData, under the fixture context.
     */
    QueryReceiptResponseBody query(String start, String end) {
        return new ReceiptMethod().executeClientRequest(req(ACC1, "", "", start, end, 0), context()).getBody();
    }

    /**
     * Returns the message of whatever RuntimeException the call throws. The end date is fixed and
     * only the start date varies.
     */
    String error(String acc, String start, EBContext ctx) {
        return assertThrows(RuntimeException.class, () -> new ReceiptMethod()
                .executeClientRequest(req(acc, "", "", start, "20240301", 0), ctx)).getMessage();
    }

    @Test
    void receiptAccounts() {
        // Turning receipts off on ACC2 leaves ACC1 as the only account listed for VERSION.
        BankAcnt acc2 = Store.row("bank_acnt", ACC2);
        acc2.setHasReceipt(false);
        Store.put("bank_acnt", ACC2, acc2);
        // The receiptAccount subBizType answers in the response's extData, and the request's
        // extData names the bank version to list.
        JSONObject json = JSON.parseObject(new ReceiptMethod()
                .executeClientRequest(req("", "receiptAccount", VERSION, "", "", 0), context()).getExtData());
        assertEquals("success", json.getString("status"));
        assertEquals(1, json.getJSONArray("data").size());
        JSONObject acnt = json.getJSONArray("data").getJSONObject(0);
        assertEquals(ACC1, acnt.getString("accNo"));
        assertEquals("示例公司一", acnt.getString("accName"));
        assertEquals("DEMOCNBJ", acnt.getString("swiftCode"));
        assertEquals(LOGIN, acnt.getString("bankLoginId"));
        // An unknown bank version still reports success, with an empty data array rather than an
        // error.
        json = JSON.parseObject(new ReceiptMethod()
                .executeClientRequest(req("", "receiptAccount", "OTHER", "", "", 0), context()).getExtData());
        assertEquals("success", json.getString("status"));
        assertTrue(json.getJSONArray("data").isEmpty());
    }

    @Test
    void receiptQueryAfterSchedule() {
        // The schedule run downloads and uploads the receipts that these queries then read back.
        ReceiptSchedule.start("20240301");
        QueryReceiptResponseBody body = query("20240301", "20240301");
        assertEquals(1, body.getCompleteFlag());
        assertEquals(1, body.getFileFlag());
        // File names are sorted before joining, so the assertion does not depend on the order the
        // details come back in.
        assertEquals("6222000000000001_20240301_R001_100.00.pdf,6222000000000001_20240301_R002_250.50.pdf",
                body.getDetails().stream().map(d -> d.getFileName()).sorted().collect(Collectors.joining(",")));
        body.getDetails().forEach(d -> {
            assertEquals(ACC1, d.getAccNo());
            assertEquals("2024-03-01", String.valueOf(d.getTransDate()));
            assertNotNull(d.getUploadFileName());
            assertTrue(d.getDetailNo().contains("-2024-03-01-"));
        });
        // Widening the range to a day the schedule has not processed turns the complete flag to 0.
        // Querying that day alone gives no details.
        assertEquals(0, query("20240301", "20240302").getCompleteFlag());
        assertTrue(query("20240302", "20240302").getDetails().isEmpty());
    }

    @Test
    void queryDateLimit() {
        ReceiptSchedule.start("20240301");
        limit();
        // A start date before the limit, for a limited account, is rejected with a message that
        // names the limit date.
        assertEquals("当前查询日期范围不能在限制查询日期[2024-03-03]之前。", error(ACC1, "20240301", context()));
        assertTrue(query("20240301", "20240302").getDetails().isEmpty());
        prop("accno_search_limit", ACC1, "ACCOUNT", "true");
        assertEquals(2, query("20240301", "20240302").getDetails().size());
    }

    @Test
    void errors() {
        // A blank start date gets the empty-date message. A dashed date is not turned into a
        // message; it surfaces as the parser's exception, so dates must be given as yyyyMMdd.
        assertEquals("查询开始日期不能为空。", error(ACC1, " ", context()));
        assertThrows(DateTimeParseException.class, () -> query("2024-03-01", "20240301"));
        // A context whose customer ID differs from the fixture's still fails, but the exception
        // must not be an EBServiceException. The thread context is set as well as passed in.
        EBContext other = EBContext.builder().customID("2002").bankVersionID(VERSION).bankLoginID(LOGIN).build();
        EBContext.setContext(other);
        assertFalse(assertThrows(RuntimeException.class, () -> new ReceiptMethod()
                .executeClientRequest(req(ACC1, "", "", "20240301", "20240301", 0), other)) instanceof EBServiceException);
        // An unknown bank version gets the message that names both the account and the version.
        EBContext nope = EBContext.builder().customID(CUSTOM_ID).bankVersionID("NOPE").bankLoginID(LOGIN).build();
        EBContext.setContext(nope);
        assertEquals("该账户“6222000000000001”对应的银行版本“NOPE”尚未支持电子回单功能。", error(ACC1, "20240301", nope));
        // With NOT_PAYMENT_ALLOW set to false, both the plain and the paged method refuse with the
        // closed-channel message; the paged one throws it as an EBServiceException.
        Store.settings().put("NOT_PAYMENT_ALLOW", "false");
        assertTrue(error(ACC1, "20240301", context()).startsWith("非支付通道已关闭"));
        assertTrue(assertThrows(EBServiceException.class, () -> new ReceiptPageMethod()
                .executeClientRequest(req(ACC1, "", "", "20240301", "20240301", 1), context())).getMessage().startsWith("非支付通道已关闭"));
    }
}
