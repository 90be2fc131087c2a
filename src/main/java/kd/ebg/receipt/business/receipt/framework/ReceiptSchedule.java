/*
 * Runs the receipt and statement pipeline for one transaction date. start builds one
 * ReceiptSchedule per stage, links them with setNextHandler in STAGES order and calls process on
 * the first. Each instance's subProcess goes through every bank login, turns the tasks its stage
 * needs into ReceiptHandlerRequests, and passes each to TaskFactory.getTask(...).doBiz(). All
 * stages of one run share the same transDate and batchSeqId.
 */
package kd.ebg.receipt.business.receipt.framework;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;

/**
 * Description: 回单及对账单定时处理，一个环节一个处理器，按 create → batch_download → integrity → match →
 * upload → create_reconciliation → download_reconciliation → upload_reconciliation 串联
 */
public class ReceiptSchedule extends ScheduleHanlder {

    /**
     * The array order is the chain order built in start, so reordering the entries reorders the
     * stages of a run.
     */
    private static final String[] STAGES = {HandlerType.CREATE.getName(), HandlerType.BATCH_DOWNLOAD.getName(),
            HandlerType.INTEGRITY.getName(), HandlerType.MATCH.getName(), HandlerType.UPLOAD.getName(),
            HandlerType.CREATE_RECONCILIATION.getName(), HandlerType.DOWNLOAD_RECONCILIATION.getName(),
            HandlerType.UPLOAD_RECONCILIATION.getName()};

    // 交易日期，yyyyMMdd
    private String transDate;

    /**
     * One sequence per start call, copied into every request of every stage.
     */
    private String batchSeqId;

    public ReceiptSchedule(String name, String transDate, String batchSeqId) {
        super(name);
        this.transDate = transDate;
        this.batchSeqId = batchSeqId;
    }

    /**
     * 按交易日期（yyyyMMdd）执行一次全部环节
     */
    public static void start(String transDate) {
        String batchSeqId = Sequence.genSequence();
        ReceiptSchedule first = new ReceiptSchedule(STAGES[0], transDate, batchSeqId);
        ReceiptSchedule handler = first;
        // i starts at 1 because STAGES[0] is already the head. With eight stages this makes seven
        // links, and the last handler has no next.
        for (int i = 1; i < STAGES.length; i++) {
            ReceiptSchedule next = new ReceiptSchedule(STAGES[i], transDate, batchSeqId);
            handler.setNextHandler(next);
            handler = next;
        }
        first.process();
    }

    @Override
    public void subProcess() {
        MDC_Schedule();
        // Parsed once per stage, outside the login loop. The parsed date is used for the
        // final-else requests and for the upload and statement-upload queries, while requests
        // built from tasks take each task's own date.
        LocalDate date = LocalDateUtil.parserDate(transDate);
        for (BankLogin bankLogin : getBankLoginList()) {
            String bankVersionId = bankLogin.getBankVersionId();
            String bankLoginId = bankLogin.getId();
            List<BankAcnt> acnts = getAcntsListByBankLogin(bankVersionId, bankLoginId);
            List<ReceiptHandlerRequest> requests = new ArrayList<>(16);
            // name is the stage this instance was built for. create, create_reconciliation and
            // download_reconciliation match none of the branches below and fall to the final else.
            if (HandlerType.BATCH_DOWNLOAD.getName().equals(name)) {
                // 每个登录、日期、任务状态一批，以其第一个任务发起
                Map<String, DownloadListTask> firstTasks = new LinkedHashMap<>(16);
                for (DownloadListTask task : getDownloadListTasksOfDownload(bankVersionId, bankLoginId, acnts)) {
                    // The key is task date plus status, so tasks sharing both collapse to the
                    // first in query order. Three tasks on one date with statuses 0, 0, 2 give two
                    // batch requests: one from the first status-0 task and one from the status-2
                    // task.
                    firstTasks.putIfAbsent(task.getTransDate() + "_" + task.getStatus(), task);
                }
                for (DownloadListTask task : firstTasks.values()) {
                    ReceiptHandlerRequest request = buildRequest(bankVersionId, bankLoginId, task.getId(), task.getAccNo(), task.getTransDate());
                    request.setTaskStatus(task.getStatus());
                    // The account and task id come from that first task only, and the status and
                    // batch flag travel with the request.
                    request.setBatchDownload(true);
                    requests.add(request);
                }
            } else if (HandlerType.INTEGRITY.getName().equals(name) || HandlerType.MATCH.getName().equals(name)
                    || HandlerType.UPLOAD.getName().equals(name)) {
                List<DownloadListTask> tasks;
                if (HandlerType.INTEGRITY.getName().equals(name)) {
                    tasks = getDownloadListTasksOfIntegrity(bankVersionId, bankLoginId, acnts);
                } else if (HandlerType.MATCH.getName().equals(name)) {
                    tasks = getDownloadListTasksOfMatch(bankVersionId, bankLoginId, acnts);
                } else {
                    tasks = getDownloadListTasksOfUpload(bankVersionId, bankLoginId, date, acnts);
                }
                for (DownloadListTask task : tasks) {
                    requests.add(buildRequest(bankVersionId, bankLoginId, task.getId(), task.getAccNo(), task.getTransDate()));
                }
            } else if (HandlerType.UPLOAD_RECONCILIATION.getName().equals(name)) {
                List<ReconciliationInfo> tasks = getReconciliationListTasksOfUpload(bankVersionId, bankLoginId, date, acnts,
                        RequestContextUtils.isAccNoOfReconciliationByBank(bankVersionId));
                for (ReconciliationInfo task : tasks) {
                    requests.add(buildRequest(bankVersionId, bankLoginId, task.getId(), task.getAccNo(), task.getTransDate()));
                }
            } else {
                // 创建任务、下载对账单：每个登录一次
                requests.add(buildRequest(bankVersionId, bankLoginId, 0L, null, date));
            }
            // doBiz is called for the requests one after another. An exception from it is not
            // caught here, so it ends this stage's loop over the remaining requests and logins.
            for (ReceiptHandlerRequest request : requests) {
                TaskFactory.getTask(request).doBiz();
            }
        }
    }

    private ReceiptHandlerRequest buildRequest(String bankVersionId, String bankLoginId, long taskId, String accNo, LocalDate date) {
        ReceiptHandlerRequest request = new ReceiptHandlerRequest();
        request.setType(name);
        request.setBankVersion(bankVersionId);
        request.setBankLoginId(bankLoginId);
        // customId is the tenant of the current RequestContext, so building a request needs a
        // request context on the calling thread.
        request.setCustomId(RequestContext.get().getTenantId());
        request.setBatchSeqId(batchSeqId);
        request.setTaskId(taskId);
        request.setAccNo(accNo);
        request.setTransDate(LocalDateUtil.formatDate(date, "yyyyMMdd"));
        return request;
    }
}
