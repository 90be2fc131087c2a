/*
 * Answers balance-reconciliation queries for banks whose statements arrive as files. Paged
 * requests are handed to FileBalanceReconciliationQueryPage, and all others are served from stored
 * download records. The unpaged path first finds reconciliation download tasks for the account,
 * bank version and date range, and gathers their IDs. It then loads the statement details linked
 * to those IDs and the protocol number. Only details whose upload succeeded become result rows,
 * each pointing at the bank file. The two service fields are looked up from the Spring context on
 * each unpaged call and used only within that call.
 */
package kd.ebg.receipt.business.receipt.query.balanceReconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.business.receipt.atom.IBalanceReconciliationQuery;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryRequest;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryResponseEB;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.BalanceReconciliationDetail;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.model.repository.reconciliation.ReconciliationDownloadListDetailRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class FileBalanceReconciliationQueryImpl implements IBalanceReconciliationQuery {

    /**
     * Null until the first unpaged doBiz call, which fetches it from the Spring context before any
     * use.
     */
    private ReconciliationDownloadListDetailRepository reconciliationDownloadListDetailRepository;
    /**
     * Fetched together with the repository on each unpaged call; it supplies the download tasks
     * whose IDs drive the detail lookup.
     */
    private ReconciliationDownloadTaskService reconciliationDownloadTaskService;

    @Override
    public boolean needLock() {
        // The query only reads stored records and reports that no lock is needed.
        return false;
    }

    public String getDeveloper() {
        return "Alex";
    }

    public String getBizCode() {
        return "EBGFileReceipt";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("通过银企平台回单程序获取文件回单索引。", "FileBalanceReconciliationQueryImpl_0", "ebg-receipt-business", new Object[0]);
    }

    @Override
    public BalanceReconciliationQueryResponseEB doBiz(BalanceReconciliationQueryRequest request) {
        // Only this exact sub-type string routes to the paged implementation. Any other value,
        // including null, takes the unpaged path below.
        if ("balanceReconciliationQueryPage".equals(request.getHeader().getSubBizType())) {
            return new FileBalanceReconciliationQueryPage().doBiz(request);
        } else {
            BalanceReconciliationQueryResponseEB responseEB = new BalanceReconciliationQueryResponseEB();
            reconciliationDownloadListDetailRepository = SpringContextUtil.getBean(ReconciliationDownloadListDetailRepository.class);
            reconciliationDownloadTaskService = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
            String accNo = request.getAccNo();
            String bankVersionID = request.getHeader().getBankVersionID();

            String fixedAccNo = accNo;

            // When the bank version does not reconcile by account number, the account is blanked.
            // The task lookup then receives an empty account number, and each result row carries
            // the same empty value.
            if(!RequestContextUtils.isAccNoOfReconciliationByBank(bankVersionID)) {
                fixedAccNo = "";
            }

            String reconciliationProtocolNo = request.getReconciliationProtocolNo();

            //通过对账月份和对账协议编号获取获取对账单核心信息

            List<ReconciliationInfo> downloadListTasks =
                    reconciliationDownloadTaskService.findByAccNoAndBankVersionIDAndTransDateBetween(fixedAccNo, bankVersionID, null, request.getStartDate(), request.getEndDate());

            List<ReconciliationDetail> detailList = new ArrayList<>(16);
            List<Long> refIDs = new ArrayList<>(16);
            // Collects the task IDs. The details are then found by these IDs together with the
            // protocol number.
            for (ReconciliationInfo info : downloadListTasks) {
                refIDs.add(info.getId());
            }
            detailList = reconciliationDownloadListDetailRepository.findByRefidsAndProtocolNo(refIDs, reconciliationProtocolNo);


            List<BalanceReconciliationDetail> bankReceiptInfos = new ArrayList<>(16);
            //根据对账信息获取对账单下载文件
            if (detailList.size() > 0) {

                for (ReconciliationDetail detail : detailList) {
                    // Skips every detail whose upload flag is any status other than success. A
                    // list that holds only such details yields zero rows.
                    if (detail.getUploadFlag() != UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                        continue;
                    }
                    BalanceReconciliationDetail info = new BalanceReconciliationDetail();
                    info.setFilePath(detail.getBankFilePath());
                    info.setAccNo(fixedAccNo);
                    // 设置对账单记录标识
                    info.setReconciliationNo(detail.getReconciliationNo());
                    info.setReconciliationProtocolNo(detail.getReconciliationProtocolNo());
                    info.setReconciliationYearMonth(detail.getYearMonth());
                    info.setExplanation(ResManager.loadKDString("文件类的对账单，请查阅对账单文件内容。", "FileBalanceReconciliationQueryImpl_1", "ebg-receipt-business", new Object[0]));
                    String uploadFileName = detail.getUploadFileName();
                    // The upload file name is copied only when non-empty, leaving the row's
                    // default otherwise.
                    if (!EBGStringUtils.isEmpty(uploadFileName)) {
                        info.setUploadFileName(uploadFileName);
                    }
                    info.setUploadFlag(detail.getUploadFlag());
                    bankReceiptInfos.add(info);
                }
            }

            responseEB.setDetails(bankReceiptInfos);
            responseEB.setFileFlag(1); //文件下载
            // The total is the number of rows kept after filtering, not the number of stored
            // details. The file flag and complete flag are both set to 1 unconditionally.
            responseEB.setTotalCount(bankReceiptInfos.size());
            responseEB.setCompleteFlag(1);
            return responseEB;

        }
    }

    /**
     * Claims a request when its biz type matches case-insensitively; the sub-type is checked only
     * later, in doBiz.
     */
    @Override
    public boolean match(BalanceReconciliationQueryRequest receiptRequest) {
        // 是否是余额对账查询业务
        return "balanceReconciliationQuery".equalsIgnoreCase(receiptRequest.getHeader().getBizType());
    }
}
