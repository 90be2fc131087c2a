/*
 * Serves a client receipt query along one of two paths. When the header sub-type is
 * "receiptAccount", it loads the customer's receipt-enabled accounts for the bank version given in
 * extData, copies them into Acnt objects, and returns them as JSON in extData inside a ReceiptAcnt
 * with status "success". Otherwise it converts the request and clamps the start date to a
 * configured earliest query date. It then picks the bank-specific IReceipt implementation, takes a
 * front-end access lock when that implementation asks for one, and converts the bank reply back.
 * The query-permission check runs on entry, and again after the lock is held.
 */
package kd.ebg.receipt.business.receipt;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.business.receipt.utils.AccessUtils;
import kd.ebg.receipt.business.receipt.utils.ReceiptConvert;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.slf4j.MDC;

public class ReceiptMethod implements EBServiceMethod<QueryReceiptRequest, QueryReceiptResponse> {

    private static EBGLogger logger = EBGLogger.getInstance()
            .getLogger(ReceiptMethod.class);
    /**
     * This field is reassigned each time the account path runs; the receipt path never reads it.
     */
    private BankAcntRepository bankAcntRepository;

    @Override
    public QueryReceiptResponse executeClientRequest(QueryReceiptRequest request, EBContext context) {
        //账跑调度互斥
        AccessUtils.checkQueryAllowed(context);
        if ("receiptAccount".equals(request.getHeader().getSubBizType())) {
            bankAcntRepository = BankAcntRepository.getInstance();
            String customId = request.getHeader().getCustomId();
            // On the account-list path, extData carries the bank version id instead of request
            // data.
            String bankVersionId = request.getExtData();
            List<Acnt> acntList = new ArrayList<>(16);
            // 查询开通回单的账户；
            List<BankAcnt> bankAcntList = bankAcntRepository.findByCustomIDAndBankVersionIdAndHasReceipt(customId, bankVersionId, true);
            for (BankAcnt bankAcnt : bankAcntList) {
                // The repository is already asked for accounts with receipts enabled, but the flag
                // is checked again, so a null or false flag skips the account.
                if(bankAcnt.getHasReceipt() != null && bankAcnt.getHasReceipt()) {
                    // Only the fourteen fields copied here reach the JSON reply, because fastjson
                    // serializes Acnt through its getters.
                    Acnt acnt = new Acnt();
                    acnt.setAccNo(bankAcnt.getAccNo());
                    acnt.setAccName(bankAcnt.getAccName());
                    acnt.setBankName(bankAcnt.getBankName());
                    acnt.setBankAddress(bankAcnt.getBankAddress());
                    acnt.setAreaCode(bankAcnt.getAreaCode());
                    acnt.setAccDept(bankAcnt.getAccDept());
                    acnt.setCountry(bankAcnt.getCountry());
                    acnt.setProvince(bankAcnt.getProvince());
                    acnt.setCity(bankAcnt.getCity());
                    acnt.setSwiftCode(bankAcnt.getSwiftCode());
                    acnt.setCurrency(bankAcnt.getCurrency());
                    acnt.setBankVersionId(bankAcnt.getBankVersionId());
                    acnt.setBankLoginId(bankAcnt.getBankLoginId());
                    acnt.setBankShortName(bankAcnt.getBankShortName());
                    acntList.add(acnt);
                }
            }

            ReceiptAcnt receiptAcnt = new ReceiptAcnt();
            receiptAcnt.setStatus("success");
            receiptAcnt.setData(acntList);
            QueryReceiptResponse response = new QueryReceiptResponse();
            // This path sets no body; the caller reads the account list from the JSON in extData,
            // with keys status and data.
            response.setExtData(JSON.toJSONString(receiptAcnt));
            return response;
        } else {
            ReceiptRequest receiptRequest = ReceiptConvert.convert(request);
            String startDateStr = request.getBody().getStartDate();
            String endDateStr = request.getBody().getEndDate();
            // Both dates must be eight digits, year, month and day, with no separators. A bad
            // value throws here, outside the try below, so it is not wrapped as a service
            // exception.
            LocalDate startDate = LocalDate.parse(startDateStr, DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate endDate = LocalDate.parse(endDateStr, DateTimeFormatter.BASIC_ISO_DATE);
            ObjectPropertyService objectPropertyService = ObjectPropertyService.getInstance();
            String bankVersionID = context.getBankVersionID();
            String detailSerachDateStr = objectPropertyService.getBankSearchDetailDate(bankVersionID);
            String accnoSearchLimit = objectPropertyService.getAccnoSearchLimit(receiptRequest.getAccNo());
            // The date limit applies only when the bank version has a configured date and the
            // account's limit property is exactly the string "false". A null or any other value
            // skips the limit.
            if (StringUtils.isNotEmpty(detailSerachDateStr) && Objects.equals(accnoSearchLimit, "false")) {
                // Dashes are stripped so a configured "yyyy-MM-dd" value parses with the same
                // basic format. The day before that date becomes the floor. With configured day D,
                // an end date of D-2 is rejected and an end date of D-1 passes, while a start date
                // of D-5 is moved to D-1.
                LocalDate detailSearchDate = LocalDate.parse(detailSerachDateStr.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
                detailSearchDate = detailSearchDate.minusDays(1L);
                // The error message shows the configured string, not the shifted floor date.
                if (endDate.isBefore(detailSearchDate)) {
                    throw EBExceiptionUtil.preCheckException(
                            String.format(
                                    ResManager.loadKDString("当前查询日期范围不能在限制查询日期[%s]之前。",
                                            "ReceiptMethod_2",
                                            "ebg-receipt-business",
                                            new Object[0]), detailSerachDateStr)
                    );
                }

                // Only the start date is clamped, and only on the converted request.
                if (startDate.isBefore(detailSearchDate)) {
                    startDate = detailSearchDate;
                    receiptRequest.setStartDate(startDate);
                    logger.info("开始日期在限制日期{}之前，修改开始日期为限制日期{}", detailSerachDateStr, detailSerachDateStr);
                }
            }
            ReceiptResponseEB response = null;
            EBContext.initParameter();
            FEPAccess access = null;
            try {
                // The implementation is chosen by bank version and request. A lookup failure falls
                // into the catch below like any other error.
                IReceipt receiptImpl = BankBundleManager.getInstance().getImpl(context.getBankVersionID(), IReceipt.class, receiptRequest);
                // The lock is keyed by the bank version in both arguments, and the log context is
                // tagged as bank work while it is held. The permission check is repeated after
                // waiting on the lock, because the checked state may have changed in the meantime.
                if (receiptImpl.needLock()) {
                    MDC.put("bussiness_type", "bussiness_bank");
                    access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankVersionID());
                    AccessUtils.checkQueryAllowed(context);
                }
                response = receiptImpl.queryReceipt(receiptRequest);
            } catch (Exception e) {
                String errorMsg = e.getMessage();
                // A message containing "bankVersionID：" (with a full-width colon) is replaced by a
                // not-supported message naming the account and the bank version. Any other
                // exception is wrapped unchanged.
                if (StringUtils.isNotEmpty(errorMsg) && errorMsg.contains("bankVersionID：")) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("该账户“%1$s”对应的银行版本“%2$s”尚未支持电子回单功能。",
                            "ReceiptMethod_1",
                            "ebg-receipt-business",
                            new Object[0]), receiptRequest.getAccNo(), bankVersionID)
                    );
                }
                throw EBExceiptionUtil.serviceException(e);
            } finally {
                // This runs on every exit. Release gets null when no lock was taken, and the log
                // tag goes back to process work.
                FEPAccessUtil.release(access);
                MDC.put("bussiness_type", "bussiness_process");
            }
            return ReceiptConvert.convert(response);
        }
    }

    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * Returns the business name "receipt"; the paged variant uses "receiptPage".
     */
    public String bizName() {
        return "receipt";
    }

    /**
     * JSON-facing copy of the account fields returned on the receiptAccount path.
     */
    static class Acnt {
        private String accNo;
        private String accName;
        private String bankName;
        private String bankAddress;
        private String areaCode;
        private String accDept;
        private String country;
        private String province;
        private String city;
        private String swiftCode;
        private String currency;
        private String bankVersionId;
        private String bankLoginId;
        private String bankShortName;

        public String getAccNo() {
            return accNo;
        }

        public void setAccNo(String accNo) {
            this.accNo = accNo;
        }

        public String getAccName() {
            return accName;
        }

        public void setAccName(String accName) {
            this.accName = accName;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankAddress() {
            return bankAddress;
        }

        public void setBankAddress(String bankAddress) {
            this.bankAddress = bankAddress;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getAccDept() {
            return accDept;
        }

        public void setAccDept(String accDept) {
            this.accDept = accDept;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getSwiftCode() {
            return swiftCode;
        }

        public void setSwiftCode(String swiftCode) {
            this.swiftCode = swiftCode;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getBankVersionId() {
            return bankVersionId;
        }

        public void setBankVersionId(String bankVersionId) {
            this.bankVersionId = bankVersionId;
        }

        public String getBankLoginId() {
            return bankLoginId;
        }

        public void setBankLoginId(String bankLoginId) {
            this.bankLoginId = bankLoginId;
        }

        public String getBankShortName() {
            return bankShortName;
        }

        public void setBankShortName(String bankShortName) {
            this.bankShortName = bankShortName;
        }
    }

    /**
     * Reply envelope for the account list: a status string plus a raw list, which holds Acnt items
     * on the account path.
     */
    static class ReceiptAcnt {
        private String status;
        private List data;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public List getData() {
            return data;
        }

        public void setData(List data) {
            this.data = data;
        }
    }
}
