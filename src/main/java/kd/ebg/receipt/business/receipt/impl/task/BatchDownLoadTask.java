/*
 * Downloads the electronic receipts of one bank login, one query date and one task status as a
 * single batch, in three calls that must run in order. preTask claims a cache lock, loads the
 * matching tasks into downloadListTasks and moves CREATE to PROCESSING and COMPLETED to
 * DOWNLOADING. subProcess takes the front-end-processor access and runs doTask. doTask first
 * fetches the receipt list from the bank, then downloads the files, which are checked, numbered,
 * saved and uploaded at once. afterTask processes receipt info for the date, clears the logging
 * context and drops the locks. On failure, tasks go back one step or are set to RETRYING, CREATE,
 * COMPLETED or FINISH with a redo count; isNeedRetryDownload and a per-task cache date bound
 * automatic retries.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.business.receipt.utils.ErrorHandUtils;
import kd.ebg.receipt.business.receipt.utils.ReceiptTaskHandleUtils;
import kd.ebg.receipt.common.constant.DetailDownloadStatusEnum;
import kd.ebg.receipt.common.constant.MatchDefectStatusEnum;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.log.MDCUtil;
import kd.ebg.receipt.common.framework.match.MatchRule;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.constant.RetryErrorEnum;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.framework.receipt.parse.FileParserRegister;
import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.repository.DetailInfoRepository;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.ReceiptMatchUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import kd.ebg.receipt.common.utils.ofd.OfdSignUtil;

import org.slf4j.MDC;

/**
 * One instance serves one batch: the fields set in preTask (services, task list, retry settings,
 * lock flag) are read by subProcess and afterTask, so the three calls must run on the same object
 * in that order.
 */
public class BatchDownLoadTask extends TaskActuator {


    EBGLogger logger = EBGLogger.getInstance().getLogger(BatchDownLoadTask.class);

    /**
     * The service fields stay null until preTask fills them from the Spring context, so no other
     * method may run before preTask.
     */
    private DownloadTaskService downloadTaskService;

    private DownloadListDetailService downloadListDetailService;

    private EBCReceiptInfoJsonService ebcReceiptInfoJsonService;

    private DetailInfoRepository detailInfoRepository;

    private BankAcntService bankAcntService;

    /**
     * Tasks loaded in preTask. During the fetch step, tasks that fail or have no receipts are
     * removed from it, so the download step, batchRollback and updateBatchTaskStatus then work
     * only on what is left.
     */
    private List<DownloadListTask> downloadListTasks;
    /**
     * Number of days, counted from the date stored in the task's retry cache entry, during which
     * isNeedRetryDownload keeps sending a task that has transaction details back to RETRYING.
     */
    private int retryingDay;
    /**
     * When false, isNeedRetryDownload deletes the task's retry cache entry and never asks for a
     * retry.
     */
    private boolean retryDownloadSwitch;
    // 本次执行是否取得了下载锁
    private boolean lockClaimed;


    /**
     * All later steps read the request through the inherited receiptHandlerRequest field.
     */
    public BatchDownLoadTask(ReceiptHandlerRequest request) {
        super(request);
    }

    /**
     * Returns false to skip the whole batch when another run holds the download lock and this is
     * not a test environment. Otherwise it builds the logging context, marks the tasks, saves them
     * and loads the retry settings, then returns true.
     */
    @Override
    public boolean preTask() {

        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        ebcReceiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
        detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
        bankAcntService = SpringContextUtil.getBean(BankAcntService.class);
        String key = getCacheKey();

        // This cache entry acts as a lock per login, date and task status. While another run holds
        // it, preTask returns false and the batch is skipped. putIfAbsent claims it atomically, so
        // of two runs started together only one gets it; the 4-hour expiry frees the lock even if
        // afterTask never runs. afterTask removes it only for the run that claimed it.
        lockClaimed = CosmicCache.putIfAbsentWithExpire(key, "download", 4, TimeUnit.HOURS);
        // A run that did not claim the lock reads the current holder's value. A non-empty value
        // makes the method return false before any context is built or any task is touched.
        String cacheToken = lockClaimed ? null : CosmicCache.get(key);
        // In a test environment the value is forced to empty, so the run goes on even when another
        // run holds the lock. afterTask still deletes the key only if lockClaimed is true.
        if (FileCommonUtils.isTestEnv()) {
            cacheToken = "";
        }
        if (EBGStringUtils.isNotEmpty(cacheToken)) {
            return false;
        }
        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        String customId = receiptHandlerRequest.getCustomId();
        long taskId = receiptHandlerRequest.getTaskId();
        String transDate = receiptHandlerRequest.getTransDate();
        // This 16-character sequence becomes the detail number in the logging context and is
        // printed in the start message. The task id is used for the log business, request and
        // batch numbers.
        String loggerBatchNo = Sequence.gen16Sequence();
        EBContext.setContext(EBContext.builder()
                .customID(customId)
                .bankLoginID(bankLoginId)
                .bankVersionID(bankVersionId)
                .logBizSeqID(taskId + "")
                .bizSeqID(Sequence.gen18Sequence())
                .logRequestSeqID(taskId + "")
                .bizName("receipt")
                .loggerBatchNo(taskId + "")
                .loggerDetailNo(loggerBatchNo)
                .loggerBankNo(ID.genLongId() + "")
                .build());
        // The account is looked up by the request's account number and attached to the context
        // before initParameter and initMDC run, so that both can see it.
        BankAcnt bankAcnt = bankAcntService.selectByAccNo(receiptHandlerRequest.getAccNo());
        EBContext.getContext().setBankAcnt(bankAcnt);
        MDC.put("bankVersion", bankVersionId);
        MDC.put("transDate", transDate);
        EBContext.initParameter();
        MDCUtil.initMDC(EBContext.getContext());
        MDC.put("bussiness_type", "bussiness_process");
        logger.infoIndex("开始进行回单下载业务处理,{}", loggerBatchNo);

        // Only tasks of this customer, login, date and the request's task status are loaded. An
        // empty list makes the loop and batchUpdate below do nothing.
        downloadListTasks = getTasksByTransDateAndBankLogin();
        // 将全部任务批量标记为处理中的状态
        for (DownloadListTask downloadListTask : downloadListTasks) {
            // 将 待处理的任务 批量更新为 正在处理
            if (downloadListTask.getStatus() == TaskStatus.CREATE.getId()) {
                downloadListTask.setStatus(TaskStatus.PROCESSING.getId());
                downloadListTask.setCompleteTime(LocalDateTime.now());
            }
            // 将 处理完成的任务 批量更新为 开始下载
            if (downloadListTask.getStatus() == TaskStatus.COMPLETED.getId()) {
                downloadListTask.setStatus(TaskStatus.DOWNLOADING.getId());
                downloadListTask.setCompleteTime(LocalDateTime.now());
            }
        }
        // 批量更新
        downloadTaskService.batchUpdate(downloadListTasks);

        // The retry settings are read last; isNeedRetryDownload relies on them during subProcess.
        ReceiptSystemProperties receiptSystemProperties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        retryDownloadSwitch = RequestContextUtils.isReceiptAutoRetryDownload();
        retryingDay = receiptSystemProperties.getRetryingDay();


        return true;
    }

    /**
     * 生成下载任务锁的缓存key
     */
    private String getCacheKey() {

        // 获取银企联登录id
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        // 获取查询日期
        String transDateStr = receiptHandlerRequest.getTransDate();
        // 获取任务的状态
        Integer taskStatus = receiptHandlerRequest.getTaskStatus();

        // Builds the key from login, date and status. For example, login L1, date D and status 2
        // give "ebg_download_L1_D_2_lock". The task status must not be null, because toString is
        // called on it.
        return String.format("ebg_download_%s_%s_%s_lock", bankLoginId, transDateStr, taskStatus.toString());

    }

