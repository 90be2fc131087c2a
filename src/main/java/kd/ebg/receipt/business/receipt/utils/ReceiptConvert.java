/*
 * Converts between the receipt query API objects and the bank-side receipt request and response
 * objects. The request conversion checks the date range, looks up the stored bank account for the
 * given account number and current customer, and fills a BankHeader from that account and the
 * incoming header. The response conversion copies connection and file fields into a new body and
 * maps each ReceiptInfo to a ReceiptDetail through the single-item overload. The three overloads
 * are told apart only by their parameter type.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequestBody;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponseBody;
import kd.ebg.receipt.common.entity.biz.receipt.ReceiptDetail;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;

public class ReceiptConvert {

    public static ReceiptRequest convert(QueryReceiptRequest queryReceiptRequest) {
        QueryReceiptRequestBody body = queryReceiptRequest.getBody();
        String accNo = queryReceiptRequest.getHeader().getAccNo();
        String startDate = body.getStartDate();
        String endDate = body.getEndDate();
        // Blank dates fail through Preconditions with IllegalArgumentException before any account
        // lookup happens.
        Preconditions.checkArgument(StrUtil.isNotBlank(startDate), ResManager.loadKDString("查询开始日期不能为空。", "ReceiptConvert_0", "ebg-receipt-business", new Object[0]));
        Preconditions.checkArgument(StrUtil.isNotBlank(endDate), ResManager.loadKDString("查询结束日期不能为空。", "ReceiptConvert_1", "ebg-receipt-business", new Object[0]));
        ReceiptRequest receiptRequest = new ReceiptRequest();
        BankHeader header = new BankHeader();
        receiptRequest.setHeader(header);
        // The account is found by account number plus the customer ID from EBContext, while the
        // header's customer ID below comes from the request header, so the two sources are not
        // cross-checked.
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        header.setAcnt(mainAcnt);
        // Login, version, currency and the final account number all come from the stored account
        // record, not from the request.
        header.setBankLoginID(mainAcnt.getBankLoginId());
        header.setBankVersionID(mainAcnt.getBankVersionId());
        header.setCustomerID(queryReceiptRequest.getHeader().getCustomId());
        header.setBizSeqID(queryReceiptRequest.getHeader().getLogBizSeqID());
        header.setBizType(queryReceiptRequest.getHeader().getBizType());
        header.setSubBizType(queryReceiptRequest.getHeader().getSubBizType());
        header.setClientName(queryReceiptRequest.getHeader().getClientName());
        header.setClientVersion(queryReceiptRequest.getHeader().getClientVersion());
        String currency = mainAcnt.getCurrency();
        // The account's currency is turned into the bank's own currency code before it is stored
        // on the header.
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        header.setBankCurrency(bankCurrency);
        header.setExtData(queryReceiptRequest.getHeader().getExtData());
        // Both dates must be in the eight-digit yyyyMMdd form of BASIC_ISO_DATE; any other shape
        // throws DateTimeParseException, and nothing checks that the start is not after the end.
        receiptRequest.setStartDate(LocalDate.parse(startDate, DateTimeFormatter.BASIC_ISO_DATE));
        receiptRequest.setEndDate(LocalDate.parse(endDate, DateTimeFormatter.BASIC_ISO_DATE));
        receiptRequest.setAccNo(mainAcnt.getAccNo());
        return receiptRequest;
    }

    public static QueryReceiptResponse convert(ReceiptResponseEB receiptResponse) {
        QueryReceiptResponse response = new QueryReceiptResponse();
        QueryReceiptResponseBody body = new QueryReceiptResponseBody();
        response.setBody(body);
        body.setCompleteFlag(receiptResponse.getCompleteFlag());
        body.setFileFlag(receiptResponse.getFileFlag());
        body.setHost(receiptResponse.getHost());
        body.setUserName(receiptResponse.getUserName());
        body.setPort(receiptResponse.getPort());
        body.setProxy(receiptResponse.getProxy());
        body.setFileServerUrl(receiptResponse.getFileServerUrl());
        body.setTcpUrl(receiptResponse.getTcpUrl());
        // The exception is copied only when present, so a response without one leaves the
        // response's exception unset.
        if (receiptResponse.getEbException() != null) {
            response.setException(receiptResponse.getEbException());
        }

        List<ReceiptInfo> receiptInfos = receiptResponse.getReceiptInfos();
        // Details are always set to a list, so callers get an empty list rather than null when the
        // bank returned no receipts or a null list.
        List<ReceiptDetail> details = new ArrayList<>(16);
        if (Objects.nonNull(receiptInfos) && receiptInfos.size() > 0) {
            for (ReceiptInfo info : receiptInfos) {
                details.add(convert(info));
            }
        }

        body.setDetails(details);
        return response;
    }

    public static ReceiptDetail convert(ReceiptInfo info) {
        ReceiptDetail detail = new ReceiptDetail();
        // A new ReceiptDetail is filled by FieldUtils.fieldsCopy from the ReceiptInfo, so the
        // fields that carry over depend entirely on that utility.
        FieldUtils.fieldsCopy(info, detail);
        return detail;
    }
}
