/*
 * Tests how ReceiptTaskHandleUtils stores receipt JSON per detail id in the receipt_json table. It
 * also checks that a later match run, via TaskFactory, deletes the JSON of details it matched.
 */
package kd.ebg.receipt.business.receipt.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.ebg.receipt.business.StandInTest;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import standin.Store;

class ReceiptTaskHandleUtilsTest extends StandInTest {

    private final ReceiptTaskHandleUtils utils = ReceiptTaskHandleUtils.getInstance();

    @Test
    void storesNonEmptyJsonPerDetailId() {
        // Only detail 1 is stored: detail 2's JSON is empty, and the third detail has no id even
        // though its JSON is not empty.
        utils.handReceiptJsonRecord(Arrays.asList(detail(1L, "f1", "{\"a\":1}"), detail(2L, "f2", ""),
                detail(null, "f3", "{}")));
        assertEquals("{\"a\":1}", Store.row("receipt_json", 1L));
        assertEquals(1, Store.rows("receipt_json").size());
    }

    @Test
    void onDownloadTakesJsonByFileNameThenMatchDeletesMatched() {
        DownloadListDetail matched = detail(3L, "f3", null);
        matched.setDetailNo("6222000000000001-2024-03-01-R001-100.00-2024-03-01");
        DownloadListDetail unmatched = detail(4L, "f4", "J4");
        unmatched.setDetailNo("none");
        // A detail with no JSON of its own takes the JSON of the downloaded entry with the same
        // file name (f3 gives J3). Detail 4 keeps its own J4, and f5 matches no detail, so it is
        // dropped.
        utils.handReceiptJsonRecordOnDownload(Arrays.asList(matched, unmatched),
                Arrays.asList(detail(null, "f3", "J3"), detail(null, "f5", "J5")));
        assertEquals("J3", Store.row("receipt_json", 3L));
        assertEquals("J4", Store.row("receipt_json", 4L));
        assertEquals(2, Store.rows("receipt_json").size());

        DownloadListTask task = new DownloadListTask();
        task.setId(9L);
        task.setAccNo(ACC1);
        task.setBankVersionId(VERSION);
        task.setBankLoginId(LOGIN);
        task.setCustomNo(CUSTOM_ID);
        task.setTransDate(LocalDate.of(2024, 3, 1));
        task.setStatus(TaskStatus.CHECKED.getId());
        new DownloadTaskService().update(task);
        matched.setRefid(9L);
        unmatched.setRefid(9L);
        new DownloadListDetailService().saveAll(Arrays.asList(matched, unmatched));
        // The task has to be saved as CHECKED, with both details pointing to it, before the match
        // run. Afterwards the matched detail's JSON is gone and only J4 remains.
        ReceiptHandlerRequest request = request("match", "2024-03-01", 9L);
        request.setAccNo(ACC1);
        TaskFactory.getTask(request).doBiz();
        assertEquals(Collections.singletonList("J4"), Store.rows("receipt_json"));
    }

    private static DownloadListDetail detail(Long id, String fileName, String json) {
        DownloadListDetail detail = new DownloadListDetail();
        detail.setId(id);
        detail.setFileName(fileName);
        detail.setReceiptJson(json);
        return detail;
    }
}