    /**
     * Runs after subProcess. It processes the receipt info of the query date for the customer and
     * batch, clears the MDC keys and context, and then releases the locks.
     */
    @Override
    public boolean afterTask() {
        // 根据查询日期处理电子回单信息
        String transDateStr = receiptHandlerRequest.getTransDate();
        // The request's date string is parsed into a LocalDate for the receipt-info call.
        LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
        ReceiptCommonAipUtil.handleReceiptInfo(receiptHandlerRequest.getCustomId(), receiptHandlerRequest.getBankVersion(),
                receiptHandlerRequest.getBatchSeqId(), transDate);

        MDC.remove("bankVersion");
        MDC.remove("transDate");
        MDC.remove("type");
        EBContext.destroy();

        String key = getCacheKey();
        // Only the run that claimed the lock in preTask removes it. A run that went ahead without
        // claiming it, as in a test environment, leaves another run's lock in place.
        if (lockClaimed) {
            CosmicCache.delete(key);
        }


        // 删除缓存key
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        // This second key uses the same login, date and status with a different prefix, and is
        // deleted on every call whether or not the lock was claimed.
        String batchDownloadKey = String.format("receipt_download_%s_%s_%s_lock", bankLoginId, transDateStr,
                receiptHandlerRequest.getTaskStatus());
        CosmicCache.delete(batchDownloadKey);

        return true;
    }


    /**
     * Loads the request's task by id, runs doTask while holding the front-end-processor access,
     * and releases the access in finally. On a failure whose message contains the localized
     * "implementation not found" text, every task in the batch is set to FAILED with defect type
     * OTHER. Any other failure sends the batch back through batchRollback.
     */
    @Override
    public void subProcess() {
        // 获取银行版本id
        String bankVersionId = receiptHandlerRequest.getBankVersion();
        // 获取银企联登录id
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        // 获取回单日期
        String transDateStr = receiptHandlerRequest.getTransDate();
        // 获取资金账号
        String accNo = receiptHandlerRequest.getAccNo();
        // 获取任务id
        long taskId = receiptHandlerRequest.getTaskId();
        // 通过任务id获取任务对象
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);

