/*
 * Runs front-proxy receipt operations for one account and transaction date fixed at construction:
 * downloading a file, listing file names that match a name, and reading a file's size. Each method
 * fills a parameter map and builds a BankReceiptRequest carrying accNo, transDate and that map. It
 * then passes the request to a new IBankReceipt implementation's doBiz. Most methods read the bank
 * version and login from the current EBContext and take the remote folder from BankFtpProperties
 * for that login; the overloads that receive a path skip those lookups. A non-success result code
 * becomes false, an empty list or zero.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.google.common.collect.Maps;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.impl.BankReceiptDownload;
import kd.ebg.receipt.business.receipt.atom.impl.GetBankReceiptFileList;
import kd.ebg.receipt.business.receipt.atom.impl.GetBankReceiptFileSize;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;

public class BankReceiptApiUtil {

    /**
     * Account number sent with every request built here; only the constructor assigns it.
     */
    private String accNo;
    /**
     * Transaction date sent with every request; it also names the CEB_DC date folder and selects
     * the backup folder in the single-argument download.
     */
    private LocalDate transDate;

    public BankReceiptApiUtil(String accNo, LocalDate transDate) {
        this.accNo = accNo;
        this.transDate = transDate;
    }

    /**
     * Downloads fileName into the backup folder derived from bank version, account and formatted
     * transDate; returns true only when BankReceiptDownload reports the SUCCESS code.
     */
    public boolean downloadReceiptFile(String fileName) {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLogin = EBContext.getContext().getBankLoginID();
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        // FTP settings are built on each call from the bank login currently in the context.
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance()
                .buildConfig(BankFtpProperties.class, bankLogin);
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("fileName", fileName);
        paramsMap.put("bakFilePath", bakFilePath);
        String frontProxyPath = bankFtpProperties.getFrontProxyPath();
        // For bank version CEB_DC the files sit in a sub-folder named after the date:
        // LocalDate.toString gives yyyy-MM-dd, so a base of /recv becomes /recv/yyyy-MM-dd with
        // the platform separator. The listing and size methods apply the same rule, so they all
        // address one folder.
        if (Objects.equals(bankVersionId, "CEB_DC")) {
            frontProxyPath = frontProxyPath + File.separator + transDate;
        }
        paramsMap.put("frontProxyPath", frontProxyPath);
        BankReceiptRequest request = BankReceiptRequest.builder()
                .accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new BankReceiptDownload();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        // Any code other than SUCCESS collapses to false, and the rest of the response is dropped.
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            return true;
        }
        return false;
    }

    /**
     * Uses no context or configuration: ftpPath and savePath pass through as given, so no CEB_DC
     * date folder is added and the caller must supply the full remote folder.
     */
    public boolean downloadReceiptFileWithPath(String ftpPath, String fileName, String savePath) {
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("fileName", fileName);
        paramsMap.put("bakFilePath", savePath);
        paramsMap.put("frontProxyPath", ftpPath);
        BankReceiptRequest request = BankReceiptRequest.builder()
                .accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new BankReceiptDownload();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            return true;
        }
        return false;
    }

    /**
     * Same as the single-argument download, including the CEB_DC folder, but it writes to savePath
     * instead of the derived backup path.
     */
    public boolean downloadReceiptFile(String fileName, String savePath) {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLogin = EBContext.getContext().getBankLoginID();
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance()
                .buildConfig(BankFtpProperties.class, bankLogin);
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("fileName", fileName);
        paramsMap.put("bakFilePath", savePath);
        String frontProxyPath = bankFtpProperties.getFrontProxyPath();
        if (Objects.equals(bankVersionId, "CEB_DC")) {
            frontProxyPath = frontProxyPath + File.separator + transDate;
        }
        paramsMap.put("frontProxyPath", frontProxyPath);
        BankReceiptRequest request = BankReceiptRequest.builder()
                .accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new BankReceiptDownload();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            return true;
        }
        return false;
    }

    /**
     * Lists remote names matching matchString via GetBankReceiptFileList; the match goes under the
     * key name, not the fileName key that downloads use.
     */
    public List<String> getFileByName(String matchString) {
        String bankLogin = EBContext.getContext().getBankLoginID();
        String bankVersion = EBContext.getContext().getBankVersionID();
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance()
                .buildConfig(BankFtpProperties.class, bankLogin);
        String frontProxyPath = bankFtpProperties.getFrontProxyPath();
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("name", matchString);
        if (Objects.equals(bankVersion, "CEB_DC")) {
            frontProxyPath = frontProxyPath + File.separator + transDate;
        }
        paramsMap.put("frontProxyPath", frontProxyPath);
        BankReceiptRequest request = BankReceiptRequest.builder()
                .accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new GetBankReceiptFileList();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            // The cast checks only that the data is a List; element types are not verified here.
            return (List<String>) receiptResponseEB.getData();
        }
        // On failure a new empty list is returned instead of null.
        return new ArrayList<String>(16);
    }

    public List<String> getFileByName(String matchString, String suffix) {
        String bankLogin = EBContext.getContext().getBankLoginID();
        String bankVersion = EBContext.getContext().getBankVersionID();
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance()
                .buildConfig(BankFtpProperties.class, bankLogin);
        String frontProxyPath = bankFtpProperties.getFrontProxyPath();
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("name", matchString);
        if (Objects.equals(bankVersion, "CEB_DC")) {
            frontProxyPath = frontProxyPath + File.separator + transDate;
        }
        // The suffix key is left out entirely when suffix is empty, so the request then holds only
        // name and frontProxyPath.
        if (!EBGStringUtils.isEmpty(suffix)) {
            paramsMap.put("suffix", suffix);
        }
        paramsMap.put("frontProxyPath", frontProxyPath);
        BankReceiptRequest request = BankReceiptRequest.builder()
                .accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new GetBankReceiptFileList();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            return (List<String>) receiptResponseEB.getData();
        }
        return new ArrayList<String>(16);
    }

    /**
     * Uses the caller's folder verbatim, with no context lookup and no CEB_DC date folder.
     */
    public List<String> getFileByName(String matchString, String suffix, String frontProxyPath) {
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("name", matchString);
        if (!EBGStringUtils.isEmpty(suffix)) {
            paramsMap.put("suffix", suffix);
        }
        paramsMap.put("frontProxyPath", frontProxyPath);
        BankReceiptRequest request = BankReceiptRequest.builder()
                .accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new GetBankReceiptFileList();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            return (List<String>) receiptResponseEB.getData();
        }
        return new ArrayList<String>(16);
    }

    /**
     * Looks in the same folder as the listing and download methods, with the CEB_DC date folder.
     */
    public long getFileSize(String matchString) {
        String bankLogin = EBContext.getContext().getBankLoginID();
        String bankVersion = EBContext.getContext().getBankVersionID();
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance()
                .buildConfig(BankFtpProperties.class, bankLogin);
        String frontProxyPath = bankFtpProperties.getFrontProxyPath();
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(8);
        paramsMap.put("name", matchString);
        if (Objects.equals(bankVersion, "CEB_DC")) {
            frontProxyPath = frontProxyPath + File.separator + transDate;
        }
        paramsMap.put("frontProxyPath", frontProxyPath);
        BankReceiptRequest request = BankReceiptRequest.builder()
                .accNo(accNo).transDate(transDate).paramsMap(paramsMap).build();
        IBankReceipt iBankReceipt = new GetBankReceiptFileSize();
        BankReceiptResponseEB receiptResponseEB = (BankReceiptResponseEB) iBankReceipt.doBiz(request);
        if (receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.SUCCESS.getCode()) {
            // The data must be a String holding a decimal number; Long.parseLong throws
            // NumberFormatException otherwise, so a malformed size surfaces as an exception rather
            // than 0.
            return Long.parseLong((String) receiptResponseEB.getData());
        }
        // A failed lookup returns 0, the same value an empty file gives.
        return 0L;
    }

}
