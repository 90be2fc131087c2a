/*
 * Downloads bank statements for a login's statement tasks in the request date's month that are
 * still in CREATE status. preTask sets the context and looks up the task service and the detail
 * repository. subProcess works out the account numbers, queries the tasks per account from the
 * first of the month to the request date, and calls download for each CREATE task. download takes
 * a front-proxy lock per login and account, asks the bank version's IBankReconciliationHandle for
 * the statement list, saves the details and marks the task DOWNLOADED. Any failure goes through
 * retry, which leaves the status unchanged, so a later run picks the task up again.
 */
package kd.ebg.receipt.business.receipt.impl.task.reconciliation;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.IBankReconciliationHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

/**
 * Runs for the reconciliation DOWNLOAD type. For the login's statement tasks of the date's month that
 * are still to download, it asks the bank's statement handle and saves the returned statement details.
 */
public class DownLoadTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(DownLoadTask.class);

    private ReconciliationDownloadTaskService reconciliationDownloadTaskService;

    private ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository;

    public DownLoadTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean preTask() {
        String bankVersionId = receiptHandlerRequest.getBankVersion();
        // The batch id is the business log sequence, and each run gets a fresh request sequence
        // from Sequence.
        EBContext.setContext(EBContext.builder()
                .customID(receiptHandlerRequest.getCustomId())
                .bankLoginID(receiptHandlerRequest.getBankLoginId())
                .bankVersionID(bankVersionId)
                .logBizSeqID(receiptHandlerRequest.getBatchSeqId())
                .bizName("receipt")
                .logRequestSeqID(Sequence.genSequence())
                .build());
        MDC.put("bankVersion", bankVersionId);
        EBContext.getContext().setType("download");
        reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        reconciliationDownloadListDetailRepository = SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);
        return true;
    }

    @Override
    public boolean afterTask() {
        MDC.remove("bankVersion");
        MDC.remove("type");
        EBContext.destroy();
        return true;
    }

    @Override
    public void subProcess() {
        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        LocalDate transDate = LocalDateUtil.parserDate(receiptHandlerRequest.getTransDate());
        String customID = EBContext.getContext().getCustomID();
        // Only this login's accounts that are flagged as having reconciliation are loaded; the
        // loop then keeps those of the context's customer.
        List<BankAcnt> bankAcntList = BankAcntService.getInstance().findByBankVersionIdAndBankLoginIdAndHasReconciliation(bankVersionId, bankLoginId, true);
        // 按账号对账的银行每个账号一组任务，否则账号为空
        Set<String> accNos = new LinkedHashSet<>(16);
        for (BankAcnt bankAcnt : bankAcntList) {
            if (Objects.equals(customID, bankAcnt.getCustomID())) {
                accNos.add(RequestContextUtils.isAccNoOfReconciliationByBank(bankVersionId) ? bankAcnt.getAccNo() : "");
            }
        }
        for (String accNo : accNos) {
            // 月结任务记在当月第一天，所以从当月第一天查起
            List<ReconciliationInfo> tasks = reconciliationDownloadTaskService.findByAccNoAndBankVersionIDAndTransDateBetween(accNo,
                    bankVersionId, bankLoginId, transDate.withDayOfMonth(1), transDate);
            // A request date on the 15th gives a range from the 1st to the 15th; tasks in any
            // status other than CREATE, such as DOWNLOADED ones, are passed over.
            for (ReconciliationInfo task : tasks) {
                if (task.getStatus() == TaskStatus.CREATE.getId()) {
                    download(task);
                }
            }
        }
    }

    private void download(ReconciliationInfo task) {
        String bankVersionId = task.getBankVersionId();
        // The lock key joins the login id and the account number, so downloads of the same account
        // under one bank version exclude each other; with the empty account, the whole login
        // shares one lock.
        FEPAccess access = FEPAccessUtil.access(bankVersionId, task.getBankLoginId() + task.getAccNo());
        // This return happens before the try block, so release is never called on a null access.
        if (access == null) {
            retry(task, ResManager.loadKDString("下载对账单任务-当前任务获取前置机锁对象为空。", "ReconciliationDownLoadTask_0",
                    "ebg-receipt-business", new Object[0]));
            return;
        }
        try {
            BankReconciliationHandleRequest request = BankReconciliationHandleRequest.builder()
                    .accNo(task.getAccNo()).bankLoginId(task.getBankLoginId()).bankVersionId(bankVersionId)
                    .taskId(task.getId()).taskStatus(task.getStatus()).transDate(task.getTransDate()).task(task)
                    .type(BankReconciliationHandleRequest.TypeEnum.DOWNLOAD.name())
                    .build();
            // The bank version picks the handle implementation, and init is called with the same
            // request before doBiz.
            IBankReconciliationHandle handle = BankBundleManager.getInstance().getImpl(bankVersionId, IBankReconciliationHandle.class, request);
            handle.init(request);
            BankReceiptHandleResponseEB response = (BankReceiptHandleResponseEB) handle.doBiz(request);
            // A non-success code is turned into a ReceiptException, so it reaches the catch block
            // and takes the retry path with the bank's message.
            if (response.getCode() != BankReceiptHandleResponseEB.ResultEnum.SUCCESS.getCode()) {
                throw new ReceiptException(response.getMessage());
            }
            List<ReconciliationDetail> details = (List<ReconciliationDetail>) response.getData();
            // An empty or missing list does not count as downloaded: the task goes to retry, and
            // finally still releases the lock.
            if (details == null || details.isEmpty()) {
                retry(task, ResManager.loadKDString("获取的对账单列表为空。", "ReconciliationDownLoadTask_1",
                        "ebg-receipt-business", new Object[0]));
                return;
            }
            // Each detail is tied to the task by refid and starts as UN_UPLOAD, so the
            // reconciliation upload task will try to upload it.
            for (ReconciliationDetail detail : details) {
                detail.setRefid(task.getId());
                detail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
                reconciliationDownloadListDetailRepository.save(detail);
            }
            // Success resets the redo count and the message, so earlier failures leave no trace on
            // a downloaded task.
            task.setStatus(TaskStatus.DOWNLOADED.getId());
            task.setRedo(0);
            task.setExpmsg("");
            task.setCompleteTime(LocalDateTime.now());
            reconciliationDownloadTaskService.save(task);
            logger.info("下载对账单任务-账号：{}-日期：{}-对账单数：{}", task.getAccNo(), task.getTransDate(), details.size());
        } catch (Exception e) {
            logger.error("下载对账单任务-操作异常：", e);
            retry(task, ReceiptExceptionUtil.formatException(e, 255));
        } finally {
            access.release();
        }
    }

    /**
     * 留待下次重试：记下原因，重试次数加一
     */
    private void retry(ReconciliationInfo task, String message) {
        // The status is left as it was, so the task stays in CREATE and the next run of subProcess
        // tries it again.
        task.setExpmsg(message);
        task.setRedo(task.getRedo() + 1);
        task.setCompleteTime(LocalDateTime.now());
        reconciliationDownloadTaskService.save(task);
    }

    @Override
    public boolean match() {
        return ReconciliationHandlerType.DOWNLOAD.getName().equals(receiptHandlerRequest.getType());
    }
}
