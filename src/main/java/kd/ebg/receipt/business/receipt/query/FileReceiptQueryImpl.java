/*
 * Answers a receipt query for one account and date range from the receipt download tasks and
 * details stored for the context's customer and bank version, without contacting the bank. Tasks
 * of every status are loaded and filtered to the account and the inclusive date range. The
 * uploaded details of each remaining task become ReceiptInfo entries, and the days that have a
 * FINISH task decide the complete flag. For the receiptPage sub-type the list is cut to the
 * requested page; otherwise it is returned whole.
 */
package kd.ebg.receipt.business.receipt.query;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Answers receipt queries from receipt files already downloaded and uploaded. The bank is not called
 * here.
 */
public class FileReceiptQueryImpl implements IReceipt {

    @Override
    public boolean needLock() {
        return false;
    }

    @Override
    public ReceiptResponseEB queryReceipt(ReceiptRequest request) {
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        DownloadListDetailService downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        LocalDate startDate = request.getStartDate();
        LocalDate endDate = request.getEndDate();
        List<Integer> statusList = new ArrayList<>(16);
        // Every TaskStatus id is listed, so the status filter lets tasks of any status through.
        for (TaskStatus status : TaskStatus.values()) {
            statusList.add(status.getId());
        }
        List<DownloadListTask> tasks = downloadTaskService.findByCustomIdAndStatusListAndBankVersion(
                EBContext.getContext().getCustomID(), statusList, request.getHeader().getBankVersionID());
        // 有已完成任务的日期
        Set<LocalDate> finishDates = new HashSet<>(16);
        List<ReceiptInfo> receiptInfos = new ArrayList<>(16);
        for (DownloadListTask task : tasks) {
            LocalDate transDate = task.getTransDate();
            // Both ends of the range are inclusive, so tasks dated on startDate or endDate are
            // kept.
            if (!Objects.equals(task.getAccNo(), request.getAccNo()) || transDate.isBefore(startDate) || transDate.isAfter(endDate)) {
                continue;
            }
            if (task.getStatus() == TaskStatus.FINISH.getId()) {
                finishDates.add(transDate);
            }
            // 只返回已上传的回单
            for (DownloadListDetail detail : downloadListDetailService.selectByRefId(task.getId())) {
                if (detail.getUploadFlag() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                    continue;
                }
                ReceiptInfo info = new ReceiptInfo();
                info.setAccNo(detail.getAccNo());
                info.setTransDate(detail.getTransDate());
                info.setFileName(detail.getFileName());
                info.setUploadFileName(detail.getUploadFileName());
                info.setDetailNo(detail.getDetailNo());
                info.setBankFilePath(detail.getBankFilePath());
                info.setUploadFlag(detail.getUploadFlag());
                receiptInfos.add(info);
            }
        }
        ReceiptResponseEB response = new ReceiptResponseEB();
        // 查询范围内每一天都有已完成的任务时才完整
        response.setCompleteFlag(finishDates.size() == ChronoUnit.DAYS.between(startDate, endDate) + 1 ? 1 : 0);
        response.setFileFlag(1);
        // The total count is the size of the whole filtered list, taken before paging.
        response.setTotalCount(receiptInfos.size());
        if ("receiptPage".equals(request.getHeader().getSubBizType())) {
            // 页码从1开始
            int pageNum = request.getPageNum();
            int pageSize = request.getPageSize();
            // With 15 entries, page 2 of size 10 gives from 10 and to 15, so 5 entries and
            // lastPage true; a page past the end gives from = to = size and an empty list.
            int from = Math.min((pageNum - 1) * pageSize, receiptInfos.size());
            int to = Math.min(from + pageSize, receiptInfos.size());
            // The sublist is copied, so the response does not hold a view into the full list.
            response.setReceiptInfos(new ArrayList<>(receiptInfos.subList(from, to)));
            response.setPageNum(pageNum);
            response.setPageSize(pageSize);
            response.setLastPage(to >= receiptInfos.size());
        } else {
            response.setReceiptInfos(receiptInfos);
        }
        return response;
    }
}
