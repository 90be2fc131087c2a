package standin.bundle;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.IBankReconciliationHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;

/**
 * Stand-in for a bank bundle's statement handle, bank version "DEMO_DC". Statements lie in the
 * login's front-proxy folder as {@code DZD_<accNo>_<yyyyMM>_<reconciliationNo>_<protocolNo>.pdf}
 * (receipts: see DemoReceiptHandle). It lists the request account's statements (all of the login
 * when the account is empty) of the request date's month and downloads them into the account's
 * backup folder of that date.
 */
public class DemoReconciliationHandle implements IBankReconciliationHandle {

    public String getBankVersionID() {
        return "DEMO_DC";
    }

    @Override
    public void init(BankReconciliationHandleRequest request) {
        // nothing to prepare: the front proxy is reached through BankReceiptApiUtil
    }

    @Override
    public Object doBiz(BankReconciliationHandleRequest request) {
        String accNo = request.getAccNo() == null ? "" : request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String month = transDate.format(DateTimeFormatter.ofPattern("yyyyMM"));
        String folder = FileStorageUtil.getFileBakPathByAccNoAndDate(request.getBankVersionId(), accNo,
                LocalDateUtil.formatDate(transDate));
        BankReceiptApiUtil api = new BankReceiptApiUtil(accNo, transDate);
        List<ReconciliationDetail> details = new ArrayList<>(16);
        for (String name : api.getFileByName(accNo.isEmpty() ? "DZD_" : "DZD_" + accNo + "_")) {
            String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            String[] parts = base.split("_");
            if (!name.startsWith("DZD_") || parts.length != 5 || !month.equals(parts[2])
                    || !api.downloadReceiptFile(name, folder)) {
                continue;
            }
            ReconciliationDetail detail = new ReconciliationDetail();
            detail.setFileName(name);
            detail.setBankFilePath(folder + File.separator + name);
            detail.setAccNo(parts[1]);
            detail.setYearMonth(parts[2]);
            detail.setReconciliationNo(parts[3]);
            detail.setReconciliationProtocolNo(parts[4]);
            details.add(detail);
        }
        BankReceiptHandleResponseEB response = new BankReceiptHandleResponseEB();
        response.setCode(BankReceiptHandleResponseEB.ResultEnum.SUCCESS.getCode());
        response.setData(details);
        return response;
    }
}
