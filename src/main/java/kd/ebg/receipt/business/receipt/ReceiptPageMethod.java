/*
 * Fetches one page of receipts. After the query-permission check and the same start-date clamp
 * used for plain receipt queries, it copies the page number and page size into the bank request
 * and marks the header sub-type "receiptPage". It then runs the bank implementation under the
 * optional access lock. Finally it copies page number, page size, total count and the last-page
 * flag from the bank reply onto the converted response body. Any exception from choosing the
 * implementation, querying or converting is rethrown as a plain service exception.
 */
package kd.ebg.receipt.business.receipt;

import java.net.MalformedURLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.business.receipt.utils.AccessUtils;
import kd.ebg.receipt.business.receipt.utils.ReceiptConvert;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponseBody;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.slf4j.MDC;

public class ReceiptPageMethod implements EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> {

    private static EBGLogger logger = EBGLogger.getInstance()
            .getLogger(ReceiptPageMethod.class);

    @Override
    public QueryReceiptResponse executeClientRequest(QueryReceiptRequest request, EBContext context) throws MalformedURLException {
        //账跑调度互斥
        AccessUtils.checkQueryAllowed(context);

        ReceiptRequest receiptRequest = ReceiptConvert.convert(request);

        String startDateStr = request.getBody().getStartDate();
        String endDateStr = request.getBody().getEndDate();
        // Dates use the basic eight-digit form. A bad value throws here, before the lock and
        // outside the try.
        LocalDate startDate = LocalDate.parse(startDateStr, DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate endDate = LocalDate.parse(endDateStr, DateTimeFormatter.BASIC_ISO_DATE);

        ObjectPropertyService objectPropertyService = ObjectPropertyService.getInstance();
        String bankVersionID = context.getBankVersionID();
        String detailSerachDateStr = objectPropertyService.getBankSearchDetailDate(bankVersionID);
        String accnoSearchLimit = objectPropertyService.getAccnoSearchLimit(receiptRequest.getAccNo());
        // The limit applies only with a configured bank date and an account limit property of
        // exactly "false". The floor is the day before the configured date, and only the start
        // date is moved up to it.
        if (StringUtils.isNotEmpty(detailSerachDateStr) && Objects.equals(accnoSearchLimit, "false")) {
            LocalDate detailSearchDate = LocalDate.parse(detailSerachDateStr.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
            detailSearchDate = detailSearchDate.minusDays(1L);
            if (endDate.isBefore(detailSearchDate)) {
                throw EBExceiptionUtil.preCheckException(
                        String.format(ResManager.loadKDString("当前查询日期范围不能在限制查询日期[%s]之前。",
                                "ReceiptPageMethod_2",
                                "ebg-receipt-business",
                                new Object[0]), detailSerachDateStr)
                );
            }

            if (startDate.isBefore(detailSearchDate)) {
                startDate = detailSearchDate;
                receiptRequest.setStartDate(startDate);
                logger.info("开始日期在限制日期{}之前，修改开始日期为限制日期{}", detailSerachDateStr, detailSerachDateStr);
            }
        }

        // 分页基本信息
        receiptRequest.setPageNum(request.getBody().getPageNum());
        receiptRequest.setPageSize(request.getBody().getPageSize());
        receiptRequest.getHeader().setSubBizType("receiptPage");// 标志此次查询是否需要分页参数;
        ReceiptResponseEB response = null;
        EBContext.initParameter();
        FEPAccess access = null;
        // This placeholder is never returned empty, because every failure in the try throws.
        QueryReceiptResponse queryReceiptResponse = new QueryReceiptResponse();
        try {
            IReceipt receiptPageImpl = BankBundleManager.getInstance().getImpl(context.getBankVersionID(), IReceipt.class, receiptRequest);
            if (receiptPageImpl.needLock()) {
                MDC.put("bussiness_type", "bussiness_bank");
                access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankVersionID());
                AccessUtils.checkQueryAllowed(context);
            }
            response = receiptPageImpl.queryReceipt(receiptRequest);
            queryReceiptResponse = ReceiptConvert.convert(response);
            QueryReceiptResponseBody body = queryReceiptResponse.getBody();
            // Paging values come from the bank reply rather than the request, so the client sees
            // whatever page number and size the implementation reports.
            body.setPageNum(response.getPageNum());
            body.setPageSize(response.getPageSize());
            body.setTotalCount(response.getTotalCount());
            body.setLastPage(response.isLastPage());
        } catch (Exception e) {
            // Unlike the plain receipt path, no error message is rewritten here.
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            // Runs on every exit: releases the lock (null when none was taken) and restores the
            // process log tag.
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }

        return queryReceiptResponse;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "receiptPage";
    }
}
