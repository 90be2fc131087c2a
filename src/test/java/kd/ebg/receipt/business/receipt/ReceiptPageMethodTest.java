/*
 * Checks ReceiptPageMethod paging over the two ACC1 receipts that one ReceiptSchedule run leaves
 * for the day. req fixes pageSize at 1, so each page holds one receipt, the total stays 2, and the
 * last-page flag turns on at page 2 and beyond. The date-limit setup is reused to show that the
 * paged method rejects the same range and otherwise reports a zero total.
 */
package kd.ebg.receipt.business.receipt;

import static kd.ebg.receipt.business.receipt.ReceiptMethodTest.req;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.ebg.receipt.business.StandInTest;
import kd.ebg.receipt.business.receipt.framework.ReceiptSchedule;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponseBody;

public class ReceiptPageMethodTest extends StandInTest {

    /**
     * Pages are numbered from 1 here. The end date is fixed one day after the schedule day.
     */
    QueryReceiptResponseBody page(String start, int num) throws Exception {
        return new ReceiptPageMethod().executeClientRequest(req(ACC1, "", "", start, "20240302", num), context()).getBody();
    }

    @Test
    void pagedQuery() throws Exception {
        ReceiptSchedule.start("20240301");
        QueryReceiptResponseBody first = page("20240301", 1);
        assertEquals(1, first.getDetails().size());
        assertEquals(2, first.getTotalCount());
        assertEquals(1, first.getPageNum());
        assertEquals(1, first.getPageSize());
        assertFalse(first.isLastPage());
        QueryReceiptResponseBody last = page("20240301", 2);
        assertEquals(1, last.getDetails().size());
        // Different file names show that page 2 does not repeat page 1.
        assertNotEquals(first.getDetails().get(0).getFileName(), last.getDetails().get(0).getFileName());
        assertTrue(last.isLastPage());
        // A page past the end is empty rather than an error, and it is still flagged as the last
        // page.
        QueryReceiptResponseBody beyond = page("20240301", 3);
        assertTrue(beyond.getDetails().isEmpty());
        assertTrue(beyond.isLastPage());
    }

    @Test
    void queryDateLimit() throws Exception {
        ReceiptSchedule.start("20240301");
        ReceiptMethodTest.limit();
        assertEquals("当前查询日期范围不能在限制查询日期[2024-03-03]之前。", assertThrows(RuntimeException.class,
                () -> new ReceiptPageMethod().executeClientRequest(req(ACC1, "", "", "20240301", "20240301", 1), context()))
                .getMessage());
        // With the later end date the call does not throw, but the total is zero, as in the
        // non-paged test.
        assertEquals(0, page("20240301", 1).getTotalCount());
    }
}
