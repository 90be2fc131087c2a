/*
 * Tests BalanceReconciliationConvert in both directions for the balance reconciliation query and
 * the balance feedback. Query requests are converted to a bank request, run through the file-based
 * query implementation that BankBundleManager picks for VERSION, and converted back. Tasks and
 * their details are either saved directly or created by a ReceiptSchedule run. Feedback tests
 * check field-by-field copying and which missing or invalid fields raise IllegalArgumentException.
 */
package kd.ebg.receipt.business.receipt.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.ebg.receipt.business.StandInTest;
import kd.ebg.receipt.business.receipt.atom.IBalanceReconciliationQuery;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryRequest;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationRequestEB;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationResponseEB;
import kd.ebg.receipt.business.receipt.framework.ReceiptSchedule;
import kd.ebg.receipt.business.receipt.query.balanceReconciliation.FileBalanceReconciliationQueryImpl;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.entity.biz.RequestHeader;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationRequest;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationRequestBody;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationResponseBody;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationRequest;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationRequestBody;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationResponseBody;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import standin.Store;

class BalanceReconciliationConvertTest extends StandInTest {

    static final int UP = UploadStatusEnum.UPLOAD_SUCCESS.getId();

    /**
     * Saves the task first so that t.getId() is set before the details refer to it. Details come
     * in triples of number, protocol number and upload flag; a length that is not a multiple of
     * three, or a wrong element type, fails with an exception.
     */
    static void task(String accNo, String day, Object... details) {
        ReconciliationInfo t = new ReconciliationInfo();
        t.setAccNo(accNo);
        t.setBankVersionId(VERSION);
        t.setBankLoginId(LOGIN);
        t.setTransDate(LocalDate.parse(day));
        new ReconciliationDownloadTaskService().save(t);
        for (int i = 0; i < details.length; i += 3) {
            ReconciliationDetail d = new ReconciliationDetail();
            d.setRefid(t.getId());
            d.setReconciliationNo((String) details[i]);
            d.setReconciliationProtocolNo((String) details[i + 1]);
            d.setUploadFlag((Integer) details[i + 2]);
            new ReconciliationDownloadListDetailRepository().save(d);
        }
    }

    /**
     * The end month is fixed at 202403 and the page size at 1 for every call. The check on the
     * implementation type makes sure the result comes from the file-based query and not some other
     * bank implementation.
     */
    static BalanceReconciliationQueryResponseEB query(String start, String protocol, String subBizType, int page) {
        RequestHeader h = new RequestHeader();
        h.setAccNo(ACC1);
        h.setCustomId(CUSTOM_ID);
        h.setBizType("balanceReconciliationQuery");
        h.setSubBizType(subBizType);
        QueryBalanceReconciliationRequestBody b = new QueryBalanceReconciliationRequestBody();
        b.setReconciliationYearMonthStart(start);
        b.setReconciliationYearMonthEnd("202403");
        b.setReconciliationProtocolNo(protocol);
        b.setPageNum(page);
        b.setPageSize(1);
        QueryBalanceReconciliationRequest r = new QueryBalanceReconciliationRequest();
        r.setHeader(h);
        r.setBody(b);
        BalanceReconciliationQueryRequest q = BalanceReconciliationConvert.convert(r);
        IBalanceReconciliationQuery impl = BankBundleManager.getInstance().getImpl(VERSION, IBalanceReconciliationQuery.class, q);
        assertTrue(impl instanceof FileBalanceReconciliationQueryImpl);
        return impl.doBiz(q);
    }

    static List<String> nos(QueryBalanceReconciliationResponseBody body) {
        return body.getReceiptInfos().stream().map(d -> d.getReconciliationNo()).collect(Collectors.toList());
    }

    @Test
    void queryListsUploadedStatementsOfAccountAndMonths() {
        // ACC1 in March has two uploaded statements and one unuploaded one (RN3). The other tasks
        // fall outside the month range (RN4 is April, RN6 is February) or belong to ACC2 (RN5), so
        // each later filter can be traced.
        task(ACC1, "2024-03-01", "RN1", "P1", UP, "RN2", "P2", UP, "RN3", "P1", UploadStatusEnum.UN_UPLOAD.getId());
        task(ACC1, "2024-04-01", "RN4", "P1", UP);
        task(ACC2, "2024-03-01", "RN5", "P1", UP);
        task(ACC1, "2024-02-01", "RN6", "P1", UP);
        // Only RN1 passes every filter: RN3 shares protocol P1 but is not uploaded, and RN4, RN5
        // and RN6 fail the month or account filter.
        assertEquals(Arrays.asList("RN1"), nos(BalanceReconciliationConvert.convert(query("202403", "P1", null, 0)).getBody()));
        // Widening the start to 202402 adds RN6. The expected order follows the order the tasks
        // were saved, not the month. Although the page size is 1, all three rows come back,
        // because the query is not paged without the page sub-type.
        assertEquals(Arrays.asList("RN1", "RN2", "RN6"), nos(BalanceReconciliationConvert.convert(query("202402", null, null, 0)).getBody()));
        // Under the page sub-type, 202403 has two uploaded rows (RN1, RN2). With a page size of 1,
        // page 2 holds RN2 and is the last page, while page 1 is not.
        BalanceReconciliationQueryResponseEB eb = query("202403", null, "balanceReconciliationQueryPage", 2);
        assertEquals(2, eb.getTotalCount());
        QueryBalanceReconciliationResponseBody body = BalanceReconciliationConvert.convert(eb).getBody();
        assertEquals(Arrays.asList("RN2"), nos(body));
        assertEquals(Arrays.asList(2, 1, true), Arrays.asList(body.getPageNum(), body.getPageSize(), body.isLastPage()));
        assertFalse(BalanceReconciliationConvert.convert(query("202403", null, "balanceReconciliationQueryPage", 1)).getBody().isLastPage());
        // A blank start month is rejected before any result is returned.
        assertEquals("查询开始月份不能为空。", assertThrows(IllegalArgumentException.class, () -> query(" ", null, null, 0)).getMessage());
    }

