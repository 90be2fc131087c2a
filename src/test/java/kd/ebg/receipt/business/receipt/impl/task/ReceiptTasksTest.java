/*
 * Runs the receipt task stages one at a time through TaskFactory, against rows held in Store. The
 * stages are create, single and batch download, integrity check, match and upload, plus retry,
 * failure and lock handling. created() makes the two download tasks, and downloaded() then runs a
 * batch download for ACC1's task, which covers ACC2 too. Several tests override one task method in
 * an anonymous subclass to force a failure at a chosen step, then check the recorded status, redo
 * count and error message.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.receipt.business.StandInTest;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;
import standin.Store;

class ReceiptTasksTest extends StandInTest {

    private final DownloadTaskService tasks = new DownloadTaskService();
    private final DownloadListDetailService details = new DownloadListDetailService();

    /**
     * Builds the task for the type and runs it on the calling thread. Only types that TaskFactory
     * maps to a task may be passed.
     */
    private void run(String type, DownloadListTask task) {
        TaskFactory.getTask(request(type, task)).doBiz();
    }

    /**
     * Starts from the inherited three-argument request for the test day with task id 0. When a
     * task is given, it copies the task's id, account and status, and sets batchDownload even for
     * single-task types.
     */
    private static ReceiptHandlerRequest request(String type, DownloadListTask task) {
        ReceiptHandlerRequest r = request(type, "20240301", 0L);
        if (task != null) {
            r.setTaskId(task.getId());
            r.setAccNo(task.getAccNo());
            r.setTaskStatus(task.getStatus());
            r.setBatchDownload(true);
        }
        return r;
    }

    /**
     * Matches on the accNo inside the acc_no reference, then reloads the task through the service
     * so that status changes written by tasks are seen. Returns null when there is no such task.
     */
    private DownloadListTask task(String accNo) {
        for (DynamicObject row : Store.<DynamicObject>rows("receipt_download_task")) {
            if (accNo.equals(row.getDynamicObject("acc_no").getString("accNo"))) {
                return tasks.findById(row.getLong("id"));
            }
        }
        return null;
    }

    /**
     * Throws when the account has no task, because task(accNo) then returns null.
     */
    private List<DownloadListDetail> details(String accNo) {
        return details.selectByRefId(task(accNo).getId());
    }

    private void created() {
        run("create", null);
    }

    private void downloaded() {
        created();
        run("batch_download", task(ACC1));
    }

    /**
     * Forces a status and receipt count so a stage can be tested without running the stages before
     * it.
     */
    private void setTask(String accNo, int status, int receiptNum) {
        DownloadListTask t = task(accNo);
        t.setStatus(status);
        t.setReceiptNum(receiptNum);
        tasks.update(t);
    }

    /**
     * Deletes every transaction detail of the account from Store, modelling a day without
     * transactions.
     */
    private void noDetails(String accNo) {
        for (DetailInfo d : Store.<DetailInfo>rows("trans_detail")) {
            if (accNo.equals(d.getAccNo())) {
                Store.delete("trans_detail", d.getId());
            }
        }
    }

    @Test
    void createMakesOneTaskPerReceiptAccountOnce() {
        // today_create and create both build CreateTask. The second run finds the existing tasks
        // and adds none.
        run("today_create", null);
        assertEquals(2, Store.rows("receipt_download_task").size());
        created();
        assertEquals(2, Store.rows("receipt_download_task").size());
        for (String acc : new String[]{ACC1, ACC2}) {
            assertEquals(TaskStatus.CREATE.getId(), task(acc).getStatus());
        }
    }

    @Test
    void batchDownloadFetchesDownloadsAndUploadsAllTasksOfLogin() throws Exception {
        // An extra .ofd file with the same account, day, receipt number and amount as R001
        // produces a second receipt with the same detail number.
        frontProxyFile("6222000000000001_20240301_R001_100.00.ofd", "dup");
        downloaded();
        String no = "6222000000000001-2024-03-01-R001-100.00-2024-03-01";
        List<String> nos = details(ACC1).stream().map(DownloadListDetail::getDetailNo).sorted().collect(Collectors.toList());
        // There are three receipts: the two from the bank and the duplicate. The duplicate gets
        // the detail number with -0001 appended, so it sorts right after the original.
        assertEquals(3, nos.size());
        assertEquals(no, nos.get(0));
        assertEquals(no + "-0001", nos.get(1));
        for (String acc : new String[]{ACC1, ACC2}) {
            DownloadListTask t = task(acc);
            assertEquals(TaskStatus.DOWNLOADED.getId(), t.getStatus());
            assertEquals(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId(), t.getUploadFlag());
            // Each saved file must sit in the backup directory for its version, account and day.
            String bak = FileStorageUtil.getFileBakPathByAccNoAndDate(VERSION, acc, "2024-03-01");
            for (DownloadListDetail d : details(acc)) {
                assertTrue(new File(bak, d.getFileName()).isFile());
                assertEquals(UploadStatusEnum.UPLOAD_SUCCESS.getId(), d.getUploadFlag());
            }
        }
    }

    @Test
    void downloadTakesOnlyTheRequestedTask() {
        created();
        // A single download touches only the task it is given, so ACC1 stays at CREATE with no
        // details.
        run("download", task(ACC2));
        assertEquals(TaskStatus.DOWNLOADED.getId(), task(ACC2).getStatus());
        assertEquals(1, details(ACC2).size());
        assertEquals(TaskStatus.CREATE.getId(), task(ACC1).getStatus());
        assertTrue(details(ACC1).isEmpty());
    }

    @Test
    void integrityComparesReceiptsWithDetails() {
        created();
        // ACC1 claims one receipt against two transaction details; ACC2 claims zero against its
        // one detail.
        setTask(ACC1, TaskStatus.DOWNLOADED.getId(), 1);
        setTask(ACC2, TaskStatus.DOWNLOADED.getId(), 0);
        run("integrity", task(ACC1));
        run("integrity", task(ACC2));
        DownloadListTask t = task(ACC1);
        assertEquals(ReceiptDefectTypeEnum.PUSH_DEFECT_RECEIPT.getCode(), t.getDefectType());
        // The message is the localized template filled with receipt count 1 and detail count 2.
        // The task still moves to CHECKED.
        assertEquals(String.format(ResManager.loadKDString("本次任务获取的回单数量%1$s条，交易明细%2$s条，请联系银行推送回单文件后再重新下载。",
                "ErrorHandUtils_8", "ebg-receipt-business", new Object[0]), "1", "2"), t.getExpmsg());
        assertEquals(TaskStatus.CHECKED.getId(), t.getStatus());
        // Having no receipts at all is the un-pushed defect, and that task is CHECKED too.
        assertEquals(ReceiptDefectTypeEnum.UN_PUSH_RECEIPT.getCode(), task(ACC2).getDefectType());
        assertEquals(TaskStatus.CHECKED.getId(), task(ACC2).getStatus());
        // Once ACC2 has no details, zero receipts counts as complete, so the task finishes with no
        // defect.
        noDetails(ACC2);
        run("integrity", task(ACC2));
        assertEquals(TaskStatus.FINISH.getId(), task(ACC2).getStatus());
        assertEquals(ReceiptDefectTypeEnum.NULL.getCode(), task(ACC2).getDefectType());
    }

    @Test
    void matchLinksReceiptsToDetailsAcrossTheCutOff() throws Exception {
        // This detail is dated a day earlier, but its receipt number ends with the later day. It
        // checks that matching reaches across the day boundary.
        DetailInfo y = new DetailInfo();
        y.setId(77L);
        y.setAccNo(ACC1);
        y.setBankVersionId(VERSION);
        y.setTransDate(LocalDate.of(2024, 2, 29));
        y.setAmount(new BigDecimal("9.00"));
        y.setReceiptNo("6222000000000001-2024-02-29-R009-9.00-2024-03-01");
        Store.put("trans_detail", 77L, y);
        // R009 should match the detail above. R010 has no detail and must fail to match.
        frontProxyFile("6222000000000001_20240301_R009_9.00.pdf", "y");
        frontProxyFile("6222000000000001_20240301_R010_1.00.pdf", "x");
        downloaded();
        // While an entry exists under this upload key for the task, match leaves the task at
        // DOWNLOADED. Deleting the entry lets the next run proceed.
        String uploadKey = "upload_key_" + RequestContext.get().getAccountId() + "_" + task(ACC1).getId();
        CosmicCache.putWithExpire(uploadKey, "uploading", 1, TimeUnit.MINUTES);
        run("match", task(ACC1));
        assertEquals(TaskStatus.DOWNLOADED.getId(), task(ACC1).getStatus());
        CosmicCache.delete(uploadKey);
        run("match", task(ACC1));
        DownloadListTask t = task(ACC1);
        assertEquals(TaskStatus.FINISH.getId(), t.getStatus());
        // There are four receipts (R001, R002, R009, R010) and three of them match; R010 stays
        // FAIL.
        assertEquals(3, t.getMatchNum());
        assertEquals(4, t.getReceiptNum());
        for (DownloadListDetail d : details(ACC1)) {
            boolean unmatched = d.getFileName().contains("R010");
            assertEquals(unmatched ? MatchStatusEnum.FAIL.getId() : MatchStatusEnum.SUCCESS.getId(), d.getMatchFlag());
            if (d.getFileName().contains("R009")) {
                // R009 takes the detail number and id of the detail dated a day earlier.
                assertEquals(y.getReceiptNo(), d.getDetailNo());
                assertEquals(77L, d.getDetailId());
            }
        }
    }

    @Test
    void matchKeepsReceiptInfoOfEntriesItFailsToSave() {
        downloaded();
        // Each downloaded detail has a receipt_json row stored under its id.
        List<Long> ids = details(ACC1).stream().map(DownloadListDetail::getId).collect(Collectors.toList());
        ids.forEach(id -> assertNotNull(Store.row("receipt_json", id)));
        // Every status save is made to fail. The receipt_json rows must survive, and no match may
        // be counted.
        new MatchTask(request("match", task(ACC1))) {
            @Override
            public void updateTaskDetailStatus(DownloadListDetail detail, Integer status) {
                throw new IllegalStateException("store down");
            }
        }.doBiz();
        ids.forEach(id -> assertNotNull(Store.row("receipt_json", id)));
        assertEquals(0, task(ACC1).getMatchNum());
    }

    @Test
    void taskFailingInFetchOrDownloadIsHandedBackForAnotherTry() {
        created();
        // Fails the fetch step for ACC2 only. ACC1, in the same batch, still reaches DOWNLOADED.
        new BatchDownLoadTask(request("batch_download", task(ACC1))) {
            @Override
            public void doOneProcessingTask(DownloadListTask task, List<DownloadListDetail> list, IBankReceiptHandle handle) {
                if (ACC2.equals(task.getAccNo())) {
                    throw new IllegalStateException("store down");
                }
                super.doOneProcessingTask(task, list, handle);
            }
        }.doBiz();
        assertEquals(TaskStatus.DOWNLOADED.getId(), task(ACC1).getStatus());
        DownloadListTask t = task(ACC2);
        // A fetch failure returns the task to CREATE with redo 1 and the exception message, ready
        // for another run.
        assertEquals(TaskStatus.CREATE.getId(), t.getStatus());
        assertEquals(1, t.getRedo());
        assertEquals("store down", t.getExpmsg());

        // The retry for ACC2 fails at the download step instead. The task ends COMPLETED with the
        // new message, and redo stays at 1.
        new BatchDownLoadTask(request("batch_download", t)) {
            @Override
            public void doOneDownloadingTask(DownloadListTask task, List<DownloadListDetail> list, IBankReceiptHandle handle,
                                             boolean handNo, Map<String, String> params) {
                throw new IllegalStateException("disk full");
            }
        }.doBiz();
        t = task(ACC2);
        assertEquals(TaskStatus.COMPLETED.getId(), t.getStatus());
        assertEquals(1, t.getRedo());
        assertEquals("disk full", t.getExpmsg());
    }

    @Test
    void uploadSendsPendingFilesAndMarksMissingOnesFailed() {
        downloaded();
        List<DownloadListDetail> list = details(ACC1);
        for (DownloadListDetail d : list) {
            // Resetting the upload state makes every file pending again. Deleting the second
            // file's bank copy makes its upload fail.
            d.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
            d.setUploadFileName(null);
        }
        new File(list.get(1).getBankFilePath()).delete();
        details.updateAll(list);
        run("upload", task(ACC1));
        list = details(ACC1);
        // Relies on selectByRefId returning the details in the same order as before the upload.
        DownloadListDetail ok = list.get(0), failed = list.get(1);
        assertEquals(UploadStatusEnum.UPLOAD_SUCCESS.getId(), ok.getUploadFlag());
        assertTrue(new File(PropertiesConstantsUtils.getValue("fileServerPath"), ok.getUploadFileName()).isFile());
        assertEquals(UploadStatusEnum.UPLOAD_FAIL.getId(), failed.getUploadFlag());
        // The failed detail records one upload retry and an error message. The task counts one
        // upload and is flagged as failed.
        assertEquals(1, failed.getUploadRedo());
        assertFalse(failed.getUploadExpMsg().isEmpty());
        DownloadListTask t = task(ACC1);
        assertEquals(1, t.getUploadNum());
        assertEquals(UploadTaskStatusEnum.UPLOAD_FAIL.getId(), t.getUploadFlag());
        // The upload key is cleared after the run, so a later match is not held back.
        assertNull(CosmicCache.get("upload_key_" + RequestContext.get().getAccountId() + "_" + t.getId()));
    }

    @Test
    void emptyFrontProxyRetriesOrFinishesADayWithoutTransactions() throws Exception {
        // The front proxy is empty and auto retry is off. ACC1, having no details, finishes with
        // no defect; ACC2 goes to RETRYING with redo 1 and the empty-list message.
        emptyFrontProxy();
        Store.settings().put("receiptAutoRetryDownload", "false");
        noDetails(ACC1);
        downloaded();
        assertEquals(TaskStatus.FINISH.getId(), task(ACC1).getStatus());
        assertEquals(ReceiptDefectTypeEnum.NULL.getCode(), task(ACC1).getDefectType());
        DownloadListTask t = task(ACC2);
        assertEquals(TaskStatus.RETRYING.getId(), t.getStatus());
        assertEquals(1, t.getRedo());
        assertEquals("获取的下载列表为空。", t.getExpmsg());
    }

    @Test
    void bankVersionWithoutImplementationFailsTheBatch() {
        created();
        // Without the bank version row there is no implementation to run. Every task of the batch
        // fails with the not-found message and saves no details.
        Store.delete("bank_version", VERSION);
        run("batch_download", task(ACC1));
        for (String acc : new String[]{ACC1, ACC2}) {
            DownloadListTask t = task(acc);
            assertEquals(TaskStatus.FAILED.getId(), t.getStatus());
            assertTrue(t.getExpmsg().contains("未找到实现"));
            assertTrue(details(acc).isEmpty());
        }
    }

    @Test
    void secondBatchRunWhileBatchLockIsHeldIsSkipped() throws Exception {
        created();
        DownloadListTask first = task(ACC1);
        // Holding the FEP access for this version and login makes the first run block while it
        // holds the batch lock, until release is called.
        FEPAccess access = FEPAccessUtil.access(VERSION, LOGIN);
        ExecutorService pool = Executors.newFixedThreadPool(2);
        Future<?> running = pool.submit(() -> run("batch_download", first));
        // Polls until the first run has put its batch lock into the cache.
        while (CosmicCache.get("ebg_download_L1_20240301_1_lock") == null) {
            Thread.sleep(20);
        }
        // The second run must return within 10 seconds without changing anything: the task stays
        // PROCESSING and the lock stays in place.
        pool.submit(() -> run("batch_download", first)).get(10, TimeUnit.SECONDS);
        assertEquals(TaskStatus.PROCESSING.getId(), task(ACC1).getStatus());
        assertNotNull(CosmicCache.get("ebg_download_L1_20240301_1_lock"));
        // Releasing the access lets the first run finish, so the task reaches DOWNLOADED.
        access.release();
        running.get(30, TimeUnit.SECONDS);
        pool.shutdown();
        assertEquals(TaskStatus.DOWNLOADED.getId(), task(ACC1).getStatus());
    }
}