        logger.info("下载回单任务-taskId:{} 账号：{} 回单日期：{}", taskId, accNo, transDateStr);
        try {
            // 获取前置机锁对象
            FEPAccess access = FEPAccessUtil.access(bankVersionId, bankLoginId);
            MDC.put("bussiness_type", "bussiness_bank");
            // A null access object raises a ReceiptException here. The outer catch handles it, and
            // because its message lacks the "implementation not found" text, the batch is rolled
            // back.
            if (Objects.nonNull(access)) {
                try {
                    //任务处理
                    doTask(downloadListTask);
                } catch (Throwable ex) {
                    MDC.put("bussiness_type", "bussiness_process");
                    logger.error("下载回单任务-操作异常：", ex);
                    String message = ex.getMessage();
                    if (message != null && message.contains(ResManager
                            .loadKDString("未找到实现", "DownLoadTask_0",
                                    "ebg-receipt-business", new Object[]{}))) {
                        // Messages longer than 255 characters are cut to 255 and given "...". For
                        // example, a 300-character message is stored as 258 characters.
                        if (!EBGStringUtils.isEmpty(message) && message.length() > 255) {
                            message = message.substring(0, 255) + "...";
                        }
                        updateBatchTaskStatus(message, ReceiptDefectTypeEnum.OTHER, TaskStatus.FAILED.getId());
                        return;
                    }
                    // Any other error undoes the PROCESSING and DOWNLOADING marks that preTask set
                    // on the tasks still in the list.
                    batchRollback(message);
                    return;
                } finally {

                    // The access is released before the return in the catch block takes effect, so
                    // it is freed on success and on every error path.
                    access.release();
                    MDC.put("bussiness_type", "bussiness_process");
                }
            } else {
                throw new ReceiptException(ResManager
                        .loadKDString("“下载回单任务>当前任务”获取前置机锁对象为空。", "DownLoadTask_1",
                                "ebg-receipt-business", new Object[]{}));
            }
        } catch (Throwable e) {
            MDC.put("bussiness_type", "bussiness_process");
            String message = e.getMessage();
            if (message != null && message.contains(ResManager
                    .loadKDString("未找到实现", "DownLoadTask_0",
                            "ebg-receipt-business", new Object[]{}))) {
                if (!EBGStringUtils.isEmpty(message) && message.length() > 255) {
                    message = message.substring(0, 255) + "...";
                }
                updateBatchTaskStatus(message, ReceiptDefectTypeEnum.OTHER, TaskStatus.FAILED.getId());
                return;
            }
            logger.error("下载回单任务-异常回滚：", e);
            batchRollback(message);
            return;
        }
    }

    /**
     * This handler is chosen only for requests whose type equals the BATCH_DOWNLOAD handler name.
     */
    @Override
    public boolean match() {
        return HandlerType.BATCH_DOWNLOAD.getName().equals(receiptHandlerRequest.getType());
    }

    /**
     * 更新任务状态和对应的参数
     */

    public void updateTaskStatus(DownloadListTask task, Integer status) {

        boolean isPullDetail = ReceiptCommonAipUtil.isPullRecordByCustomIdTransDateAndAccNo(task.getCustomNo(), task.getTransDate(), task.getAccNo());
        task.setDetailFlag(isPullDetail ? DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId() : DetailDownloadStatusEnum.UN_DOWNLOAD.getId());
        int detailCount = detailInfoRepository.countDetailByAccNoAndTransDate(task.getAccNo(),
                task.getTransDate());
        task.setTxDetailNum(detailCount);
        if (detailCount > 0) {
            task.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());
        }
        task.setStatus(status);
        task.setCompleteTime(LocalDateTime.now());
        task.setTodaysFlag(task.getTransDate().equals(LocalDate.now()) ? 1 : 0);
        if (status == TaskStatusEnum.FAILED.getId() || status == TaskStatusEnum.FINISH.getId()) {
            String cacheName = task.getCustomNo() + task.getId();
            CosmicCache.delete(cacheName);
        }
        downloadTaskService.update(task);
    }

    /**
     * Applies the same per-task refresh as updateTaskStatus to every task still in
     * downloadListTasks, and saves them all in one batchUpdate. An empty message or a null defect
     * type leaves the task's existing value unchanged.
     */
    public void updateBatchTaskStatus(String message, ReceiptDefectTypeEnum defectType, Integer status) {

        // 遍历上一个阶段的任务（将处理完的任务和 正在处理的任务）
        for (DownloadListTask task : downloadListTasks) {
            boolean isPullDetail = ReceiptCommonAipUtil.isPullRecordByCustomIdTransDateAndAccNo(task.getCustomNo(), task.getTransDate(), task.getAccNo());
            task.setDetailFlag(isPullDetail ? DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId() : DetailDownloadStatusEnum.UN_DOWNLOAD.getId());
            int detailCount = detailInfoRepository.countDetailByAccNoAndTransDate(task.getAccNo(),
                    task.getTransDate());
            task.setTxDetailNum(detailCount);
            if (detailCount > 0) {
                task.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());
            }
            task.setStatus(status);
            task.setCompleteTime(LocalDateTime.now());
            task.setTodaysFlag(task.getTransDate().equals(LocalDate.now()) ? 1 : 0);
            if (status == TaskStatusEnum.FAILED.getId() || status == TaskStatusEnum.FINISH.getId()) {
                String cacheName = task.getCustomNo() + task.getId();
                CosmicCache.delete(cacheName);
            }
            if (EBGStringUtils.isNotEmpty(message)) {
                task.setExpmsg(message);
            }
            if (defectType != null) {
                task.setDefectType(defectType.getCode());
            }
        }
        downloadTaskService.batchUpdate(downloadListTasks);
    }


    /**
     * Undoes the marks set in preTask: PROCESSING goes back to CREATE and DOWNLOADING back to
     * COMPLETED, and only these tasks get the message. Tasks in any other status, and tasks
     * already removed from the list during the fetch step, are not changed here.
     */
    public void batchRollback(String message) {
        // A message longer than 255 characters keeps its first 230 characters plus "...". For
        // example, a 300-character message becomes 233 characters.
        if (!EBGStringUtils.isEmpty(message) && message.length() > 255) {
            message = message.substring(0, 230) + "...";
        }
        // 遍历上一个阶段的任务（将处理完的任务和 正在处理的任务）
        for (DownloadListTask downloadListTask : downloadListTasks) {
            if (downloadListTask.getStatus() == TaskStatus.PROCESSING.getId()) {
                downloadListTask.setExpmsg(message);
                downloadListTask.setStatus(TaskStatus.CREATE.getId());
            }
            // This check runs after the first one, so a task just set back to CREATE cannot match
            // it.
            if (downloadListTask.getStatus() == TaskStatus.DOWNLOADING.getId()) {
                downloadListTask.setExpmsg(message);
                downloadListTask.setStatus(TaskStatus.COMPLETED.getId());
            }
        }
        downloadTaskService.batchUpdate(downloadListTasks);
    }

    /**
     * 对目前的当前任务处理。
     * 对于“未处理”、“处理完成”两种状态，进行不同的处理
     */
    public void doTask(DownloadListTask task) {

        if (task.getStatus() == TaskStatus.PROCESSING.getId()) {
            //未处理的任务，走回单任务获取流程
            EBContext.getContext().setType("fetch");
            dealProcessingTask(task);
        }


        // After a fetch, this status is the value dealProcessingTask set in memory on this task:
        // DOWNLOADING only if the fetch stored some details and the bank does not ask to stop.
        if (task.getStatus() == TaskStatus.DOWNLOADING.getId()) {

            EBContext.getContext().setType("download");
            dealDownloadingTask(task);
        }
    }

    /**
     * 1. 走银行渠道获取回单下载列表
     * 2. 处理下载列表，并存入数据库
     * 3. 如果下载列表为空，则将任务的状态改为 待重试
     * 4. 否则，将任务改为处理完成
     */
    private void dealProcessingTask(DownloadListTask firstTask) {
        // 获取资金账号
        String accNo = firstTask.getAccNo();
        // 获取银行版本id
        String bankVersionId = firstTask.getBankVersionId();
        // 获取银企联登录ID
        String bankLoginId = firstTask.getBankLoginId();
        // 获取查询的日期
        LocalDate transDate = firstTask.getTransDate();
        // 格式化当前日期为yyyy-MM-dd形式
        String transDateStr = LocalDateUtil.formatDate(transDate);
        // 获取任务id
        long taskId = firstTask.getId();
        // 构建回单处理请求对象
        BankReceiptHandleRequest receiptRequest = BankReceiptHandleRequest.builder()
                .accNo(accNo)
                .bankLoginId(bankLoginId)
                .bankVersionId(bankVersionId)
                .taskId(taskId).taskStatus(TaskStatus.PROCESSING.getId())
                .type(BankReceiptHandleRequest.TypeEnum.FETCH.name())
                .transDate(transDate)
                .build();
        try {
            // 调用对应银行版本，返回回单下载实现类
            IBankReceiptHandle iBankReceipt = BankBundleManager
                    .getInstance().getImpl(firstTask.getBankVersionId(), IBankReceiptHandle.class, receiptRequest);

            // 银行要求先清除已有数据时，删除所有任务的明细及关键字信息
            if (iBankReceipt.isRemoveDetailBefore()) {
                // The detail ids are looked up before the details are deleted, because the
                // receipt-JSON rows are removed by those ids. Deleting the details first would
                // leave no ids to find.
                List<Long> taskIds = downloadListTasks.stream().map(o -> o.getId()).collect(Collectors.toList());
                if (!taskIds.isEmpty()) {
                    List<Long> detailIds = downloadListDetailService.findBatchByRefIds(taskIds);
                    ebcReceiptInfoJsonService.deleteByDetailIdList(detailIds);
                    downloadListDetailService.deleteBatchByRefIds(taskIds);
                }
            }
            // init is called with the same request before doBiz, as the bank implementation
            // expects.
            iBankReceipt.init(receiptRequest);
            // 调用提供的doBiz方法处理
            BankReceiptHandleResponseEB receiptResponseEB = (BankReceiptHandleResponseEB) iBankReceipt.doBiz(receiptRequest);
            // 获取本次请求回单处理结果
            if (receiptResponseEB.getCode() == BankReceiptHandleResponseEB.ResultEnum.SUCCESS.getCode()) {
                // 如果满足条件，拿到成功的回单明细
                List<DownloadListDetail> details = (List<DownloadListDetail>) receiptResponseEB.getData();
                if (Objects.nonNull(details) && details.size() > 0) {
                    // 处理银行渠道提供的回单信息对象集合
                    Map<String, List<DownloadListDetail>> groupMap = iBankReceipt.getGroupList(details);
                    for (Map.Entry<String, List<DownloadListDetail>> entry : groupMap.entrySet()) {
                        String taskAccNo = entry.getKey();
                        List<DownloadListDetail> receiptDetail = entry.getValue();
                        // 获取回单下载地址的下载文件备份路径
                        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(
                                firstTask.getBankVersionId(), taskAccNo, transDateStr);
                        for (DownloadListDetail downloadListDetail : receiptDetail) {
                            if (EBGStringUtils.isNotEmpty(downloadListDetail.getBankFilePath())) {
                                File receiptFile = FileCommonUtils.getFileByPath(downloadListDetail.getBankFilePath());
                                if (receiptFile.exists()) {
                                    // 移动文件到备份路径
                                    boolean isMove = FileCommonUtils.moveFile(receiptFile, bakFilePath, downloadListDetail.getFileName());
                                    // The source file is deleted only if the move succeeded and
                                    // the file was not already inside the backup directory.
                                    // Otherwise the delete would remove the very file that was
                                    // just kept.
                                    if (isMove && !receiptFile.getParent().equals(bakFilePath)) {

                                        FileCommonUtils.deleteFile(receiptFile);
                                    }
                                }
                            }
                        }

                    }
                    // Counts the tasks whose details were stored. It decides below whether the
                    // download step should run.
                    int successCount = 0;

                    // 将任务分流：返回结果中有该账号的明细入库，没有的按无结果处理并移出队列
                    ListIterator<DownloadListTask> listTaskListIterator = downloadListTasks.listIterator();

                    while (listTaskListIterator.hasNext()) {
                        DownloadListTask downloadListTask = listTaskListIterator.next();
                        String taskAccNo = downloadListTask.getAccNo();
                        // A failed task is set back to CREATE with redo + 1 and then removed from
                        // the list.
                        if (groupMap.containsKey(taskAccNo)) {
                            List<DownloadListDetail> receiptDetail = groupMap.get(taskAccNo);
                            try {
                                logger.info("执行任务-fetch环节：{}-{}-返回的回单结果条数：{}", downloadListTask.getAccNo(),
                                        downloadListTask.getTransDate(), receiptDetail.size());
                                // 处理单个下载任务
                                doOneProcessingTask(downloadListTask, receiptDetail, iBankReceipt);
                                logger.info("执行任务-fetch环节：{}-{}-入库的回单结果条数：{}-回单任务状态：{}", downloadListTask.getAccNo(),
                                        downloadListTask.getTransDate(), receiptDetail.size(), downloadListTask.getStatus());
                                successCount++;
                            } catch (Throwable e) {
                                logger.error(String.format("执行任务-fetch环节：%s-%s-异常：%s",
                                        downloadListTask.getAccNo(), downloadListTask.getTransDate(), e.getMessage()),e);
                                // The task goes back to CREATE with redo + 1 for another fetch and
                                // leaves the list, so the download step does not take it.
                                setExpMsg(downloadListTask, e);
                                downloadListTask.setRedo(downloadListTask.getRedo() + 1);
                                updateTaskStatus(downloadListTask, TaskStatus.CREATE.getId());
                                listTaskListIterator.remove();
                            }
                        } else {
                            //没有下载回单记录
                            try {
                                // A task with no receipts goes through the no-result handling with
                                // RETRYING as the fallback status, and is then removed. If that
                                // handling throws, the task stays in the list and is seen by the
                                // download step.
                                doOneProcessingTaskOfNotResult(downloadListTask, TaskStatus.RETRYING.getId());

                                listTaskListIterator.remove();

                            } catch (Throwable e) {
                                logger.error(String.format("执行任务-fetch环节-无回单文件：%s-%s-异常：%s",
                                        downloadListTask.getAccNo(), downloadListTask.getTransDate(), e.getMessage()),e);

                            }
                        }

                    }
                    // 无需断点且有成功的任务时继续下载，否则置为处理完成
                    if (!iBankReceipt.isBreak() && successCount > 0) {
                        firstTask.setStatus(TaskStatus.DOWNLOADING.getId());
                    } else {
                        firstTask.setStatus(TaskStatus.COMPLETED.getId());
                    }
                } else {
                    //没有下载回单记录
                    for (DownloadListTask downloadListTask : downloadListTasks) {
                        doOneProcessingTaskOfNotResult(downloadListTask, TaskStatus.RETRYING.getId());
                    }

                }
            } else {
                //回单信息获取失败，更新任务重试次数+1后的状态为待处理
                for (DownloadListTask downloadListTask : downloadListTasks) {
                    doOneProcessingTaskOfNotResult(downloadListTask, TaskStatus.CREATE.getId());
                }
            }
        } catch (Throwable e) {
            logger.error("执行获取列表过程发生异常:" + e.getMessage(),e);

            // The order matters. A "no transactions that day" defect, found by
            // classifyByErrorInfo, finishes the task first (except in a test environment). A
            // message listed as retryable then resets redo to 0 and sets RETRYING. Next,
            // isNeedRetryDownload may take the task. Only the rest fall back to CREATE with redo +
            // 1.
            for (DownloadListTask downloadListTask : downloadListTasks) {
                //设置异常
                ErrorHandUtils.getInstance().classifyByErrorInfo(e, downloadListTask);
                setExpMsg(downloadListTask, e);
                //当天没有交易流水的处理
                if (!FileCommonUtils.isTestEnv() && Objects.equals(downloadListTask.getDefectType(), ReceiptDefectTypeEnum.NULL.getCode())) {
                    updateNullReceipt(downloadListTask);
                    continue;
                }
                if (RetryErrorEnum.isNeedRetryByMsg(e.getMessage())) {
                    downloadListTask.setRedo(0);
                    downloadListTask.setStatus(TaskStatus.RETRYING.getId());
                    downloadListTask.setCompleteTime(LocalDateTime.now());
                    updateTaskStatus(downloadListTask, TaskStatus.RETRYING.getId());
                    continue;
                }
                //判断回单是否需要重试，否则直接更新任务为待处理
                if (isNeedRetryDownload(downloadListTask, e.getMessage())) {
                    continue;
                }
                downloadListTask.setRedo(downloadListTask.getRedo() + 1);
                downloadListTask.setStatus(TaskStatus.CREATE.getId());
                updateTaskStatus(downloadListTask, TaskStatus.CREATE.getId());
            }
        }
    }

    /**
     * 1. 走银行渠道获取回单
     * 2. 处理回单，并存入数据库
     * 3. 将任务的状态更新为 已完成
     *
     */
    private void dealDownloadingTask(DownloadListTask firstTask) {

        // 获取资金帐号
        String accNo = firstTask.getAccNo();
        // 获取银行版本ID
        String bankVersionId = firstTask.getBankVersionId();
        // 获取银企联登录ID
        String bankLoginId = firstTask.getBankLoginId();
        // 获取查询日期
        LocalDate transDate = firstTask.getTransDate();
        // 获取任务ID
        long taskId = firstTask.getId();
        // 构建回单处理请求对象
        BankReceiptHandleRequest receiptRequest = BankReceiptHandleRequest.builder()
                .accNo(accNo).bankLoginId(bankLoginId).bankVersionId(bankVersionId).taskId(taskId)
                .taskStatus(TaskStatus.DOWNLOADING.getId()).type(BankReceiptHandleRequest.TypeEnum.DOWNLOAD.name())
                .transDate(transDate)
                .build();
        try {
            // The mandatory match-number fields of this bank version, used later to flag details
            // whose receipt data lacks them.
            Map<String, String> receiptParamsMap = ReceiptMatchUtils.getInstance().selectMustFiledByBankVersion(bankVersionId);
            // 调用对应银行版本，返回回单下载实现类
            IBankReceiptHandle downloadHandle = BankBundleManager.getInstance().getImpl(firstTask.getBankVersionId(),
                    IBankReceiptHandle.class, receiptRequest);
            //获取回单文件解析器
            FileParserRegister fileParserRegister = SpringContextUtil.getBean(FileParserRegister.class);
            // The file name is only a probe for whether a parser is registered for PDF files of
            // this bank version. Without one, match numbers are not derived during download unless
            // the bank already supplies receipt JSON.
            IFileInfo iFileInfo = fileParserRegister.getFileInfo(bankVersionId, "xx.pdf");
            boolean isNeedHandReceiptNoOnDownload = true;
            if (iFileInfo == null) {
                isNeedHandReceiptNoOnDownload = false;
            }
            // 调用接口实现类的初始化方法
            downloadHandle.init(receiptRequest);
            // 调用接口实现类的doBiz方法，即按照银行的实现方式，完成具体的回单下载业务
            BankReceiptHandleResponseEB receiptResponseEB = (BankReceiptHandleResponseEB) downloadHandle.doBiz(receiptRequest);
            // 获取本次回单处理结果
            if (receiptResponseEB.getCode() == BankReceiptHandleResponseEB.ResultEnum.SUCCESS.getCode()) {
                // 获取成功处理的回单明细列表
                List<DownloadListDetail> successOfDetails = (List<DownloadListDetail>) receiptResponseEB.getData();
                logger.info("回单下载调度-download-{}-{}-返回的回单结果条数：{}", accNo, transDate,
                        successOfDetails == null ? 0 : successOfDetails.size());
                // 成功处理过的明细队列 构造为Map数据结构
                if (Objects.nonNull(successOfDetails) && successOfDetails.size() > 0) {
                    Map<String, List<DownloadListDetail>> groupMap = downloadHandle.getGroupList(successOfDetails);
                    // Iterates the list as pruned by the fetch step, so tasks that failed or had
                    // no receipts there are not downloaded.
                    for (DownloadListTask task : downloadListTasks) {
                        String taskAccNo = task.getAccNo();
                        if (groupMap.containsKey(taskAccNo)) {
                            List<DownloadListDetail> receiptDetail = groupMap.get(taskAccNo);
                            try {
                                doOneDownloadingTask(task, receiptDetail, downloadHandle, isNeedHandReceiptNoOnDownload, receiptParamsMap);
                            } catch (Throwable e) {
                                logger.error(String.format("执行任务-download环节：%s-%s-异常：%s",
                                        task.getAccNo(), task.getTransDate(), e.getMessage()),e);
                                // The task goes back to COMPLETED with redo + 1, so the download is
                                // attempted again.
                                setExpMsg(task, e);
                                task.setRedo(task.getRedo() + 1);
                                updateTaskStatus(task, TaskStatus.COMPLETED.getId());
                            }
                        } else {
                            //没有下载回单记录
                            try {
                                // A task with transaction details may be put into RETRYING here.
                                // Otherwise it is closed as COMPLETED with redo + 1.
                                if (isNeedRetryDownload(task, ResManager
                                        .loadKDString("无回单记录", "DownLoadTask_4",
                                                "ebg-receipt-business", new Object[]{}))) {
                                    continue;
                                }
                                doOneDownloadingTaskOfNotResult(task, ResManager
                                        .loadKDString("无回单记录", "DownLoadTask_4",
                                                "ebg-receipt-business", new Object[]{}), TaskStatus.COMPLETED.getId());
                            } catch (Throwable e) {
                                logger.error(String.format("执行任务--download环节-无回单文件：%s-%s-异常：%s",
                                        task.getAccNo(), task.getTransDate(), e.getMessage()),e);
                            }
                        }
                    }
                } else {
                    //没有下载回单记录
                    for (DownloadListTask task : downloadListTasks) {
                        if (isNeedRetryDownload(task, ResManager
                                .loadKDString("无回单记录", "DownLoadTask_4",
                                        "ebg-receipt-business", new Object[]{}))) {
                            continue;
                        }

                        doOneDownloadingTaskOfNotResult(task, ResManager
                                .loadKDString("无回单记录", "DownLoadTask_4",
                                        "ebg-receipt-business", new Object[]{}), TaskStatus.COMPLETED.getId());
                    }
                }
            } else {
                // The bank's failure message becomes every task's message, and redo is raised
                // through the no-result handler unless the task is classed as a no-transaction
                // day.
                String message = receiptResponseEB.getMessage();
                for (DownloadListTask task : downloadListTasks) {
                    doOneDownloadingTaskOfNotResult(task, message, TaskStatus.COMPLETED.getId());
                }
            }
        } catch (Throwable e) {
            // 出现异常所做的处理
            logger.error("执行download过程发生异常:{}" + e.getMessage(), e);

            // 所有回单全部重新再做download
            for (DownloadListTask task : downloadListTasks) {
                setExpMsg(task, e);

                // 假如当前获取的回单数据，不需要再重新进行拉取的话，
                if (RetryErrorEnum.isNeedRetryByMsg(e.getMessage())) {
                    task.setRedo(0);
                    task.setStatus(TaskStatus.COMPLETED.getId());
                    task.setCompleteTime(LocalDateTime.now());
                    updateTaskStatus(task, TaskStatus.COMPLETED.getId());
                    continue;
                }

                // 将对应明细设置为失败
                List<DownloadListDetail> details = downloadListDetailService.selectByRefId(task.getId());
                for (DownloadListDetail detail : details) {
                    if (isNeedSkip(detail)) {
                        continue;
                    }
                    // The detail message is the exception text cut to at most 255 characters by
                    // ReceiptExceptionUtil.
                    detail.setExpmsg(ReceiptExceptionUtil.formatException(e, 255));
                    detail.setStatus(TaskStatus.FAILED.getId());
                    detail.setCompleteTime(LocalDateTime.now());
                }

                ErrorHandUtils.getInstance().classifyByErrorInfo(e, task);
                //当天没有交易流水的处理
                if (!FileCommonUtils.isTestEnv() && Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.NULL.getCode())) {
                    updateNullReceipt(task);

                    continue;
                }

                if (isNeedRetryDownload(task, e.getMessage())) {
                    continue;
                }
                // This runs only after both continue branches are passed, so the FAILED marks are
                // written just for tasks that fall back to COMPLETED.
                downloadListDetailService.updateAll(details);

                task.setRedo(task.getRedo() + 1);
                updateTaskStatus(task, TaskStatus.COMPLETED.getId());
            }

        }
    }

    /**
     * When the exception has no message, the stack trace text is stored instead. Either way it is
     * cut to 255 characters by formatException.
     */
    public void setExpMsg(DownloadListTask task, Throwable e) {

        if (EBGStringUtils.isEmpty(e.getMessage())) {
            task.setExpmsg(formatException(EBExceiptionUtil.stackTraceString(e.getStackTrace()),
                    255));
        } else {

            task.setExpmsg(formatException(e.getMessage(), 255));
        }
    }

    /**
     * Closes a task as a day without transactions. It deletes the task's details except
     * matched-and-uploaded ones, and sets the "no transactions that day" message, zero counts and
     * the UPLOAD_FAIL flag. It then finishes the task through updateTaskStatus, which recounts
     * txDetailNum from the repository, so the zero stays only when no detail rows exist.
     */
    private void updateNullReceipt(DownloadListTask task) {
        long taskId = task.getId();
        List<DownloadListDetail> details = downloadListDetailService.selectByRefId(taskId);
        List<Long> deleteDetailIds = new ArrayList<>(16);
        details.forEach(o -> {
            if (!isNeedSkip(o)) {
                deleteDetailIds.add(o.getId());
            }
        });
        downloadListDetailService.deleteAll(deleteDetailIds);
        task.setExpmsg(ResManager
                .loadKDString("当天没有交易流水。", "DownLoadTask_8",
                        "ebg-receipt-business", new Object[]{}));
        task.setRedo(0);
        task.setReceiptNum(0);
        task.setTxDetailNum(0);

        boolean isPullDetail = ReceiptCommonAipUtil.isPullRecordByCustomIdTransDateAndAccNo(task.getCustomNo(), task.getTransDate(), task.getAccNo());
        task.setDetailFlag(isPullDetail ? DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId()
                : DetailDownloadStatusEnum.UN_DOWNLOAD.getId());
        task.setUploadFlag(UploadTaskStatusEnum.UPLOAD_FAIL.getId());
        updateTaskStatus(task, TaskStatus.FINISH.getId());
    }


    /**
     * Returns true and puts the task into RETRYING with redo 0 only when the repository holds
     * transaction details for the account, bank version and date, the auto-retry switch is on, and
     * the retry window has not run out. It returns false when there are no details. When the
     * switch is off, it also drops the cache entry.
     */
    private boolean isNeedRetryDownload(DownloadListTask task, String message) {
        String bankVersionId = task.getBankVersionId();
        LocalDate transDate = task.getTransDate();
        String accNo = task.getAccNo();
        List<DetailInfo> detailInfoList = detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId,
                transDate, transDate);
        if (detailInfoList.size() > 0) {
            String cacheName = task.getCustomNo() + task.getId();
            String cacheValue = CosmicCache.get(cacheName);
            if (retryDownloadSwitch) {
                if (StringUtils.isNotEmpty(cacheValue)) {
                    LocalDate lastDate = LocalDateUtil.parserDate(cacheValue);
                    // minusDays with a negative value adds days, so the window ends retryingDay
                    // days after the stored first-retry date. For example, with retryingDay 3 and
                    // a first date X, the task is retried through day X+3, and from X+4 the method
                    // returns false.
                    if (lastDate.minusDays(-retryingDay).isBefore(LocalDate.now())) {
                        return false;
                    }
                } else {

                    // The first retry stores today's date with an expiry of retryingDay plus one
                    // days and an extra hour. For retryingDay 3 that is 4 * 86400 + 3600 = 349200
                    // seconds, so the date is still cached on the last day the window check needs
                    // it.
                    CosmicCache.putWithExpire(cacheName, LocalDateUtil.formatDate(LocalDate.now()), (retryingDay + 1) * 24 * 60 * 60 + 3600, TimeUnit.SECONDS);
                }

                // The localized message says the account has transaction details and the receipts
                // are being downloaded again, and it appends the failure reason. The next line
                // cuts the result to 255 characters.
                task.setExpmsg(String.format(ResManager
                        .loadKDString("该账号存在交易流水，回单任务执行失败，正在重新下载电子回单，请耐心等待，失败原因：%s。", "DownLoadTask_17",
                                "ebg-receipt-business", new Object[]{}), message));
                task.setExpmsg(formatException(task.getExpmsg(), 255));
                task.setRedo(0);
                task.setTxDetailNum(detailInfoList.size());
                task.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());
                // A RETRYING status does not delete the cache entry in updateTaskStatus, so the
                // stored first-retry date carries over to later runs.
                updateTaskStatus(task, TaskStatus.RETRYING.getId());
                logger.info("存在流水，回单任务自动重新下载-{}-{}-交易明细数-{}", accNo, transDate, detailInfoList.size());
                return true;
            } else {
                CosmicCache.delete(cacheName);
            }
        }
        return false;
    }


    /**
     * Returns an empty string for null or empty input, and otherwise at most the first length
     * characters. For example, a 300-character message with length 255 keeps 255 characters.
     */
    public static String formatException(String message, int length) {

        if (EBGStringUtils.isNotEmpty(message)) {
            if (message.length() > length) {
                message = message.substring(0, length);
            }
        } else {
            message = "";
        }

        return message;
    }

    /**
     * Fills a downloaded detail with the task's keys and fresh DOWNLOADED, not-matched and
     * not-uploaded state, and points its bank path at the backup file. The match number is
     * recomputed from the receipt JSON when isNeedHandReceiptNoOnDownload is true; both callers
     * pass false for isXmlReceipt. An empty number throws ReceiptDownLoadException, which makes
     * the caller set the task back to COMPLETED with redo + 1.
     */
    private DownloadListDetail installTaskDetailInfo(DownloadListDetail downloadListDetail, Map<String,
            Integer> detailNoMap, String bakFilePath, DownloadListTask task, boolean isXmlReceipt, boolean isNeedHandReceiptNoOnDownload) {

        String fixAccount = task.getAccNo();
        // For the ABC_DC bank version, the account passes through ReceiptCommonAipUtil before the
        // match number is built. The stored detail still gets the task's account unchanged.
        if (Objects.equals(task.getBankVersionId(), "ABC_DC")) {
            fixAccount = ReceiptCommonAipUtil.fixAccNoTo15Or19(fixAccount);
        }
        String detailNo = downloadListDetail.getDetailNo();
        if ((!isXmlReceipt || StringUtils.isEmpty(detailNo)) && isNeedHandReceiptNoOnDownload) {
            detailNo = MatchRule.getInstance().getReceiptMatchNo(fixAccount, LocalDateUtil.formatDate(task.getTransDate()), downloadListDetail.getReceiptJson());
        }

        if (EBGStringUtils.isEmpty(detailNo)) {
            throw new ReceiptDownLoadException(String.format(ResManager
                    .loadKDString("回单匹配码不能为空-账号：%1$s，回单日期：%2$s。", "DownLoadTask_18",
                            "ebg-receipt-business", new Object[]{}),
                    downloadListDetail.getAccNo(), downloadListDetail.getTransDate()));
        }

        // Repeated numbers get a four-digit suffix counted in detailNoMap. The first N stays "N",
        // the second becomes "N-0001" and the third "N-0002".
        if (detailNoMap.containsKey(detailNo)) {
            int recount = detailNoMap.get(detailNo);
            detailNoMap.put(detailNo, ++recount);
            detailNo = detailNo + "-" + String.format("%04d", recount);

        } else {
            detailNoMap.put(detailNo, 0);
        }

        // The number is cut to 255 characters after the suffix is added, so a very long base
        // number can lose its suffix.
        if (detailNo.length() > 255) {
            detailNo = detailNo.substring(0, 255);
        }


        downloadListDetail.setDetailNo(detailNo);
        downloadListDetail.setStatus(TaskStatus.DOWNLOADED.getId());
        downloadListDetail.setCompleteTime(LocalDateTime.now());
        downloadListDetail.setMatchFlag(MatchStatusEnum.SATRT.getId());
        downloadListDetail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
        downloadListDetail.setBankFilePath(bakFilePath + File.separator + downloadListDetail.getFileName());
        downloadListDetail.setExpmsg("");
        downloadListDetail.setQueryFlag("0");
        downloadListDetail.setUploadRedo(0);
        downloadListDetail.setUploadExpMsg("");
        downloadListDetail.setRefid(task.getId());
        downloadListDetail.setTransDate(task.getTransDate());
        downloadListDetail.setAccNo(task.getAccNo());
        downloadListDetail.setBankLoginId(task.getBankLoginId());
        downloadListDetail.setBankVersionId(task.getBankVersionId());
        downloadListDetail.setCustomNo(task.getCustomNo());
        downloadListDetail.setRefid(task.getId());
        return downloadListDetail;
    }


    /**
     * True only for details that are both matched and uploaded successfully. Such details are kept
     * as they are through re-fetch, download and failure handling.
     */
    private boolean isNeedSkip(DownloadListDetail downloadListDetail) {
        if (downloadListDetail.getMatchFlag() == MatchStatusEnum.SUCCESS.getId()
                && downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
            return true;
        }
        return false;

    }

    /**
     * Runs the upload handler in the same thread right after a download, with a request built from
     * the task. If its preTask returns false, nothing is uploaded. The context is captured before
     * the upload's afterTask and set again after it, so this batch keeps logging with the same
     * context.
     */
    public void upload(DownloadListTask downloadListTask) {
        String bankVersionId = downloadListTask.getBankVersionId();
        ReceiptHandlerRequest receiptRequest = new ReceiptHandlerRequest();
        receiptRequest.setBankVersion(downloadListTask.getBankVersionId());
        receiptRequest.setType(HandlerType.UPLOAD.getName());
        receiptRequest.setBankLoginId(downloadListTask.getBankLoginId());
        receiptRequest.setCustomId(downloadListTask.getCustomNo());
        receiptRequest.setAccNo(downloadListTask.getAccNo());
        receiptRequest.setTaskId(downloadListTask.getId());
        receiptRequest.setTransDate(LocalDateUtil.formatDate(downloadListTask.getTransDate()));
        receiptRequest.setBatchSeqId(downloadListTask.getBatchNo());
        logger.info("将任务ID:{}-银行版本：{}-账号：{}-下载完成立刻进行文件上传", downloadListTask.getId(),
                bankVersionId, downloadListTask.getAccNo());
        ReceiptUploadTask uploadTask = new ReceiptUploadTask(receiptRequest);
        if (uploadTask.preTask()) {
            uploadTask.subProcess();
            //同任务一致保持日志上下文
            EBContext ebContext = EBContext.getContext();
            uploadTask.afterTask();
            EBContext.setContext(ebContext);
        }
    }


    /**
     * 校验回单匹配码必填字段是否缺失，缺失时标记为缺陷
     */
    public void isDefectMatchFiledValue(DownloadListDetail downloadListDetail, Map<String, String> receiptParamsMap) {

        ReceiptMatchUtils receiptMatchUtils = ReceiptMatchUtils.getInstance();
        String defectMsg = receiptMatchUtils.isDefectByMatchNo(downloadListDetail.getReceiptJson(), receiptParamsMap);
        if (StringUtils.isNotEmpty(defectMsg)) {
            downloadListDetail.setMatch_is_defect(MatchDefectStatusEnum.YES.getCode());
            downloadListDetail.setMatch_defect_desc(defectMsg);
        }
    }

    /**
     * 处理任务列表中的一个Task
     */
    public void doOneProcessingTask(DownloadListTask task, List<DownloadListDetail> details, IBankReceiptHandle iBankReceipt) {

        // 获取资金账号
        String accNo = task.getAccNo();
        // 获取银行版本ID
        String bankVersionId = task.getBankVersionId();
        // 获取银企联登录ID
        String bankLoginId = task.getBankLoginId();
        // 获取查询日期
        LocalDate transDate = task.getTransDate();
        // 格式化当前日期为yyyy-MM-dd形式
        String transDateStr = LocalDateUtil.formatDate(transDate);

        String customId = task.getCustomNo();

        // 构建Map，k:detailNo,v:detailNo出现的次数
        // 并过滤掉已经处理完毕或者正处理的数据，然后添加其他需要完成的数据
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(1);
        //拼接后的关键字串
        Map<String, String> jsonMap = Maps.newHashMapWithExpectedSize(1);
        // 获取任务ID
        long taskId = task.getId();
        List<DownloadListDetail> detailList = downloadListDetailService.selectByRefId(task.getId());
        List<Long> detailIds = new ArrayList<>(16);
        //已经下载的回单不需要处理
        List<String> fileNameList = new ArrayList<>(16);
        Map<String, DownloadListDetail> existDetailMap = Maps.newHashMapWithExpectedSize(8);
        // After the loop below removes every detail that is not done, the map holds only
        // matched-and-uploaded details, keyed by file name. If two rows share a file name, the
        // later one wins.
        detailList.forEach(o -> existDetailMap.put(o.getFileName(), o));
        if (detailList.size() > 0) {
            for (DownloadListDetail detail : detailList) {
                if (!isNeedSkip(detail)) {
                    detailIds.add(detail.getId());
                    existDetailMap.remove(detail.getFileName());
                    continue;
                }
                fileNameList.add(detail.getFileName());
            }
            // 批量删除需要重新处理的明细
            downloadListDetailService.deleteAll(detailIds);
            //补偿删除 关键字信息
            ebcReceiptInfoJsonService.deleteByDetailIdList(detailIds);
        }

        RequestContextUtils.setZipNameAndFileNumInTask(task);
        // 将集合中的每一个对象转换为实体，存入DB
        List<DownloadListDetail> insertList = new ArrayList<>(details.size());
        List<DownloadListDetail> updateList = new ArrayList<>(details.size());
        //是否需要存储关键字
        boolean isNeedJsonSave = false;
        for (DownloadListDetail detail : details) {
            // A listed file that matches a kept detail reuses the stored row: its messages are
            // cleared, its status is set to COMPLETED, success flags are kept, and the new file
            // link is taken. If no stored row is found, the listed detail is dropped by the null
            // check below.
            if (fileNameList.size() > 0 && fileNameList.contains(detail.getFileName())) {
                String fileLink = detail.getFileLink();
                detail = existDetailMap.get(detail.getFileName());
                if (detail != null) {
                    detail.setExpmsg("");
                    detail.setUploadExpMsg("");
                    detail.setStatus(TaskStatus.COMPLETED.getId());
                    if (detail.getMatchFlag() != MatchStatusEnum.SUCCESS.getId()) {
                        detail.setMatchFlag(MatchStatusEnum.SATRT.getId());
                    }
                    if (detail.getUploadFlag() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                        detail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
                    }
                    detail.setCompleteTime(LocalDateTime.now());
                    detail.setFileLink(fileLink);
                    updateList.add(detail);

                    continue;
                }
            }
            //未下载过的回单数据
            if (detail == null) {
                continue;
            }

            detail.setMatchFlag(MatchStatusEnum.SATRT.getId());
            detail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
            detail.setUploadRedo(0);
            detail.setExpmsg("");
            detail.setUploadExpMsg("");
            detail.setStatus(TaskStatus.COMPLETED.getId());
            detail.setRefid(task.getId());
            detail.setTransDate(task.getTransDate());
            detail.setAccNo(accNo);
            detail.setBankLoginId(bankLoginId);
            detail.setBankVersionId(bankVersionId);
            detail.setCustomNo(customId);
            //将拼凑的关键字串存入json表
            if (EBGStringUtils.isNotEmpty(detail.getReceiptJson())) {
                // Duplicate match numbers in one fetch get suffixes. For example, three receipts
                // producing number N are stored as "N", "N-0001" and "N-0002", and each number
                // keys its JSON in jsonMap.
                String detailNo = MatchRule.getInstance().getReceiptMatchNo(accNo, transDateStr, detail.getReceiptJson());
                if (countMap.containsKey(detailNo)) {
                    int recount = countMap.get(detailNo);
                    countMap.put(detailNo, ++recount);
                    detailNo = detailNo + "-" + String.format("%04d", recount);

                } else {
                    countMap.put(detailNo, 0);
                }
                detail.setDetailNo(detailNo);
                jsonMap.put(detailNo, detail.getReceiptJson());
                isNeedJsonSave = true;

            } else {
                // A detail without receipt JSON still gets a non-empty number from a generated
                // sequence, and no JSON is stored for it.
                detail.setDetailNo(Sequence.genSequence());
            }

            insertList.add(detail);
        }
        // Kept rows are updated and new rows inserted. The rows are then read back by task id so
        // that each saved detail's number can be paired with its JSON from jsonMap; rows whose
        // number is not in the map get a null JSON.
        downloadListDetailService.updateAll(updateList);
        downloadListDetailService.saveAll(insertList);

        //直接入关键字信息表
        if (isNeedJsonSave) {
            List<DownloadListDetail> downloadListDetailList = downloadListDetailService.selectByRefId(taskId);
            for (DownloadListDetail downloadListDetail : downloadListDetailList) {
                String receiptNo = downloadListDetail.getDetailNo();
                String json = jsonMap.get(receiptNo);
                downloadListDetail.setReceiptJson(json);
            }
            ReceiptTaskHandleUtils.getInstance().handReceiptJsonRecord(downloadListDetailList);
        }
        task.setCompleteTime(LocalDateTime.now());
        // A successful fetch resets the failure count before the status is saved.
        task.setRedo(0);
        // 将当前任务设置为下载待处理
        if (iBankReceipt.isBreak()) {
            updateTaskStatus(task, TaskStatus.COMPLETED.getId());
        } else {
            updateTaskStatus(task, TaskStatus.DOWNLOADING.getId());
        }
    }

    /**
     * 处理未获取到下载列表的任务
     */
    public void doOneProcessingTaskOfNotResult(DownloadListTask task, int status) {
        ErrorHandUtils.getInstance().judgeReceiptIsPushAll(task);
        //当天没有交易流水的处理
        if (Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.NULL.getCode())) {

            updateNullReceipt(task);

            return;
        }
        //判断回单是否需要重试，否则按传入状态更新任务
        if (isNeedRetryDownload(task, ResManager
                .loadKDString("获取的下载列表为空。", "DownLoadTask_2",
                        "ebg-receipt-business", new Object[]{}))) {
            return;
        }
        logger.info("获取的回单文件列表为空。");
        task.setCompleteTime(LocalDateTime.now());
        task.setRedo(task.getRedo() + 1);
        task.setStatus(status);
        task.setExpmsg(ResManager
                .loadKDString("获取的下载列表为空。", "DownLoadTask_2",
                        "ebg-receipt-business", new Object[]{}));
        updateTaskStatus(task, status);
    }

    /**
     * Downloading 任务处理
     */
    public void doOneDownloadingTask(DownloadListTask task, List<DownloadListDetail> successOfDetails,
                                     IBankReceiptHandle downloadHandle, boolean isNeedHandReceiptNoOnDownload, Map<String, String> receiptParamsMap) {


        // 获取资金帐号
        String accNo = task.getAccNo();
        // 获取银行版本ID
        String bankVersionId = task.getBankVersionId();
        // 获取查询日期
        LocalDate transDate = task.getTransDate();
        // 格式化当前日期为yyyy-MM-dd形式
        String transDateStr = LocalDateUtil.formatDate(transDate);

        // 根据taskId查询已入库的明细
        List<DownloadListDetail> detailList = downloadListDetailService.selectByRefId(task.getId());
        List<Long> zipFileIds = new ArrayList<>(detailList.size());
        // 队列中包含的zip文件暂不删除，所有文件处理完再删
        detailList.forEach(o -> {
            // Rows for archive files (.zip, .rar, .gz, .tar) stand for packages whose contents are
            // the downloaded files. They are counted here and deleted only after the new rows are
            // saved.
            if (o.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".zip")
                    || o.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".rar")
                    || o.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".gz")
                    || o.getFileName().toLowerCase(Locale.ENGLISH).endsWith(".tar")) {
                zipFileIds.add(o.getId());
            }
        });
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId,
                accNo, LocalDateUtil.formatDate(transDate));
        boolean isSupportPushAll = false;
        // 入表条数
        int saveOfDataCount = detailList.size();
        // 下载条数
        int successOfCount = successOfDetails.size();
        // When an archive row exists, the stored count is taken to equal the downloaded count. For
        // example, one zip row and 12 files give a receipt count of 12. Without archives, 5 stored
        // rows and 4 files fail the check below.
        if (zipFileIds.size() > 0) {
            saveOfDataCount = successOfCount;
            isSupportPushAll = true;
        }

        // 设置业务下载回单总数量，和成功下载的回单数量
        RequestContextUtils.setFileNum(successOfDetails.size());
        RequestContextUtils.setZipNameAndFileNumInTask(task);

        // 如果入表数=下载数，说明此task全部对应的回单文件已经全部下载完成
        if (saveOfDataCount == successOfCount) {
            // 只保留通过OFD文件校验的回单
            if (saveOfDataCount > 0) {
                List<DownloadListDetail> checkedList = new ArrayList<>(1);
                for (DownloadListDetail downloadListDetail : successOfDetails) {
                    if (OfdSignUtil.checkOFDFile(downloadListDetail.getFileName(), bakFilePath)) {
                        checkedList.add(downloadListDetail);
                    }
                }
                successOfDetails = checkedList;
            }

            Map<String, DownloadListDetail> existDetailMap = Maps.newHashMapWithExpectedSize(detailList.size());
            detailList.forEach(o -> existDetailMap.put(o.getFileName(), o));
            // 构建队列
            List<DownloadListDetail> updateDetailList = new ArrayList<>(16);
            List<DownloadListDetail> insertDetailList = new ArrayList<>(16);
            // 构建Map，k:detailNo,v:detailNo出现的次数
            Map<String, Integer> detailNoMap = Maps.newHashMapWithExpectedSize(successOfCount);
            for (DownloadListDetail listDetail : successOfDetails) {
                String fileName = listDetail.getFileName();

                String receiptJsonStr = listDetail.getReceiptJson();
                //银行渠道已解析出关键字时，需要生成匹配码
                if (EBGStringUtils.isNotEmpty(receiptJsonStr)) {
                    // This parameter is overwritten for the rest of the loop. Once one detail
                    // carries receipt JSON, later details without JSON have theirs built from the
                    // file.
                    isNeedHandReceiptNoOnDownload = true;
                }
                if (StringUtils.isEmpty(receiptJsonStr) && isNeedHandReceiptNoOnDownload) {
                    receiptJsonStr = downloadHandle.installReceiptJson(fileName);
                    JSONObject jsonObject = JSONObject.parseObject(receiptJsonStr);
                    // The JSON built from the file gets the query date, in yyyy-MM-dd form, under
                    // the third default match-rule key.
                    jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], transDateStr);
                    receiptJsonStr = jsonObject.toJSONString();
                }
                DownloadListDetail downloadListDetail = existDetailMap.get(fileName);
                if (downloadListDetail == null) {
                    // The missing-field defect check runs only for new details that have no
                    // bank-supplied number but will have one computed.
                    if (isNeedHandReceiptNoOnDownload && StringUtils.isEmpty(listDetail.getDetailNo())) {
                        listDetail.setReceiptJson(receiptJsonStr);
                        isDefectMatchFiledValue(listDetail, receiptParamsMap);
                    }
                    listDetail = installTaskDetailInfo(listDetail, detailNoMap, bakFilePath, task, false, isNeedHandReceiptNoOnDownload);

                    insertDetailList.add(listDetail);
                    continue;
                }

                if (!isNeedSkip(downloadListDetail)) {
                    downloadListDetail.setReceiptJson(receiptJsonStr);
                    downloadListDetail = installTaskDetailInfo(downloadListDetail, detailNoMap, bakFilePath, task, false, isNeedHandReceiptNoOnDownload);
                    if (downloadListDetail.getMatchFlag() != MatchStatusEnum.SUCCESS.getId()) {
                        downloadListDetail.setMatchFlag(MatchStatusEnum.SATRT.getId());
                    }
                    if (downloadListDetail.getUploadFlag() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                        downloadListDetail.setUploadFlag(UploadStatusEnum.UN_UPLOAD.getId());
                    }
                    updateDetailList.add(downloadListDetail);
                    continue;
                }
                // A matched-and-uploaded row keeps its number and is only counted, so that any
                // later detail with the same number in this loop gets a suffix.
                String detailNo = downloadListDetail.getDetailNo();
                if (detailNoMap.containsKey(detailNo)) {
                    int recount = detailNoMap.get(detailNo);
                    detailNoMap.put(detailNo, ++recount);
                } else {
                    detailNoMap.put(detailNo, 0);
                }
            }
            // 处理重复的匹配码
            Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(8);
            // One count map is shared by both calls, so numbers are checked for repeats across the
            // updated and inserted lists together.
            MatchRule.getInstance().handleMatchNoRepeat(countMap, updateDetailList);
            MatchRule.getInstance().handleMatchNoRepeat(countMap, insertDetailList);

            // 批量保存新增和更新的明细
            downloadListDetailService.saveAll(insertDetailList);
            downloadListDetailService.updateAll(updateDetailList);
            logger.info("回单账号：{}-回单日期：{}-新增记录--{}，更新条数：{}", task.getAccNo(), transDateStr, insertDetailList.size(), updateDetailList.size());
            //存回单关键字
            List<DownloadListDetail> downloadListDetailList = downloadListDetailService.selectByRefId(task.getId());

            List<DownloadListDetail> listDetailsByDownload = new ArrayList<>(1);
            listDetailsByDownload.addAll(insertDetailList);
            listDetailsByDownload.addAll(updateDetailList);
            ReceiptTaskHandleUtils.getInstance().handReceiptJsonRecordOnDownload(downloadListDetailList, listDetailsByDownload);

            // Archive rows are deleted only after the extracted files' rows exist, so a failure
            // earlier in this method leaves the archive rows in place.
            if (isSupportPushAll) {
                // 删除压缩文件
                downloadListDetailService.deleteAll(zipFileIds);
            }
            task.setExpmsg("");
            task.setRedo(0);

            // 当前任务的入表条数
            task.setReceiptNum(saveOfDataCount);
            // 缺陷类型设为完成
            task.setDefectType(ReceiptDefectTypeEnum.FINISH.getCode());
            // Once the task is DOWNLOADED, it is uploaded in the same run.
            updateTaskStatus(task, TaskStatus.DOWNLOADED.getId());
            // 立刻进行任务文件上传
            upload(task);
        } else {
            // 如果入表数!=下载数，说明此task对应的回单还没有下载完成
            // 此时将该task的状态置回处理完成，增加回单任务执行失败次数，进行一次重试
            logger.info("下载任务：" + task.getId() + "未完全下载完毕，设置重试一次。" + task.getAccNo() + "-" + task.getTransDate());
            task.setExpmsg(String.format(ResManager
                    .loadKDString("共计%1$s个文件下载失败，%2$s。", "DownLoadTask_16",
                            "ebg-receipt-business", new Object[]{}), 0, ""));
            // With fewer rows than downloaded files, the task goes back to COMPLETED with redo +
            // 1, so the next run downloads again.
            task.setRedo(task.getRedo() + 1);
            updateTaskStatus(task, TaskStatus.COMPLETED.getId());
        }
    }

    /**
     * 处理下载任务的空数据
     */
    public void doOneDownloadingTaskOfNotResult(DownloadListTask task, String message, int status) {
        ErrorHandUtils.getInstance().judgeReceiptIsPushAll(task);

        //当天没有交易流水的处理
        if (Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.NULL.getCode())) {
            updateNullReceipt(task);

            return;
        }

        task.setExpmsg(message);
        task.setRedo(task.getRedo() + 1);

        updateTaskStatus(task, status);
    }

    /**
     * Both date bounds of the query are the request's date, so only that one day's tasks with the
     * request's status are returned. The status is unboxed to int, so it must be present on the
     * request.
     */
    public List<DownloadListTask> getTasksByTransDateAndBankLogin() {
        int taskStatus = receiptHandlerRequest.getTaskStatus();
        // 获取银企联登录ID
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        // 获取客户ID
        String customId = receiptHandlerRequest.getCustomId();
        // 获取查询的日期
        LocalDate transDate = LocalDateUtil.parserDate(receiptHandlerRequest.getTransDate());
        // 获取符合条件的任务
        return downloadTaskService.findByCustomIdAndBankLoginAndTransDateAndStatus(customId,
                bankLoginId, transDate, transDate, taskStatus);
    }

}
