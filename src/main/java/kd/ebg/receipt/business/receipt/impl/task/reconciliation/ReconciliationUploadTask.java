/*
 * Uploads the statement files of one reconciliation task, named by the request's task id, to the
 * file server. preTask and afterTask only set and clear the gateway context and the log MDC.
 * subProcess loads the task and all its details, uploads each detail not yet uploaded, saves every
 * detail right after its attempt, and finally saves the task with an upload flag taken from the
 * results.
 */
package kd.ebg.receipt.business.receipt.impl.task.reconciliation;

import java.io.File;
import java.util.Collections;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

/**
 * Runs for the reconciliation UPLOAD type. Uploads the statement files of the request's task to the
 * file server; the task's upload flag follows its details.
 */
public class ReconciliationUploadTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(ReconciliationUploadTask.class);

    public ReconciliationUploadTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean preTask() {
        EBContext.setContext(EBContext.builder()
                .customID(receiptHandlerRequest.getCustomId())
                .bankLoginID(receiptHandlerRequest.getBankLoginId())
                .bankVersionID(receiptHandlerRequest.getBankVersion())
                .logBizSeqID(receiptHandlerRequest.getBatchSeqId())
                .bizName("receipt")
                .logRequestSeqID(Sequence.genSequence())
                .build());
        MDC.put("bankVersion", receiptHandlerRequest.getBankVersion());
        EBContext.getContext().setType("upload");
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
        ReconciliationDownloadTaskService taskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        ReconciliationDownloadListDetailRepository detailRepository = SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);
        long taskId = receiptHandlerRequest.getTaskId();
        ReconciliationInfo task = taskService.findById(taskId);
        List<ReconciliationDetail> details = detailRepository.findByRefidsAndProtocolNo(Collections.singletonList(taskId), null);
        int uploadNum = 0;
        boolean isFail = false;
        for (ReconciliationDetail detail : details) {
            // Details that are already uploaded count as successes without a new upload.
            if (detail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                uploadNum++;
                continue;
            }
            try {
                detail.setUploadFileName(FileStorageUtil.upload(new File(detail.getBankFilePath())));
                detail.setUploadFlag(UploadStatusEnum.UPLOAD_SUCCESS.getId());
                detail.setUploadExpMsg("");
                uploadNum++;
            } catch (Exception e) {
                logger.error("对账单上传失败：" + detail.getFileName(), e);
                detail.setUploadFlag(UploadStatusEnum.UPLOAD_FAIL.getId());
                detail.setUploadExpMsg(ReceiptExceptionUtil.formatException(e, 255));
                isFail = true;
            }
            // Every detail, including those already uploaded, is saved on each pass.
            detailRepository.save(detail);
        }
        // Any failure gives UPLOAD_FAIL, and all details uploaded gives UPLOAD_SUCCESS, for
        // example 4 successes out of 4 details. In every other case, including a task with no
        // details, the task keeps its previous upload flag.
        if (isFail) {
            task.setUploadFlag(UploadTaskStatusEnum.UPLOAD_FAIL.getId());
        } else if (uploadNum > 0 && uploadNum == details.size()) {
            task.setUploadFlag(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId());
        }
        taskService.save(task);
        logger.info("对账单上传-账号：{}-日期：{}-上传成功数：{}", task.getAccNo(), task.getTransDate(), uploadNum);
    }

    @Override
    public boolean match() {
        return ReconciliationHandlerType.UPLOAD.getName().equals(receiptHandlerRequest.getType());
    }
}
