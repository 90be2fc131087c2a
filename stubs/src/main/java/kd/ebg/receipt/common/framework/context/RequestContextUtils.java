// Stand-in for the receipt common module's request-scope switches and per-thread file count.
package kd.ebg.receipt.common.framework.context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

public class RequestContextUtils {

    private static final ThreadLocal<Integer> FILE_NUM = new ThreadLocal<>();
    private static final ThreadLocal<Long> FILE_NUM_TASK = new ThreadLocal<>();

    public static int getRetryReceiptTaskNum() {
        return Integer.parseInt(PropertiesConstantsUtils.getValue("retryReceiptTaskNum").trim());
    }

    public static boolean isReceiptAutoRetryDownload() {
        return Boolean.parseBoolean(PropertiesConstantsUtils.getValue("receiptAutoRetryDownload"));
    }

    /** False for the bank versions listed in reconciliationNotByAccNo (statements per login, not per account). */
    public static boolean isAccNoOfReconciliationByBank(String bankVersionId) {
        String notByAccNo = PropertiesConstantsUtils.getValue("reconciliationNotByAccNo");
        return !Arrays.asList(notByAccNo.replace(" ", "").split(",")).contains(bankVersionId);
    }

    /** Keeps, in place, one account per bank login for versions whose statements are not per account. */
    public static void handBankAcntListByBankVersion(List<BankAcnt> bankAcnts) {
        Set<String> logins = new HashSet<>(16);
        for (Iterator<BankAcnt> it = bankAcnts.iterator(); it.hasNext(); ) {
            BankAcnt acnt = it.next();
            if (!isAccNoOfReconciliationByBank(acnt.getBankVersionId()) && !logins.add(acnt.getBankLoginId())) {
                it.remove();
            }
        }
    }

    /** Number of files downloaded by the current thread. */
    public static void setFileNum(int fileNum) {
        FILE_NUM.set(fileNum);
    }

    /** Ties the current thread's file count to the task it is counted for. */
    public static void setZipNameAndFileNumInTask(DownloadListTask task) {
        FILE_NUM_TASK.set(task == null ? null : task.getId());
    }
}
