/*
 * Holds the inputs for one bank receipt download, on top of what BankRequest carries: transaction
 * date, account number, a parameter map, a raw request string, a download URL and a target file
 * name. Values are set either through the plain setters or through the nested Builder. The
 * Builder's build() creates a fresh instance and copies each collected value in through those same
 * setters. No field is checked or required, so any of them may be null.
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.Map;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankReceiptRequest extends BankRequest {
    private  LocalDate transDate;
    private String accNo;
    /**
     * Starts as an empty HashMap sized for about 8 entries, but Builder.build() always replaces it
     * with the builder's map, which is null unless Builder.paramsMap was called.
     */
    private Map<String,Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
    private String requestStr;
    private String receiptDownloadURL;
    private  String receiptFileName;

    public String getRequestStr() {
        return requestStr;
    }

    public void setRequestStr(String requestStr) {
        this.requestStr = requestStr;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    /**
     * Returns the stored map itself, so entries a caller puts into it change this request.
     */
    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }

    public void setParamsMap(Map<String, Object> paramsMap) {
        this.paramsMap = paramsMap;
    }

    public String getReceiptDownloadURL() {
        return receiptDownloadURL;
    }

    public void setReceiptDownloadURL(String receiptDownloadURL) {
        this.receiptDownloadURL = receiptDownloadURL;
    }

    public String getReceiptFileName() {
        return receiptFileName;
    }

    public void setReceiptFileName(String receiptFileName) {
        this.receiptFileName = receiptFileName;
    }

    public static BankReceiptRequest.Builder builder() {
        return new BankReceiptRequest.Builder();
    }

    /**
     * Each fluent method stores one value and returns the same builder, so calls can be chained in
     * any order; a value given twice keeps the last one.
     */
    public static class Builder {
        LocalDate transDate;
        String accNo;
        Map<String,Object> paramsMap;
        String requestStr;
        String receiptDownloadURL;
        String receiptFileName;

        public BankReceiptRequest.Builder transDate(LocalDate transDate) {
            this.transDate = transDate;
            return this;
        }

        public BankReceiptRequest.Builder accNo(String accNo) {
            this.accNo = accNo;
            return this;
        }

        public BankReceiptRequest.Builder requestStr(String requestStr) {
            this.requestStr = requestStr;
            return this;
        }

        public BankReceiptRequest.Builder paramsMap(Map<String, Object> paramsMap) {
            this.paramsMap = paramsMap;
            return this;
        }

        public BankReceiptRequest.Builder receiptDownloadURL(String receiptDownloadURL) {
            this.receiptDownloadURL = receiptDownloadURL;
            return this;
        }

        public BankReceiptRequest.Builder receiptFileName(String receiptFileName) {
            this.receiptFileName = receiptFileName;
            return this;
        }


        /**
         * Builder values are passed by reference, so a map given to paramsMap is shared with the
         * built request, and calling build() twice hands both requests the same map.
         */
        public BankReceiptRequest build() {
            BankReceiptRequest request = new BankReceiptRequest();
            request.setAccNo(accNo);
            request.setParamsMap(paramsMap);
            request.setTransDate(transDate);
            request.setRequestStr(requestStr);
            request.setReceiptDownloadURL(receiptDownloadURL);
            request.setReceiptFileName(receiptFileName);
            return request;
        }
    }
}
