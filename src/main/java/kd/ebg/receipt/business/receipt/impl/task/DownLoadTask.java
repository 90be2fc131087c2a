/*
 * Reuses BatchDownLoadTask's download flow for a single task. The task list it supplies holds only
 * the task found by the request's taskId, and match accepts the download and today-download
 * request types.
 */
package kd.ebg.receipt.business.receipt.impl.task;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Description: 单个回单任务下载，获取与下载流程同批量下载，只处理请求指定的任务（taskId）
 */
public class DownLoadTask extends BatchDownLoadTask {

    public DownLoadTask(ReceiptHandlerRequest request) {
        super(request);
    }

    @Override
    public boolean preTask() {
        // 下载锁按任务状态区分，取该任务当前的状态
        receiptHandlerRequest.setTaskStatus(getTask().getStatus());
        return super.preTask();
    }

    @Override
    public List<DownloadListTask> getTasksByTransDateAndBankLogin() {
        List<DownloadListTask> taskList = new ArrayList<>(1);
        // If findById returns null, the list holds one null element instead of being empty.
        taskList.add(getTask());
        return taskList;
    }

    /**
     * Each call queries DownloadTaskService again; nothing is cached between preTask and the task
     * list.
     */
    private DownloadListTask getTask() {
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        return downloadTaskService.findById(receiptHandlerRequest.getTaskId());
    }

    @Override
    public boolean match() {
        return HandlerType.DOWNLOAD.getName().equals(receiptHandlerRequest.getType())
                || HandlerType.TODAY_DOWNLOAD.getName().equals(receiptHandlerRequest.getType());
    }
}
