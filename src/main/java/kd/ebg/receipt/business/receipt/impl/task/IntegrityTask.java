/*
 * Runs the integrity check for one receipt download task, and is chosen when the request type is
 * the INTEGRITY handler name. preTask binds the gateway context and the log MDC keys from the
 * request and looks up the task service. subProcess loads the task, compares its receipt count
 * with the day's transaction details through ErrorHandUtils, and saves the resulting status.
 * afterTask clears the MDC keys and the context. preTask has to run before subProcess, because the
 * service field is only set there.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import java.time.LocalDateTime;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.business.receipt.utils.ErrorHandUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.MDC;

/**
 * Description: 完整度检查，将已下载任务的回单数与当天交易明细数比对，设置缺陷类型
 */
public class IntegrityTask extends TaskActuator {

    EBGLogger logger = EBGLogger.getInstance().getLogger(IntegrityTask.class);

    private DownloadTaskService downloadTaskService;

    public IntegrityTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean preTask() {
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        long taskId = receiptHandlerRequest.getTaskId();
        // The task id serves as both the business and the request log sequence, so every log line
        // of this run carries it.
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
        EBContext.getContext().setType("integrity");
        return true;
    }

    @Override
    public void subProcess() {
        DownloadListTask task = downloadTaskService.findById(receiptHandlerRequest.getTaskId());
        // Only a DOWNLOADED task moves to CHECKING before the judgment; a task in any other state
        // keeps its status until the final save.
        if (task.getStatus() == TaskStatus.DOWNLOADED.getId()) {
            updateTaskStatus(task, TaskStatus.CHECKING.getId());
        }
        // 回单数与交易明细数比对：缺陷类型、数量及提示
        ErrorHandUtils.getInstance().judgeReceiptIsPushAll(task);
        logger.info("完整度检查-{}-{}-回单数：{}-明细数：{}-缺陷类型：{}", task.getAccNo(), task.getTransDate(),
                task.getReceiptNum(), task.getTxDetailNum(), task.getDefectType());
        // 检查中已完成的任务保持完成
        if (task.getStatus() == TaskStatus.FINISH.getId()) {
            // The final save writes the task object as the judgment left it, with a fresh complete
            // time; a FINISH status is kept and any other status becomes CHECKED.
            updateTaskStatus(task, TaskStatus.FINISH.getId());
        } else {
            updateTaskStatus(task, TaskStatus.CHECKED.getId());
        }
    }

    /**
     * Sets the status, stamps the current time as the complete time and persists the whole task,
     * so any other fields changed on the object are written too.
     */
    private void updateTaskStatus(DownloadListTask task, int status) {
        task.setStatus(status);
        task.setCompleteTime(LocalDateTime.now());
        downloadTaskService.update(task);
    }

    @Override
    public boolean afterTask() {
        MDC.remove("bankVersion");
        MDC.remove("transDate");
        MDC.remove("type");
        EBContext.destroy();
        return true;
    }

    @Override
    public boolean match() {
        return HandlerType.INTEGRITY.getName().equals(receiptHandlerRequest.getType());
    }
}