    /**
     * Runs the schedule for a yyyyMMdd day and returns ACC1's saved statement task. get() fails if
     * the run created no task for ACC1, and the assertion requires the task to have reached upload
     * success.
     */
    ReconciliationInfo scheduleStatementTask(String day) {
        ReceiptSchedule.start(day);
        context();
        ReconciliationInfo t = Store.<ReconciliationInfo>rows("reconciliation_task").stream().filter(o -> ACC1.equals(o.getAccNo())).findFirst().get();
        assertEquals(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId(), t.getUploadFlag());
        return t;
    }

    @Test
    void monthlyStatementIsUploadedByScheduleAfterFirstDayAndListed() {
        // With monthly reconciliation on for the login, a run on 15 March gives a task dated 1
        // March, the first day of that month.
        Store.putLoginSettings(LOGIN, Collections.singletonMap("isMonthReconciliation", "true"));
        assertEquals(LocalDate.of(2024, 3, 1), scheduleStatementTask("20240315").getTransDate());
        assertEquals(Arrays.asList("RN001"), nos(BalanceReconciliationConvert.convert(query("202403", "P001", null, 0)).getBody()));
    }

    @Test
    void queryByMonthsListsDailyStatementOfLastDayOfEndMonth() {
        // Without the monthly setting, a run on 31 March gives a task for that day. A
        // 202402–202403 query then lists its statement, which is the daily statement of the end
        // month's last day.
        assertEquals(LocalDate.of(2024, 3, 31), scheduleStatementTask("20240331").getTransDate());
        assertEquals(Arrays.asList("RN001"), nos(BalanceReconciliationConvert.convert(query("202402", null, null, 0)).getBody()));
        // A protocol number that no statement carries filters every row out and leaves an empty
        // list.
        assertEquals(Collections.emptyList(), nos(BalanceReconciliationConvert.convert(query("202402", "P999", null, 0)).getBody()));
    }

    /**
     * The balance is always 9.99, and the header carries only the account and customer id.
     */
    static BalanceReconciliationRequest feedback(String yearMonth, String no, String status, String cause, String drct) {
        BalanceReconciliationRequestBody b = new BalanceReconciliationRequestBody();
        b.setReconciliationYearMonth(yearMonth);
        b.setReconciliationNo(no);
        b.setBalanceStatus(status);
        b.setAdjustCause(cause);
        b.setAcntDrct(drct);
        b.setBalance("9.99");
        RequestHeader h = new RequestHeader();
        h.setAccNo(ACC1);
        h.setCustomId(CUSTOM_ID);
        BalanceReconciliationRequest r = new BalanceReconciliationRequest();
        r.setHeader(h);
        r.setBody(b);
        return r;
    }

    @Test
    void feedbackIsCopiedByNameBothWays() {
        // The bank version in the converted header is not set on the request, so it must come from
        // the current context, which is VERSION.
        BalanceReconciliationRequestEB eb = BalanceReconciliationConvert.convert(feedback("202403", "RN1", "N", "1", "D"));
        assertEquals(Arrays.asList("202403", "RN1", "N", "1", "D", "9.99", VERSION), Arrays.asList(eb.getReconciliationYearMonth(),
                eb.getReconciliationNo(), eb.getBalanceStatus(), eb.getAdjustCause(), eb.getAcntDrct(), eb.getBalance(), eb.getHeader().getBankVersionID()));
        // With status Y, a null reconciliation number, cause and direction are all accepted.
        assertEquals("Y", BalanceReconciliationConvert.convert(feedback("202403", null, "Y", null, null)).getBalanceStatus());
        BalanceReconciliationResponseEB r = new BalanceReconciliationResponseEB();
        r.setReconciliationNo("RN1");
        r.setResult("S");
        r.setMessage("ok");
        BalanceReconciliationResponseBody body = BalanceReconciliationConvert.convert(r).getBody();
        assertEquals(Arrays.asList("RN1", "S", "ok"), Arrays.asList(body.getReconciliationNo(), body.getResult(), body.getMessage()));
    }

    static void rejects(String message, BalanceReconciliationRequest request) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, () -> BalanceReconciliationConvert.convert(request)).getMessage());
    }

    @Test
    void feedbackRejectsMissingOrWrongFields() {
        // Each call breaks one rule. A blank year-month or status is rejected; status N needs an
        // adjustCause, and "9" is not an accepted cause; with cause "2" a blank acntDrct is
        // rejected.
        rejects("对账年月不能为空。", feedback(" ", "RN1", "Y", null, null));
        rejects("余额核对状态不能为空。", feedback("202403", "RN1", "", null, null));
        rejects("余额调节原因类型字段(adjustCause)不能为空。", feedback("202403", "RN1", "N", null, "D"));
        rejects("余额调节原因类型字段(adjustCause)上传的参数有误，错误值：9。", feedback("202403", "RN1", "N", "9", "D"));
        rejects("账户方向字段(acntDrct)不能为空。", feedback("202403", "RN1", "N", "2", " "));
        Store.settings().put("reconciliationNotByAccNo", VERSION);
        rejects("对账单号不能为空。", feedback("202403", "", "Y", null, null));
    }
}
