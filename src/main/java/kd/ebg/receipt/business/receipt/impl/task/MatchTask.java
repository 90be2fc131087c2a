/*
 * Matches the receipt entries downloaded by one task against the stored transaction details for
 * the same account, bank version and date, then records the counts and the status on the task.
 * preTask returns false while a cache entry marks the task as uploading; otherwise it looks up the
 * services, sets the logging context and moves a CHECKED task to MATCHING. subProcess links each
 * entry to a detail by receipt number, falls back to the previous day's details for entries across
 * the daily cut-off, and deletes the receipt info of matched entries. afterTask recounts from the
 * stored entries, marks the task FINISH and clears the context; the services are set only in
 * preTask, so the other steps rely on it.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.repository.DetailInfoRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

public class MatchTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(MatchTask.class);
    /**
     * These services are fetched from the Spring context in preTask, after the upload check, so
     * they stay null when preTask returns false there.
     */
    private DownloadTaskService downloadTaskService;
    private DownloadListDetailService downloadListDetailService;
    private DetailInfoRepository detailInfoRepository;
    public EBCReceiptInfoJsonService receiptInfoJsonService;


    public MatchTask(ReceiptHandlerRequest request) {
        super(request);
    }


    @Override
    public boolean preTask() {
        //skip the task while its receipts are still being uploaded
        String cacheKey = String.format("upload_key_%s_%s", RequestContext.get().getAccountId(), Long.toString(receiptHandlerRequest.getTaskId()));
        // The key joins the account id and the task id, as upload_key_<account>_<taskId>; only the
        // value "uploading" stops the task, and a missing or other value lets it go on.
        String value = CosmicCache.get(cacheKey);
        if (StringUtils.isNotEmpty(value) && Objects.equals(value, "uploading")) {
            return false;
        }

        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
        receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String bankLoginId = receiptHandlerRequest.getBankLoginId();
        String customId = receiptHandlerRequest.getCustomId();
        long taskId = receiptHandlerRequest.getTaskId();
        String transDate = receiptHandlerRequest.getTransDate();
        // The task id serves as both the business and the request sequence id, so every log line
        // of this run carries it.
        EBContext.setContext(EBContext.builder()
                .customID(customId)
                .bankLoginID(bankLoginId)
                .bankVersionID(bankVersionId)
                .logBizSeqID(taskId + "")
                .logRequestSeqID(taskId + "")
                .bizName("receipt")
                .build());
        MDC.put("bankVersion", bankVersionId);
        MDC.put("transDate", transDate);

        String accNo = receiptHandlerRequest.getAccNo();
        // A BankAcnt holding only the account number is attached to the context.
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        EBContext.getContext().setBankAcnt(bankAcnt);
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        // Only a CHECKED task moves to MATCHING; any other status is left unchanged here.
        if (downloadListTask.getStatus() == TaskStatus.CHECKED.getId()) {
            updateTaskStatus(downloadListTask, TaskStatus.MATCHING.getId());
        }

        EBContext.getContext().setType("match");
        return true;
    }

    @Override
    public boolean afterTask() {
        // A null service means preTask stopped at the upload check, so no counting, status change
        // or context cleanup is done.
        if (null == downloadTaskService) {
            return true;
        }
        logger.info("\u4efb\u52a1\u6267\u884c\u5668\uff1a\u5339\u914d\u56de\u5355\u4efb\u52a1-\u4fee\u6539\u56de\u5355\u4fe1\u606f");
        String transDateStr = receiptHandlerRequest.getTransDate();
        LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
        ReceiptCommonAipUtil.handleReceiptInfo(receiptHandlerRequest.getCustomId(), receiptHandlerRequest.getBankVersion(), receiptHandlerRequest.getBatchSeqId(), transDate);
        long taskId = receiptHandlerRequest.getTaskId();

        // The counts are rebuilt from the persisted entries, not from the count kept in
        // subProcess, so an entry whose save failed counts by its stored flag; e.g. 5 entries, 3
        // of them SUCCESS, give matchNum 3 and receiptNum 5.
        List<DownloadListDetail> downloadListDetailList = downloadListDetailService.selectByRefId(taskId);
        int matchCount = (int) (downloadListDetailList.stream().filter(o -> o.getMatchFlag() == MatchStatusEnum.SUCCESS.getId()).count());
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        downloadListTask.setMatchNum(matchCount);
        downloadListTask.setReceiptNum(downloadListDetailList.size());
        updateTaskStatus(downloadListTask, TaskStatus.FINISH.getId());


        // Clears the MDC keys and the thread-bound EBContext so the next task run on this thread
        // does not inherit them.
        MDC.remove("bankVersion");
        MDC.remove("transDate");
        MDC.remove("type");
        EBContext.destroy();
        return true;
    }

    /**
     * Every status change of a task goes through here: it also stamps the completion time with now
     * and saves the task.
     */
    public void updateTaskStatus(DownloadListTask task, Integer status) {
        task.setStatus(status);
        task.setCompleteTime(LocalDateTime.now());
        downloadTaskService.update(task);
    }

    public void updateTaskDetailStatus(DownloadListDetail downloadListDetail, Integer status) {
        downloadListDetail.setStatus(status);
        downloadListDetail.setCompleteTime(LocalDateTime.now());
        downloadListDetailService.update(downloadListDetail);
    }


    @Override
    public void subProcess() {
        logger.info("\u4efb\u52a1\u6267\u884c\u5668\uff1a\u5339\u914d\u56de\u5355\u4efb\u52a1");

        String bankVersionId = receiptHandlerRequest.getBankVersion();
        String accNo = receiptHandlerRequest.getAccNo();
        long taskId = receiptHandlerRequest.getTaskId();

        // The date comes from the stored task, not from the request's date string.
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        LocalDate transDate = downloadListTask.getTransDate();
        logger.info("\u5339\u914d\u56de\u5355\u4efb\u52a1\u5f00\u59cb-{}-{}", accNo, transDate);

        List<DownloadListDetail> downloadListDetailList = downloadListDetailService.selectByRefId(taskId);

        // Keyed by receipt number; when two details share a number, the later one in the list
        // replaces the earlier.
        List<DetailInfo> detailInfoList = detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, transDate, transDate);
        logger.info("\u5339\u914d\u56de\u5355\u4efb\u52a1-{}-{}-\u660e\u7ec6\u6570\u91cf\uff1a{}", accNo, transDate, detailInfoList.size());
        Map<String, DetailInfo> detailInfoMap = Maps.newHashMapWithExpectedSize(detailInfoList.size());
        detailInfoList.forEach(o -> detailInfoMap.put(o.getReceiptNo(), o));

        //details of the previous day, for receipts that crossed the daily cut-off
        List<DetailInfo> yesterdayDetails = detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionId, transDate.minusDays(1), transDate.minusDays(1));
        logger.info("\u5339\u914d\u56de\u5355\u4efb\u52a1-{}-{}-\u660e\u7ec6\u6570\u91cf\uff1a{}", accNo, transDate, yesterdayDetails.size());
        Map<String, DetailInfo> yesterdayDetailInfoMap = Maps.newHashMapWithExpectedSize(detailInfoList.size());
        yesterdayDetails.forEach(o -> yesterdayDetailInfoMap.put(o.getReceiptNo(), o));

        // These counts are only set on the object here and are saved by updateTaskStatus at the
        // end.
        downloadListTask.setTxDetailNum(detailInfoList.size());
        downloadListTask.setReceiptNum(downloadListDetailList.size());

        int successCount = 0;

        // Collects the ids of matched entries; their receipt info is deleted in one call after the
        // loop.
        List<Long> deleteIds = new ArrayList<>(1);
        for (DownloadListDetail detail : downloadListDetailList) {
            String receiptNo = detail.getDetailNo();
            // Keeps the entry's own number so it can be restored if saving a cut-off match fails.
            String currentReceiptNo = detail.getDetailNo();
            //the same receipt number with the previous day's date in it
            String transDateStr = LocalDateUtil.formatDate(transDate);
            String yesterdayDateStr = LocalDateUtil.formatDate(transDate.minusDays(1));
            // With transDate D and the day before P, a number of the form X-D-Y becomes X-P-Y; a
            // number without -D- in it is left as it is.
            String againReceiptNo = receiptNo.replace(String.format("-%s-", transDateStr), String.format("-%s-", yesterdayDateStr));
            // A same-day match wins: the cut-off path is taken only when today's map lacks the
            // number and yesterday's map has the rewritten one.
            boolean isDailyCut = yesterdayDetailInfoMap.containsKey(againReceiptNo) && !detailInfoMap.containsKey(receiptNo);
            if (isDailyCut) {
                receiptNo = againReceiptNo;
            }
            // Entries matched neither way are marked FAIL and get no detail id.
            if ((!detailInfoMap.containsKey(receiptNo)) && (!isDailyCut)) {
                logger.info("\u56de\u5355\u8bb0\u5f55id:{}-accNo:{}-\u56de\u5355\u65e5\u671f\uff1a{} \u5339\u914d\u4ea4\u6613\u660e\u7ec6\u5931\u8d25", detail.getId(), detail.getAccNo(), detail.getTransDate());
                detail.setMatchFlag(MatchStatusEnum.FAIL.getId());
            } else {

                detail.setMatchFlag(MatchStatusEnum.SUCCESS.getId());
                // For a cut-off match receiptNo is already the rewritten number, which today's map
                // lacks, so the detail is taken from yesterday's map.
                DetailInfo detailInfo = detailInfoMap.get(receiptNo);
                if (isDailyCut && detailInfo == null) {
                    detailInfo = yesterdayDetailInfoMap.get(againReceiptNo);
                }
                detail.setDetailId(detailInfo.getId());
                successCount++;
                deleteIds.add(detail.getId());
                // The entry's number is replaced with the previous-day number it actually matched.
                if (isDailyCut && detailInfo != null) {
                    detail.setMatchFlag(MatchStatusEnum.SUCCESS.getId());
                    detail.setDetailNo(againReceiptNo);
                }

            }

            // An update failure is logged, and the entry is no longer counted as matched nor has
            // its receipt info deleted; the loop goes on. For a cut-off entry, the original number
            // is also restored, the entry is marked FAIL and saved again. An exception from that
            // retry leaves subProcess.
            try {
                // Each entry is saved with status FINISH, matched or not.
                updateTaskDetailStatus(detail, TaskStatus.FINISH.getId());
            } catch (Throwable e) {
                logger.error("匹配回单任务-回单记录id:" + detail.getId() + "-更新异常：", e);
                if (deleteIds.remove(detail.getId())) {
                    successCount--;
                }
                //on failure, fall back to the original receipt number and mark as unmatched
                if (isDailyCut) {
                    detail.setDetailNo(currentReceiptNo);
                    detail.setMatchFlag(MatchStatusEnum.FAIL.getId());
                    updateTaskDetailStatus(detail, TaskStatus.FINISH.getId());
                }
            }
        }
        // Called once, with an empty list when nothing matched.
        receiptInfoJsonService.deleteByDetailIdList(deleteIds);
        // More details than receipt entries marks the task PUSH_DEFECT_RECEIPT, e.g. 10 details
        // against 8 entries.
        if (detailInfoList.size() > downloadListDetailList.size()) {
            downloadListTask.setDefectType(ReceiptDefectTypeEnum.PUSH_DEFECT_RECEIPT.getCode());
        }
        downloadListTask.setRedo(0);
        // Any defect type other than PUSH_DEFECT_RECEIPT, including one set on an earlier run, is
        // turned into FINISH, while a PUSH_DEFECT_RECEIPT already stored stays.
        if (!Objects.equals(downloadListTask.getDefectType(), ReceiptDefectTypeEnum.PUSH_DEFECT_RECEIPT.getCode())) {
            downloadListTask.setDefectType(ReceiptDefectTypeEnum.FINISH.getCode());
        }
        updateTaskStatus(downloadListTask, TaskStatus.FINISH.getId());
        // The log reports a partial match whenever any entry was not matched or its save failed.
        if (successCount != downloadListDetailList.size()) {
            logger.info("\u56de\u5355\u4efb\u52a1id:{}-accNo:{}-\u56de\u5355\u65e5\u671f\uff1a{} \u5b58\u5728\u90e8\u5206\u4ea4\u6613\u660e\u7ec6\u672a\u5339\u914d\u4e0a", taskId, accNo, transDate);
        } else {
            logger.info("\u56de\u5355\u4efb\u52a1id:{}-accNo:{}-\u56de\u5355\u65e5\u671f\uff1a{} \u5339\u914d\u6210\u529f", taskId, accNo, transDate);
        }
    }

    @Override
    public boolean match() {
        // This executor handles the request only when its type equals the MATCH handler name.
        return HandlerType.MATCH.getName().equals(receiptHandlerRequest.getType());
    }
}
