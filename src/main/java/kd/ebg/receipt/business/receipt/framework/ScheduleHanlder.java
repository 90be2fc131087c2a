/*
 * Base class for one step of a scheduled receipt job, run as a chain of handlers. process runs
 * preJob, then the subclass's subProcess, then afterJob, then the next handler's process, and logs
 * elapsed times from the start of the step. While a step runs, its getters load tenant-wide data
 * once and keep it in instance fields: bank versions, bank logins, accounts per bank version, and
 * task lists per bank version for download, integrity, match, upload and reconciliation upload.
 * Each task getter queries by bank version, caches the whole list, and returns only the part for
 * the given login and accounts. The finally block of process clears every cache, and the tenant
 * comes from RequestContext on the calling thread.
 */
package kd.ebg.receipt.business.receipt.framework;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.framework.service.bank.BankVersionService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.BankListEntity;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

/**
 * Description: 定时任务处理类
 */
public abstract class ScheduleHanlder {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ScheduleHanlder.class);

    protected String name;
    /**
     * Handler whose process runs after this one; null ends the chain.
     */
    protected ScheduleHanlder nextHandler;

    /**
     * Loaded lazily by getBankListEntities and reset to null when process ends.
     */
    private List<BankListEntity> bankListEntities;
    // 这个缓存一个租户一个定时为最小维度（不考虑多租户切换）
    private List<BankLogin> bankLoginList;
    // 这个缓存用户一个定时内同银行一个登录
    private Map<String, List<BankAcnt>> acntListMapByBankLogin;
    // 这个缓存用于一个定时内回单下载处理的数据
    private Map<String, List<DownloadListTask>> downloadListTasksOfDownload;
    // 这个缓存用于一个定时内账号完整性处理的数据
    private Map<String, List<DownloadListTask>> downloadListTasksOfIntegrity;
    // 这个缓存用于一个定时内账号核对处理的数据
    private Map<String, List<DownloadListTask>> downloadListTasksOfMatch;
    // 这个缓存用于一个定时内回单上传处理的数据
    private Map<String, List<DownloadListTask>> downloadListTasksOfUpload;
    // 用于一个定时内对账回单上传处理的数据
    private Map<String, List<ReconciliationInfo>> reconciliationTaskListTasksOfUpload;

    /**
     * name only labels the monitoring and error log lines written by process.
     */
    public ScheduleHanlder(String name) {
        this.name = name;
    }


    /**
     * 处理前
     *
     * @return 后续是否要处理
     */
    public boolean preJob() {
        // Returning false makes process skip subProcess, afterJob and every later handler in the
        // chain.
        return true;
    }


    /**
     * 后置处理
     *
     * @return 没啥操作，true就行了
     */
    public boolean afterJob() {
        // process ignores the returned value; only a thrown error matters, and it is logged.
        return true;
    }


    public List<BankListEntity> getBankListEntities() {
        // null means not yet loaded in this run; an empty list from the service is kept and not
        // queried again until process clears it.
        if (null == bankListEntities) {
            String customId = RequestContext.get().getTenantId();
            BankVersionService bankVersionService = BankVersionService.getInstance();
            bankListEntities = bankVersionService.findByCustomId(customId);
        }
        return bankListEntities;
    }


    public List<BankLogin> getBankLoginList() {
        // Cached the same way as the bank versions; the service call fetches the tenant's logins
        // that are not deleted.
        if (null == bankLoginList) {
            String customId = RequestContext.get().getTenantId();
            BankLoginService bankLoginService = BankLoginService.getInstance();
            bankLoginList = bankLoginService.getNotDeleteByCustomId(customId);
        }
        return bankLoginList;
    }

    public List<BankAcnt> getAcntsListByBankLogin(String bankVersionId, String bankLoginId) {
        // The key is the bank version alone, so one query per version serves every login of that
        // version, e.g. logins L1 and L2 under version V share one cached list and each call
        // filters it by its own login id.
        String cacheName = String.format("%s", bankVersionId);
        if (null != acntListMapByBankLogin && acntListMapByBankLogin.containsKey(cacheName)) {
            List<BankAcnt> acntList = acntListMapByBankLogin.get(cacheName);
            // Objects.equals lets accounts with a null login id pass through without throwing and
            // never matches them to a non-null bankLoginId.
            return acntList.stream().filter(o -> Objects.equals(o.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
        }
        if (null == acntListMapByBankLogin) {
            acntListMapByBankLogin = Maps.newHashMapWithExpectedSize(1);
        }
        String customId = RequestContext.get().getTenantId();
        BankAcntService bankAcntService = BankAcntService.getInstance();
        List<BankAcnt> bankAcntList = bankAcntService.selectReconciliationByCustomIdAndBankVersion(customId, bankVersionId);
        List<BankAcnt> result = bankAcntList.stream().filter(o -> Objects.equals(o.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
        // The unfiltered list is stored, not result, so later calls for other logins of the same
        // version can filter it.
        acntListMapByBankLogin.put(cacheName, bankAcntList);
        return result;
    }

    public List<DownloadListTask> getDownloadListTasksOfDownload(String bankVersion, String bankLogin, List<BankAcnt> acnts) {
        // Accounts that are null or have an empty account number are dropped; the map only serves
        // as a set of account numbers, and two accounts with the same number make Collectors.toMap
        // throw IllegalStateException.
        Map<String, String> accNoMap = acnts.stream().filter(o -> null != o && EBGStringUtils.isNotEmpty(o.getAccNo())).collect(Collectors.toMap(item -> item.getAccNo(), item -> item.getAccNo()));
        String cacheName = String.format("%s", bankVersion);
        if (null != downloadListTasksOfDownload && downloadListTasksOfDownload.containsKey(cacheName)) {
            List<DownloadListTask> downloadListTasks = downloadListTasksOfDownload.get(cacheName);
            // A task is returned only if its account number is among the given accounts and its
            // login id equals bankLogin.
            return downloadListTasks.stream().filter(o -> accNoMap.containsKey(o.getAccNo()) && o.getBankLoginId().equals(bankLogin)).collect(Collectors.toList());
        }
        if (null == downloadListTasksOfDownload) {
            downloadListTasksOfDownload = Maps.newHashMapWithExpectedSize(1);
        }

        // Download work covers tasks in CREATE or COMPLETED status.
        List<Integer> statusList = new ArrayList<>(16);
        statusList.add(TaskStatus.CREATE.getId());
        statusList.add(TaskStatus.COMPLETED.getId());

        String customId = RequestContext.get().getTenantId();
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        List<DownloadListTask> downloadListTasks = downloadTaskService.findByCustomIdAndStatusListAndBankVersion(customId, statusList, bankVersion);
        // The whole version-wide list is cached before filtering, so other logins of this version
        // reuse it.
        downloadListTasksOfDownload.put(cacheName, downloadListTasks);
        return downloadListTasks.stream().filter(o -> accNoMap.containsKey(o.getAccNo()) && o.getBankLoginId().equals(bankLogin)).collect(Collectors.toList());
    }

    public List<DownloadListTask> getDownloadListTasksOfIntegrity(String bankVersion, String bankLogin, List<BankAcnt> acnts) {
        Map<String, String> accNoMap = acnts.stream().filter(o -> null != o && EBGStringUtils.isNotEmpty(o.getAccNo())).collect(Collectors.toMap(item -> item.getAccNo(), item -> item.getAccNo()));
        String cacheName = String.format("%s", bankVersion);
        if (null != downloadListTasksOfIntegrity && downloadListTasksOfIntegrity.containsKey(cacheName)) {
            List<DownloadListTask> downloadListTasks = downloadListTasksOfIntegrity.get(cacheName);
            return downloadListTasks.stream().filter(o -> accNoMap.containsKey(o.getAccNo()) && o.getBankLoginId().equals(bankLogin)).collect(Collectors.toList());
        }
        if (null == downloadListTasksOfIntegrity) {
            downloadListTasksOfIntegrity = Maps.newHashMapWithExpectedSize(1);
        }

        String customId = RequestContext.get().getTenantId();

        List<Integer> statusList = new ArrayList<>(16);
        // Integrity work picks tasks in DOWNLOADED or CHECKING status; otherwise the method
        // follows getDownloadListTasksOfDownload with its own cache.
        statusList.add(TaskStatus.DOWNLOADED.getId());
        statusList.add(TaskStatus.CHECKING.getId());
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        List<DownloadListTask> downloadListTasks = downloadTaskService.findByCustomIdAndStatusListAndBankVersion(customId, statusList, bankVersion);
        downloadListTasksOfIntegrity.put(cacheName, downloadListTasks);
        return downloadListTasks.stream().filter(o -> accNoMap.containsKey(o.getAccNo()) && o.getBankLoginId().equals(bankLogin)).collect(Collectors.toList());
    }


    public List<DownloadListTask> getDownloadListTasksOfMatch(String bankVersion, String bankLogin, List<BankAcnt> acnts) {
        Map<String, String> accNoMap = acnts.stream().filter(o -> null != o && EBGStringUtils.isNotEmpty(o.getAccNo())).collect(Collectors.toMap(item -> item.getAccNo(), item -> item.getAccNo()));
        String cacheName = String.format("%s", bankVersion);
        if (null != downloadListTasksOfMatch && downloadListTasksOfMatch.containsKey(cacheName)) {
            List<DownloadListTask> downloadListTasks = downloadListTasksOfMatch.get(cacheName);
            return downloadListTasks.stream().filter(o -> accNoMap.containsKey(o.getAccNo()) && o.getBankLoginId().equals(bankLogin)).collect(Collectors.toList());
        }
        if (null == downloadListTasksOfMatch) {
            downloadListTasksOfMatch = Maps.newHashMapWithExpectedSize(1);
        }

        String customId = RequestContext.get().getTenantId();
        List<Integer> statusList = new ArrayList<>(16);
        // Match work picks tasks in CHECKED or MATCHING status, again cached per bank version.
        statusList.add(TaskStatus.CHECKED.getId());
        statusList.add(TaskStatus.MATCHING.getId());
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        List<DownloadListTask> downloadListTasks = downloadTaskService.findByCustomIdAndStatusListAndBankVersion(customId, statusList, bankVersion);
        downloadListTasksOfMatch.put(cacheName, downloadListTasks);
        return downloadListTasks.stream().filter(o -> accNoMap.containsKey(o.getAccNo()) && o.getBankLoginId().equals(bankLogin)).collect(Collectors.toList());
    }

    public List<DownloadListTask> getDownloadListTasksOfUpload(String bankVersion, String bankLoginId, LocalDate transDate, List<BankAcnt> acnts) {
        Map<String, String> accNoMap = acnts.stream().filter(o -> null != o && EBGStringUtils.isNotEmpty(o.getAccNo())).collect(Collectors.toMap(item -> item.getAccNo(), item -> item.getAccNo()));
        // transDate is not part of the key, so within one run the date passed on the first call
        // for a version decides the cached list that later calls filter.
        String cacheName = String.format("%s", bankVersion);
        if (null != downloadListTasksOfUpload && downloadListTasksOfUpload.containsKey(cacheName)) {
            List<DownloadListTask> downloadListTasks = downloadListTasksOfUpload.get(cacheName);
            return downloadListTasks.stream().filter(o -> accNoMap.containsKey(o.getAccNo()) && Objects.equals(o.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
        }
        if (null == downloadListTasksOfUpload) {
            downloadListTasksOfUpload = Maps.newHashMapWithExpectedSize(1);
        }

        String customId = RequestContext.get().getTenantId();
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);

        // The service selects by tenant, bank version and transDate; the last argument is passed
        // as null.
        List<DownloadListTask> downloadListTasks = downloadTaskService.findUnUploadCompleteTaskByBankAndCustomId(customId, bankVersion, transDate, null);
        downloadListTasksOfUpload.put(cacheName, downloadListTasks);
        return downloadListTasks.stream().filter(o -> accNoMap.containsKey(o.getAccNo()) && Objects.equals(o.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
    }


    public List<ReconciliationInfo> getReconciliationListTasksOfUpload(String bankVersion, String bankLoginId, LocalDate transDate, List<BankAcnt> acnts, boolean isAccNoOfReconciliationByBank) {
        Map<String, String> accNoMap = acnts.stream().filter(o -> null != o && EBGStringUtils.isNotEmpty(o.getAccNo())).collect(Collectors.toMap(item -> item.getAccNo(), item -> item.getAccNo()));
        String cacheName = String.format("%s", bankVersion);
        if (null != reconciliationTaskListTasksOfUpload && reconciliationTaskListTasksOfUpload.containsKey(cacheName)) {
            List<ReconciliationInfo> downloadListTasks = reconciliationTaskListTasksOfUpload.get(cacheName);
            List<ReconciliationInfo> result;
            // When the flag is false, the account list is ignored and every cached task of the
            // login is returned.
            if (isAccNoOfReconciliationByBank) {
                result = downloadListTasks.stream().filter(o -> accNoMap.containsKey(o.getAccNo()) && Objects.equals(o.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
            } else {
                result = downloadListTasks.stream().filter(o -> Objects.equals(o.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
            }
            return result;
        }
        if (null == reconciliationTaskListTasksOfUpload) {
            reconciliationTaskListTasksOfUpload = Maps.newHashMapWithExpectedSize(1);
        }

        String customId = RequestContext.get().getTenantId();
        ReconciliationDownloadTaskService reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        // As with upload tasks, the transDate of the first call for a version fixes this cached
        // list for the rest of the run.
        List<ReconciliationInfo> downloadListTasks = reconciliationDownloadTaskService.findUnUploadCompleteTaskByBankVersionAndCustomId(customId, bankVersion, transDate, null);
        reconciliationTaskListTasksOfUpload.put(cacheName, downloadListTasks);
        List<ReconciliationInfo> result;
        if (isAccNoOfReconciliationByBank) {
            result = downloadListTasks.stream().filter(o -> accNoMap.containsKey(o.getAccNo()) && Objects.equals(o.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
        } else {
            result = downloadListTasks.stream().filter(o -> Objects.equals(o.getBankLoginId(), bankLoginId)).collect(Collectors.toList());
        }
        return result;
    }


    public void process() {
        // Every monitor log measures from this start, so the figures are cumulative, e.g. the
        // afterJob time includes preJob and subProcess.
        long startTime = System.currentTimeMillis();
        try {
            // If preJob throws, the exception leaves process after the finally block clears the
            // caches, and the next handler does not run.
            if (this.preJob()) {
                try {
                    long endTime1 = System.currentTimeMillis();
                    logger.monitorInfo("ebg-receiptSchedule-{}-preJob：{} ms", name, endTime1 - startTime);
                    // A Throwable from subProcess is caught and logged here, so afterJob and the
                    // rest of the chain still run.
                    subProcess();
                } catch (Throwable e) {
                    logger.error("ebg-receiptSchedule-" + name + "-subProcess异常：", e);
                }
                try {
                    long endTime2 = System.currentTimeMillis();
                    logger.monitorInfo("ebg-receiptSchedule-{}-subProcess：{} ms", name, endTime2 - startTime);
                    // A failure in afterJob is likewise logged and does not stop the next handler.
                    afterJob();
                    long endTime3 = System.currentTimeMillis();
                    logger.monitorInfo("ebg-receiptSchedule-{}-afterJob：{} ms", name, endTime3 - startTime);
                } catch (Throwable e) {
                    logger.error("ebg-receiptSchedule-" + name + "-afterJob异常：", e);
                }

                // The next handler is called inside this try, so this handler's caches are cleared
                // only after the rest of the chain returns, and the total time logged below
                // includes all later handlers.
                if (null != nextHandler) {
                    nextHandler.process();
                }
            }
        } finally {
            // Clearing here, even on error, makes each run of the schedule load fresh data instead
            // of reusing lists from an earlier run.
            acntListMapByBankLogin = null;
            bankListEntities = null;
            bankLoginList = null;
            downloadListTasksOfDownload = null;
            downloadListTasksOfIntegrity = null;
            downloadListTasksOfMatch = null;
            downloadListTasksOfUpload = null;
            reconciliationTaskListTasksOfUpload = null;
        }

        long endTime = System.currentTimeMillis();
        logger.monitorInfo("ebg-receiptSchedule-{}-total：{} ms", name, endTime - startTime);

    }


    /**
     * Runs between preJob and afterJob; anything it throws is logged by process and not rethrown.
     */
    public abstract void subProcess();

    /**
     * Calling this again replaces the earlier successor.
     */
    public void setNextHandler(ScheduleHanlder handler) {
        nextHandler = handler;
    }


    /**
     * Tags log output of the current thread through the SLF4J MDC with schedule set to true;
     * nothing in this class removes the key.
     */
    public void MDC_Schedule() {
        MDC.put("schedule", Boolean.TRUE.toString());
    }

}
