/*
 * Classifies why a receipt download task failed and writes the outcome into the DownloadListTask
 * as defect type, suggestion, status and counts. classifyByErrorInfo first runs
 * judgeReceiptIsPushAll, which compares the stored transaction details for the account and day
 * with the task's receipt count and may already close the task. Only when that does not yield NULL
 * is the exception message matched against known texts. isOnlyBySyncRecord reads a system switch
 * that both methods check before closing a task that has no details.
 */
package kd.ebg.receipt.business.receipt.utils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.constant.DetailDownloadStatusEnum;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.defect.ReceiptDefectTypeEnum;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.repository.DetailInfoRepository;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ErrorHandUtils {
    public static ErrorHandUtils getInstance() {
        return new ErrorHandUtils();
    }

    public void classifyByErrorInfo(Throwable e, DownloadListTask task) {
        String defectTypeEnum = ReceiptDefectTypeEnum.OTHER.getCode();
        // A missing exception or empty message yields OTHER without consulting stored details, so
        // txDetailNum and detailFlag stay as they were.
        if (e == null || StringUtils.isEmpty(e.getMessage())) {
            defectTypeEnum = ReceiptDefectTypeEnum.OTHER.getCode();
            task.setDefectType(defectTypeEnum);
            task.setSuggest(defectTypeEnum);
        } else {
            if (e != null) {
                String message = e.getMessage();
                if (StringUtils.isNotEmpty(message)) {
                    // Must run first: it fills txDetailNum and may set FINISH with NULL, which the
                    // checks below rely on.
                    judgeReceiptIsPushAll(task);
                    defectTypeEnum = task.getDefectType();
                    if (!Objects.equals(defectTypeEnum, ReceiptDefectTypeEnum.NULL.getCode())) {
                        // Tried in order, and the first match wins: texts under ErrorHandUtils_0
                        // and ErrorHandUtils_1 give HTTP_ERROR, ErrorHandUtils_2 gives SFTP_ERROR,
                        // and three permission texts give ACC_UN_PERMISSION. With no match, the
                        // type set by judgeReceiptIsPushAll stays.
                        if (message.contains(ResManager.loadKDString("银行前置机接口请求过程中出现异常。", "ErrorHandUtils_0","ebg-receipt-business", new Object[0]))) {
                            // 银企互联HTTP请求服务异常
                            defectTypeEnum = ReceiptDefectTypeEnum.HTTP_ERROR.getCode();
                        } else if (message.contains(ResManager.loadKDString("明细查询出现异常。", "ErrorHandUtils_1","ebg-receipt-business", new Object[0]))) {
                            // 银企互联HTTP请求服务异常
                            defectTypeEnum = ReceiptDefectTypeEnum.HTTP_ERROR.getCode();
                        } else if (message.contains(ResManager.loadKDString("SFTP服务异常", "ErrorHandUtils_2","ebg-receipt-business", new Object[0]))) {
                            // 内联SFTP下载异常
                            defectTypeEnum = ReceiptDefectTypeEnum.SFTP_ERROR.getCode();
                        } else if (message.contains(PropertiesConstantsUtils.getValue("PERMISSION"))
                                || message.contains(PropertiesConstantsUtils.getValue("UN_APPLY_PERMISSION"))
                                || message.contains(PropertiesConstantsUtils.getValue("UN_OPEN"))) {
                            // 无权限
                            defectTypeEnum = ReceiptDefectTypeEnum.ACC_UN_PERMISSION.getCode();
                        }
                        // Overrides any category above: the ErrorHandUtils_6 text together with
                        // zero details closes the task with NULL.
                        if (message.contains(ResManager.loadKDString("回单文件名为空。", "ErrorHandUtils_6","ebg-receipt-business", new Object[0]))
                                && task.getTxDetailNum() == 0) {
                            // 本段日期内某账号无回单明细，不是异常且无需提醒。
                            task.setStatus(TaskStatusEnum.FINISH.getId());
                            task.setReceiptNum(0);
                            defectTypeEnum = ReceiptDefectTypeEnum.NULL.getCode();
                        }

                        // With the sync-record-only switch off, zero details close the task even
                        // without that text; with the switch on, the error category is kept.
                        if(!isOnlyBySyncRecord() && task.getTxDetailNum() == 0){
                            // 本段日期内某账号无回单明细，不是异常且无需提醒。
                            task.setStatus(TaskStatusEnum.FINISH.getId());
                            task.setReceiptNum(0);
                            defectTypeEnum = ReceiptDefectTypeEnum.NULL.getCode();
                        }
                    }
                    task.setDefectType(defectTypeEnum);
                    task.setSuggest(defectTypeEnum);
                }
            }
        }
    }

    /**
     * True only for the exact string true; null or any other value, including TRUE, gives false.
     */
    public static boolean isOnlyBySyncRecord() {
        ReceiptSystemProperties receiptSystemProperties = EBConfigBuilder.getInstance()
                .buildConfig(ReceiptSystemProperties.class);
        String isOnlyBySyncRecord = receiptSystemProperties.getIsOnlyBySyncRecord();
        return Objects.equals(isOnlyBySyncRecord, "true");
    }

    /**
     * 判断银行回单是不是全量推送了。
     *
     * @param task
     */
    public void judgeReceiptIsPushAll(DownloadListTask task) {
        DetailInfoRepository detailInfoRepository = SpringContextUtil
                .getBean(DetailInfoRepository.class);
        String customId = task.getCustomNo();
        String accNo = task.getAccNo();
        LocalDate transDate = task.getTransDate();
        String bankVersionId = task.getBankVersionId();
        // 是否拉取过明细
        boolean isPullDetail = ReceiptCommonAipUtil
                .isPullRecordByCustomIdTransDateAndAccNo(customId, transDate, accNo);
        // 获取明细信息
        List<DetailInfo> detailInfoList = detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo,
                bankVersionId, transDate, transDate);
        // Stored before any branch so callers see the count even after an early return; the query
        // covers only the single day transDate.
        task.setTxDetailNum(detailInfoList.size());
        int detailCount = detailInfoList.size();
        // Details count as available when a pull was recorded, in a test environment, or when rows
        // exist; otherwise the flag becomes UN_DOWNLOAD.
        if (isPullDetail || FileCommonUtils.isTestEnv() || detailInfoList.size() > 0) {
            // 本地回单数量
            int receiptCount = task.getReceiptNum();
            task.setTxDetailNum(detailCount);
            task.setDetailFlag(DetailDownloadStatusEnum.DOWNLOAD_SUCCESS.getId());
            // Example: 5 details with 0 receipts gives UN_PUSH_RECEIPT; with 3 receipts it gives
            // PUSH_DEFECT_RECEIPT and a message carrying 3 and 5; with 5 or more receipts the code
            // falls through.
            if (detailCount > 0) {
                // 本地回单数为0，说明银行未推送回单。
                if (receiptCount == 0) {
                    task.setDefectType(ReceiptDefectTypeEnum.UN_PUSH_RECEIPT.getCode());
                    return;
                } else if (receiptCount > 0 && receiptCount < detailCount) {
                    // 说明银行部分推送了回单
                    task.setDefectType(ReceiptDefectTypeEnum.PUSH_DEFECT_RECEIPT.getCode());
                    task.setExpmsg(String.format(ResManager.loadKDString("本次任务获取的回单数量%1$s条，交易明细%2$s条，请联系银行推送回单文件后再重新下载。", "ErrorHandUtils_8", "ebg-receipt-business", new Object[0])
                            ,Integer.toString(receiptCount), Integer.toString(detailCount)));
                    return;
                }

            } else {
                if (receiptCount == 0) {
                    // 回单处理时发现回单数量与交易明细数量都为0，则置为已完成，不需再次重试。
                    if (detailCount == 0) {
                        // An empty day is closed here only when the retry counter from
                        // RequestContextUtils equals 1 or a pull was recorded.
                        if (RequestContextUtils.getRetryReceiptTaskNum() == 1 || isPullDetail) {
                            task.setStatus(TaskStatusEnum.FINISH.getId());
                            task.setReceiptNum(0);
                            task.setDefectType(ReceiptDefectTypeEnum.NULL.getCode());
                            return;
                        }
                    }
                }
            }
        } else {
            task.setDetailFlag(DetailDownloadStatusEnum.UN_DOWNLOAD.getId());
        }

        // Every task reaching this point whose type is empty or not FINISH is reset to OTHER,
        // including the fall-through case where receipts cover all details.
        if (StringUtils.isEmpty(task.getDefectType()) ||
                !Objects.equals(task.getDefectType(), ReceiptDefectTypeEnum.FINISH.getCode())) {
            task.setDefectType(ReceiptDefectTypeEnum.OTHER.getCode());
        }

        // With the switch off and no details, the task is closed under the same retry-or-pulled
        // condition as above.
        if (!isOnlyBySyncRecord()) {
            if(task.getTxDetailNum() == 0){
                // 交易明细处理中，发现明细数量为0，则置为已完成，不需再次重试。
                if (RequestContextUtils.getRetryReceiptTaskNum() == 1 || isPullDetail) {
                    task.setStatus(TaskStatusEnum.FINISH.getId());
                    task.setReceiptNum(0);
                    task.setDefectType(ReceiptDefectTypeEnum.NULL.getCode());
                }
            }
        }
    }
}
