/*
 * Runs the reconciliation stages (create, download and upload) through TaskFactory and checks the
 * reconciliation_task and reconciliation_detail rows they leave. A login setting switches between
 * daily and monthly tasks, and a settings list switches a bank to one task per login. A wrong SFTP
 * password or a deleted file drives the retry and failure paths.
 */
package kd.ebg.receipt.business.receipt.impl.task.reconciliation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.business.StandInTest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import standin.Store;

class ReconciliationTaskTest extends StandInTest {

    static final String DAY = "20240301", CREATE = "create_reconciliation", DOWNLOAD = "download_reconciliation";
    /**
     * This is the statement file expected for ACC1. The account, year-month, reconciliation number
     * and protocol number in its name are checked against the detail row's fields.
     */
    static final String DZD = "DZD_6222000000000001_202403_RN001_P001.pdf";

    /**
     * Uses the inherited request helper with the given date and task id. The id is 0 where the
     * stage finds its tasks by itself.
     */
    static void run(String type, String date, long taskId) {
        TaskFactory.getTask(request(type, date, taskId)).doBiz();
    }

    static List<ReconciliationInfo> tasks() {
        return Store.rows("reconciliation_task");
    }

    static List<ReconciliationDetail> details() {
        return Store.rows("reconciliation_detail");
    }

    static ReconciliationInfo task(String accNo) {
        // Throws when no task has that account number.
        return tasks().stream().filter(t -> accNo.equals(t.getAccNo())).findFirst().get();
    }

    /**
     * Puts a single setting for LOGIN.
     */
    static void login(String key, String value) {
        Store.putLoginSettings(LOGIN, Collections.singletonMap(key, value));
    }

    @Test
    void createsOneDailyTaskPerReconciliationAccountOfCustomer() {
        // Creates X1 without reconciliation and X2 under another customer; neither may get a task.
        BankAcnt other = Store.row("bank_acnt", ACC1);
        other.setAccNo("X1");
        other.setHasReconciliation(false);
        Store.put("bank_acnt", "X1", other);
        other.setAccNo("X2");
        other.setHasReconciliation(true);
        other.setCustomID("9");
        Store.put("bank_acnt", "X2", other);
        run(CREATE, DAY, 0);
        // A second create on the same day adds nothing, so there are two tasks, for ACC1 and ACC2.
        run(CREATE, DAY, 0);
        assertEquals(2, tasks().size());
        ReconciliationInfo t = task(ACC2);
        // The task is dated the run day, in status CREATE, for customer CUSTOM_ID, and not yet
        // uploaded.
        assertEquals(Arrays.asList(LocalDate.of(2024, 3, 1), TaskStatus.CREATE.getId(), CUSTOM_ID, UploadTaskStatusEnum.UN_UPLOAD.getId()),
                Arrays.asList(t.getTransDate(), t.getStatus(), t.getCustomNo(), t.getUploadFlag()));
    }

    @Test
    void monthlyTaskIsDatedFirstDayOnceAndDownloadedLaterInMonth() {
        // In monthly mode the task is dated the first day of the month. A second create later in
        // the same month finds it and adds none.
        login("isMonthReconciliation", "true");
        run(CREATE, "20240315", 0);
        run(CREATE, "20240320", 0);
        assertEquals(2, tasks().size());
        assertEquals(LocalDate.of(2024, 3, 1), task(ACC1).getTransDate());
        // A download run on a later day of the same month still handles the month's task.
        run(DOWNLOAD, "20240320", 0);
        assertEquals(TaskStatus.DOWNLOADED.getId(), task(ACC1).getStatus());
    }

    @Test
    void bankNotPerAccountGetsOneLoginTask() {
        // VERSION follows a space in the list and still matches. That bank gets one task with an
        // empty account number, yet the download fills ACC1 into the detail.
        Store.settings().put("reconciliationNotByAccNo", "X, " + VERSION);
        run(CREATE, DAY, 0);
        run(CREATE, DAY, 0);
        assertEquals(1, tasks().size());
        run(DOWNLOAD, DAY, 0);
        assertEquals(TaskStatus.DOWNLOADED.getId(), task("").getStatus());
        assertEquals(ACC1, details().get(0).getAccNo());
    }

    @Test
    void downloadsStatementsOrLeavesTaskToRetry() {
        run(CREATE, DAY, 0);
        // A wrong FTP password makes the download fail with the SFTP message; the task stays at
        // CREATE with redo 1.
        login("ftpPassword", "wrong");
        run(DOWNLOAD, DAY, 0);
        ReconciliationInfo t = task(ACC1);
        assertEquals(TaskStatus.CREATE.getId(), t.getStatus());
        assertEquals(1, t.getRedo());
        assertTrue(t.getExpmsg().contains("SFTP服务异常"), t.getExpmsg());
        login("ftpPassword", "standin");
        // ACC1 downloads on the first of these runs, and the second adds no detail. ACC2 has no
        // statement file, so each of the three runs adds one redo.
        run(DOWNLOAD, DAY, 0);
        run(DOWNLOAD, DAY, 0);
        t = task(ACC1);
        assertEquals(TaskStatus.DOWNLOADED.getId(), t.getStatus());
        assertEquals(1, details().size());
        ReconciliationDetail d = details().get(0);
        String dir = FileStorageUtil.getFileBakPathByAccNoAndDate(VERSION, ACC1, "2024-03-01");
        // The file is stored under its bank name in the backup directory for the version, account
        // and day.
        assertEquals(new File(dir, DZD).getPath(), d.getBankFilePath());
        assertTrue(new File(d.getBankFilePath()).isFile());
        assertEquals(Arrays.asList(t.getId(), "RN001", "P001", "202403", UploadStatusEnum.UN_UPLOAD.getId()),
                Arrays.asList(d.getRefid(), d.getReconciliationNo(), d.getReconciliationProtocolNo(), d.getYearMonth(), d.getUploadFlag()));
        t = task(ACC2);
        assertEquals(TaskStatus.CREATE.getId(), t.getStatus());
        assertEquals(3, t.getRedo());
        assertEquals("获取的对账单列表为空。", t.getExpmsg());
    }

    @Test
    void uploadsStatementFilesAndFlagsTask() throws Exception {
        run(CREATE, DAY, 0);
        run(DOWNLOAD, DAY, 0);
        long id = task(ACC1).getId();
        Path file = new File(details().get(0).getBankFilePath()).toPath();
        byte[] bytes = Files.readAllBytes(file);
        // Deleting the statement file makes the first upload fail with a message naming the file.
        // Writing the same bytes back lets the second upload succeed.
        Files.delete(file);
        run("upload_reconciliation", DAY, id);
        ReconciliationDetail d = details().get(0);
        assertEquals(UploadStatusEnum.UPLOAD_FAIL.getId(), d.getUploadFlag());
        assertTrue(d.getUploadExpMsg().contains(DZD), d.getUploadExpMsg());
        assertEquals(UploadTaskStatusEnum.UPLOAD_FAIL.getId(), task(ACC1).getUploadFlag());
        Files.write(file, bytes);
        run("upload_reconciliation", DAY, id);
        d = details().get(0);
        assertEquals(UploadStatusEnum.UPLOAD_SUCCESS.getId(), d.getUploadFlag());
        assertEquals(DZD, d.getUploadFileName());
        // The uploaded copy under fileServerPath must match the original byte for byte.
        assertArrayEquals(bytes, Files.readAllBytes(new File(Store.setting("fileServerPath", ""), DZD).toPath()));
        assertEquals(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId(), task(ACC1).getUploadFlag());
    }
}
