/*
 * Runs the full ReceiptSchedule chain for one day and checks the result through the task and
 * detail services. There must be one download task per receipt account, each finished and
 * uploaded, with every detail matched and uploaded. A second test passes an invalid date and reads
 * standard error, showing that a failing stage is logged under its name while later stages still
 * run.
 */
package kd.ebg.receipt.business.receipt.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.receipt.business.StandInTest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import standin.Store;

class ReceiptScheduleTest extends StandInTest {

    @Test
    void startTakesEveryReceiptAccountToFinishMatchedAndUploaded() {
        ReceiptSchedule.start("20240301");
        // Two tasks, one for each receipt account in the fixtures.
        List<DynamicObject> rows = Store.rows("receipt_download_task");
        assertEquals(2, rows.size());
        for (DynamicObject row : rows) {
            DownloadListTask task = new DownloadTaskService().findById(row.getLong("id"));
            List<DownloadListDetail> details = new DownloadListDetailService().selectByRefId(task.getId());
            assertEquals(TaskStatus.FINISH.getId(), task.getStatus());
            assertEquals(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId(), task.getUploadFlag());
            // ACC1 has two receipts that day and the other account has one. matchNum must equal
            // the detail count, so nothing is left unmatched.
            assertEquals(ACC1.equals(task.getAccNo()) ? 2 : 1, details.size());
            assertEquals(details.size(), task.getMatchNum());
            for (DownloadListDetail detail : details) {
                assertEquals(MatchStatusEnum.SUCCESS.getId(), detail.getMatchFlag());
                assertEquals(UploadStatusEnum.UPLOAD_SUCCESS.getId(), detail.getUploadFlag());
            }
        }
    }

    @Test
    void stageFailureIsLoggedAndTheChainGoesOn() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard error is captured as UTF-8 because the logged stage names carry non-ASCII text.
        // It is restored in finally.
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            // The month and day fields of this date are out of range, so the create stage throws.
            ReceiptSchedule.start("20241345");
        } finally {
            System.setErr(err);
        }
        String log = out.toString("UTF-8");
        // Log entries from both the create stage and the reconciliation upload stage show the
        // chain kept going after the first failure.
        assertTrue(log.contains("ebg-receiptSchedule-create-subProcess异常"));
        assertTrue(log.contains("ebg-receiptSchedule-upload_reconciliation-subProcess异常"));
    }
}
