/*
 * Translates between the external reconciliation request and response objects and the bank-side EB
 * types. Both request converters look up the account by its number and by the customer ID of the
 * current EBContext. They then fill a BankHeader from that account and the incoming header,
 * including the account currency mapped to its bank code. The statement-query converter turns a
 * month range into a date range, while the reconciliation-submit converter copies the body's
 * fields and then validates them. The response converters either copy details and paging values by
 * hand or copy all fields through FieldUtils.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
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
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryRequest;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationRequestEB;
import kd.ebg.receipt.business.receipt.bank.task.balanceReconciliation.BalanceReconciliationResponseEB;
import kd.ebg.receipt.common.constant.balanceReconciliation.BalanceDiffStatEnum;
import kd.ebg.receipt.common.constant.balanceReconciliation.BalanceReconciliationStatusEnum;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationRequest;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationRequestBody;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationResponse;
import kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation.BalanceReconciliationResponseBody;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.BalanceReconciliationDetail;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationRequest;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationRequestBody;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationResponse;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.QueryBalanceReconciliationResponseBody;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;

public class BalanceReconciliationConvert {

    /**
     * Builds the request used by the query implementations. A blank start or end month fails with
     * IllegalArgumentException before any date is parsed or the account is read.
     */
    public static BalanceReconciliationQueryRequest convert(QueryBalanceReconciliationRequest queryReceiptRequest) {
        QueryBalanceReconciliationRequestBody body = queryReceiptRequest.getBody();
        String accNo = queryReceiptRequest.getHeader().getAccNo();
        // Months are expected as yyyyMM. Appending "01" gives a BASIC_ISO_DATE on the first day of
        // the month, so "202403" becomes 2024-03-01. The end date is the last day of the end month.
        String startDate = body.getReconciliationYearMonthStart() + "01";
        // Example: end month 202402 becomes 20240201, and the adjustment below turns it into
        // 2024-02-29.
        String endDate = body.getReconciliationYearMonthEnd() + "01";
        // Runs after the concatenations above, which never throw. A missing month is therefore
        // reported with this message rather than as a date-parse error.
        Preconditions.checkArgument(StrUtil.isNotBlank(body.getReconciliationYearMonthStart()), ResManager.loadKDString("查询开始月份不能为空。", "BalanceReconciliationConvert_0", "ebg-receipt-business", new Object[0]));
        Preconditions.checkArgument(StrUtil.isNotBlank(body.getReconciliationYearMonthEnd()), ResManager.loadKDString("查询结束月份不能为空。", "BalanceReconciliationConvert_1", "ebg-receipt-business", new Object[0]));
        BalanceReconciliationQueryRequest receiptRequest = new BalanceReconciliationQueryRequest();
        BankHeader header = new BankHeader();
        receiptRequest.setHeader(header);
        // The bank login, bank version and currency all come from this account record, not from
        // the request.
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        header.setAcnt(mainAcnt);
        header.setBankLoginID(mainAcnt.getBankLoginId());
        header.setBankVersionID(mainAcnt.getBankVersionId());
        header.setCustomerID(queryReceiptRequest.getHeader().getCustomId());
        header.setBizSeqID(queryReceiptRequest.getHeader().getLogBizSeqID());
        header.setBizType(queryReceiptRequest.getHeader().getBizType());
        header.setSubBizType(queryReceiptRequest.getHeader().getSubBizType());
        header.setClientName(queryReceiptRequest.getHeader().getClientName());
        header.setClientVersion(queryReceiptRequest.getHeader().getClientVersion());
        String currency = mainAcnt.getCurrency();
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        header.setBankCurrency(bankCurrency);
        header.setExtData(queryReceiptRequest.getHeader().getExtData());
        receiptRequest.setStartDate(LocalDate.parse(startDate, DateTimeFormatter.BASIC_ISO_DATE));
        receiptRequest.setEndDate(LocalDate.parse(endDate, DateTimeFormatter.BASIC_ISO_DATE).with(TemporalAdjusters.lastDayOfMonth()));
        // The account number is taken from the stored account record, not copied from the request
        // header.
        receiptRequest.setAccNo(mainAcnt.getAccNo());
        receiptRequest.setReconciliationProtocolNo(body.getReconciliationProtocolNo());
        // Paging values pass through unchanged.
        receiptRequest.setPageNum(body.getPageNum());
        receiptRequest.setPageSize(body.getPageSize());
        return receiptRequest;
    }

    /**
    * @Description: 转换余额对账请求并校验参数
     */
    public static BalanceReconciliationRequestEB convert(BalanceReconciliationRequest queryReceiptRequest) {
        // Field copying runs first, so every later check reads the values copied into the EB
        // object; only the year-month check reads the body directly.
        BalanceReconciliationRequestBody body = queryReceiptRequest.getBody();
        BalanceReconciliationRequestEB reconciliationRequestEB = convertToRequest(body);
        String accNo = queryReceiptRequest.getHeader().getAccNo();
        String reconciliationYearMonth = body.getReconciliationYearMonth();
        Preconditions.checkArgument(StrUtil.isNotBlank(reconciliationYearMonth), ResManager.loadKDString("对账年月不能为空。", "BalanceReconciliationConvert_2", "ebg-receipt-business", new Object[0]));
        BankHeader header = new BankHeader();
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        header.setAcnt(mainAcnt);
        header.setBankLoginID(mainAcnt.getBankLoginId());
        header.setBankVersionID(mainAcnt.getBankVersionId());
        header.setCustomerID(queryReceiptRequest.getHeader().getCustomId());
        header.setBizSeqID(queryReceiptRequest.getHeader().getLogBizSeqID());
        header.setBizType(queryReceiptRequest.getHeader().getBizType());
        header.setSubBizType(queryReceiptRequest.getHeader().getSubBizType());
        header.setClientName(queryReceiptRequest.getHeader().getClientName());
        header.setClientVersion(queryReceiptRequest.getHeader().getClientVersion());
        String currency = mainAcnt.getCurrency();
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        header.setBankCurrency(bankCurrency);
        header.setExtData(queryReceiptRequest.getHeader().getExtData());
        // The header is attached only after it is filled, because the statement-number rule below
        // reads the bank version ID from it.
        reconciliationRequestEB.setHeader(header);

        // 非按银行账号对账时，对账单号必填
        String reconciliationNo = reconciliationRequestEB.getReconciliationNo();
        if(!RequestContextUtils.isAccNoOfReconciliationByBank(header.getBankVersionID())){
            Preconditions.checkArgument(StrUtil.isNotBlank(reconciliationNo), ResManager.loadKDString("对账单号不能为空。", "BalanceReconciliationConvert_3", "ebg-receipt-business", new Object[0]));
        }


        String balanceStatus = reconciliationRequestEB.getBalanceStatus();
        // 校验余额核对状态
        Preconditions.checkArgument(StrUtil.isNotBlank(balanceStatus), ResManager.loadKDString("余额核对状态不能为空。", "BalanceReconciliationConvert_4", "ebg-receipt-business", new Object[0]));
        // 若余额核对状态为不一致，则需要设置余额调节原因类型，否则余额调节原因类型为选填
        if (Objects.equals(BalanceReconciliationStatusEnum.N.getCode(), balanceStatus)) {
            // Besides being non-blank, the cause must be a code known to BalanceDiffStatEnum, and
            // the account direction is also required. Any other status skips all three checks.
            String adjustCause = reconciliationRequestEB.getAdjustCause();
            Preconditions.checkArgument(StrUtil.isNotBlank(adjustCause), ResManager.loadKDString("余额调节原因类型字段(adjustCause)不能为空。", "BalanceReconciliationConvert_5", "ebg-receipt-business", new Object[0]));
            // The rejected value is inserted into the message through String.format.
            Preconditions.checkArgument(BalanceDiffStatEnum.isConByCode(adjustCause), String.format(ResManager.loadKDString("余额调节原因类型字段(adjustCause)上传的参数有误，错误值：%s。", "BalanceReconciliationConvert_8", "ebg-receipt-business", new Object[0]), adjustCause));
            String acntDrct = reconciliationRequestEB.getAcntDrct();
            Preconditions.checkArgument(StrUtil.isNotBlank(acntDrct), ResManager.loadKDString("账户方向字段(acntDrct)不能为空。", "BalanceReconciliationConvert_7", "ebg-receipt-business", new Object[0]));
        }

        return reconciliationRequestEB;
    }

    /**
     * 明细信息全转换
     */
    public static QueryBalanceReconciliationResponse convert(BalanceReconciliationQueryResponseEB receiptResponse) {
        QueryBalanceReconciliationResponse response = new QueryBalanceReconciliationResponse();
        QueryBalanceReconciliationResponseBody body = new QueryBalanceReconciliationResponseBody();
        response.setBody(body);
        body.setCompleteFlag(receiptResponse.getCompleteFlag());
        body.setFileFlag(receiptResponse.getFileFlag());
        // The exception is copied only when present; otherwise the new response keeps whatever it
        // holds by default.
        if (receiptResponse.getEbException() != null) {
            response.setException(receiptResponse.getEbException());
        }

        List<BalanceReconciliationDetail> receiptInfos = receiptResponse.getDetails();
        List<BalanceReconciliationDetail> details = new ArrayList<>(16);
        // A null or empty detail list gives an empty list in the body and leaves totalCount unset.
        // Otherwise totalCount is the list size, for example 3 for three details.
        if (Objects.nonNull(receiptInfos) && receiptInfos.size() > 0) {
            for (BalanceReconciliationDetail info : receiptInfos) {
                details.add(info);
            }

            body.setTotalCount(receiptInfos.size());
        }
        // Paging fields are copied in every case, whether the detail list is empty or not.
        body.setPageNum(receiptResponse.getPageNum());
        body.setLastPage(receiptResponse.isLastPage());
        body.setPageSize(receiptResponse.getPageSize());

        body.setReceiptInfos(details);
        return response;
    }

    public static BalanceReconciliationResponse convert(BalanceReconciliationResponseEB receiptResponse) {
        BalanceReconciliationResponse response = new BalanceReconciliationResponse();
        // All fields are filled through FieldUtils; nothing else is set on the response.
        BalanceReconciliationResponseBody body = convertToResponseBody(receiptResponse);
        response.setBody(body);
        return response;
    }

    /**
     * Creates a new EB request and fills it from the body with FieldUtils.fieldsCopy. No
     * validation happens here; the checks live in the converter above.
     */
    public static BalanceReconciliationRequestEB convertToRequest(BalanceReconciliationRequestBody reconciliationRequestBody) {
        BalanceReconciliationRequestEB detail = new BalanceReconciliationRequestEB();
        FieldUtils.fieldsCopy(reconciliationRequestBody, detail);
        return detail;
    }

    public static BalanceReconciliationResponseBody convertToResponseBody(BalanceReconciliationResponseEB reconciliationResponseEB) {
        // Same pattern as convertToRequest, in the response direction: a new body filled by
        // FieldUtils.fieldsCopy, with no checks.
        BalanceReconciliationResponseBody response = new BalanceReconciliationResponseBody();
        FieldUtils.fieldsCopy(reconciliationResponseEB, response);
        return response;
    }


}
