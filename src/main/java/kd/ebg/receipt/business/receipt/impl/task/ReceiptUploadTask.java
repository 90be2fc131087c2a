/*
 * Uploads the receipt files of one download task that are not yet uploaded to the file server, and
 * records the upload result per detail and per task. preTask sets the context and puts an
 * "uploading" marker in the shared cache under a key of tenant account and task id. subProcess
 * walks the task's details, uploads each file, and saves the changed details and then the task.
 * afterTask passes the batch's receipt info on through ReceiptCommonAipUtil, deletes the marker
 * and clears the context. Matching tasks wait while the marker exists, so it has to be removed
 * once the upload ends.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

/**
 * Description: 回单文件上传，将任务中未上传成功的回单文件上传到文件服务器。上传期间缓存中标记上传中，匹配任务据此等待
 */
public class ReceiptUploadTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptUploadTask.class);

    private DownloadTaskService downloadTaskService;

    private DownloadListDetailService downloadListDetailService;

    public ReceiptUploadTask(ReceiptHandlerRequest request) {
        super(request);
    }

    /**
     * The key combines the RequestContext account id with the task id, for example
     * upload_key_<account>_42 for task 42. preTask and afterTask must compute it under the same
     * RequestContext, or the delete misses the marker.
     */
    private String getUploadKey() {
        return String.format("upload_key_%s_%s", RequestContext.get().getAccountId(), Long.toString(receiptHandlerRequest.getTaskId()));
    }

    @Override
    public boolean preTask() {
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        long taskId = receiptHandlerRequest.getTaskId();
        EBContext.setContext(EBContext.builder()
                .customID(receiptHandlerRequest.getCustomId())
                .bankLoginID(receiptHandlerRequest.getBankLoginId())
                .bankVersionID(receiptHandlerRequest.getBankVersion())
                .logBizSeqID(taskId + "")
                .logRequestSeqID(taskId + "")
                .bizName("receipt")
                .build());
        MDC.put("bankVersion", receiptHandlerRequest.getBankVersion());
        MDC.put("transDate", receiptHandlerRequest.getTransDate());
        EBContext.getContext().setType("upload");
        // The one-hour expiry bounds how long the marker lives if afterTask never reaches the
        // delete.
        CosmicCache.putWithExpire(getUploadKey(), "uploading", 1, TimeUnit.HOURS);
        return true;
    }

    @Override
    public void subProcess() {
        long taskId = receiptHandlerRequest.getTaskId();
        DownloadListTask task = downloadTaskService.findById(taskId);
        List<DownloadListDetail> details = downloadListDetailService.selectByRefId(taskId);
        // Holds only the details whose upload was attempted in this run; details already uploaded
        // or without a bank file path are not written again.
        List<DownloadListDetail> updateList = new ArrayList<>(16);
        int uploadNum = 0;
        boolean isFail = false;
        for (DownloadListDetail detail : details) {
            // Details that are already uploaded count toward the success total without being
            // uploaded again.
            if (detail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                uploadNum++;
                continue;
            }
            // A detail with no bank file path is skipped and is neither counted nor marked, so it
            // keeps the task from reaching UPLOAD_SUCCESS.
            if (EBGStringUtils.isEmpty(detail.getBankFilePath())) {
                continue;
            }
            try {
                String uploadFileName = FileStorageUtil.upload(new File(detail.getBankFilePath()));
                detail.setUploadFileName(uploadFileName);
                detail.setUploadFlag(UploadStatusEnum.UPLOAD_SUCCESS.getId());
                detail.setUploadExpMsg("");
                uploadNum++;
            } catch (Exception e) {
                logger.error("回单上传失败：" + detail.getFileName(), e);
                detail.setUploadFlag(UploadStatusEnum.UPLOAD_FAIL.getId());
                detail.setUploadExpMsg(ReceiptExceptionUtil.formatException(e, 255));
                detail.setUploadRedo(detail.getUploadRedo() + 1);
                isFail = true;
            }
            updateList.add(detail);
        }
        downloadListDetailService.updateAll(updateList);
        task.setUploadNum(uploadNum);
        // Any failure marks the task UPLOAD_FAIL. Success needs every detail uploaded: with 3
        // details, 2 uploaded and 1 without a path, 2 ≠ 3 gives UN_UPLOAD, and a task with no
        // details also gives UN_UPLOAD.
        if (isFail) {
            task.setUploadFlag(UploadTaskStatusEnum.UPLOAD_FAIL.getId());
        } else if (uploadNum > 0 && uploadNum == details.size()) {
            task.setUploadFlag(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId());
        } else {
            task.setUploadFlag(UploadTaskStatusEnum.UN_UPLOAD.getId());
        }
        downloadTaskService.update(task);
        logger.info("回单上传-{}-{}-上传成功数：{}-明细数：{}", task.getAccNo(), task.getTransDate(), uploadNum, details.size());
    }

    @Override
    public boolean afterTask() {
        // 日期来自调度为 yyyyMMdd，来自下载后的同步上传为 yyyy-MM-dd
        ReceiptCommonAipUtil.handleReceiptInfo(receiptHandlerRequest.getCustomId(), receiptHandlerRequest.getBankVersion(),
                receiptHandlerRequest.getBatchSeqId(), LocalDateUtil.parserDate(receiptHandlerRequest.getTransDate()));
        // The marker is deleted only after handleReceiptInfo has returned.
        CosmicCache.delete(getUploadKey());
        MDC.remove("bankVersion");
        MDC.remove("transDate");
        MDC.remove("type");
        EBContext.destroy();
        return true;
    }

    @Override
    public boolean match() {
        return HandlerType.UPLOAD.getName().equals(receiptHandlerRequest.getType());
    }
}
