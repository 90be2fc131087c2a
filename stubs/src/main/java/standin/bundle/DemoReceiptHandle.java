package standin.bundle;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/**
 * Stand-in for a bank bundle's receipt handle, bank version "DEMO_DC".
 * File-name conventions of this bank, in the login's front-proxy folder (frontProxyPath, flat):
 * receipts {@code <accNo>_<yyyyMMdd>_<receiptNo>_<amount>.pdf},
 * statements {@code DZD_<accNo>_<yyyyMM>_<reconciliationNo>_<protocolNo>.pdf}.
 * The batch download asks once per login and day (with its first task's account), so FETCH and
 * DOWNLOAD answer with the receipts of every account of the login for the request's day.
 */
public class DemoReceiptHandle implements IBankReceiptHandle {

    public String getBankVersionID() {
        return "DEMO_DC";
    }

    @Override
    public void init(BankReceiptHandleRequest request) {
        // nothing to prepare: the front proxy is reached through BankReceiptApiUtil
    }

    @Override
    public Object doBiz(BankReceiptHandleRequest request) {
        LocalDate transDate = request.getTransDate();
        String day = transDate.format(DateTimeFormatter.BASIC_ISO_DATE);
        BankReceiptHandleResponseEB response = new BankReceiptHandleResponseEB();
        List<DownloadListDetail> details = new ArrayList<>(16);
        boolean download = BankReceiptHandleRequest.TypeEnum.DOWNLOAD.name().equals(request.getType());
        if (!download && !BankReceiptHandleRequest.TypeEnum.FETCH.name().equals(request.getType())) {
            response.setCode(BankReceiptHandleResponseEB.ResultEnum.FAIL.getCode());
            response.setMessage("unsupported type: " + request.getType());
            return response;
        }
        List<String> names = new BankReceiptApiUtil(request.getAccNo(), transDate).getFileByName("_" + day + "_");
        for (String name : names) {
            String[] parts = name.split("_");
            if (parts.length != 4 || !day.equals(parts[1]) || name.startsWith("DZD_")) {
                continue;
            }
            String accNo = parts[0];
            if (download && !new BankReceiptApiUtil(accNo, transDate).downloadReceiptFile(name)) {
                continue;
            }
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileName(name);
            detail.setAccNo(accNo);
            detail.setTransDate(transDate);
            // the keywords of the name plus the day: what the match number is made of
            JSONObject json = JSONObject.parseObject(installReceiptJson(name));
            json.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], LocalDateUtil.formatDate(transDate));
            detail.setReceiptJson(json.toJSONString());
            details.add(detail);
        }
        response.setCode(BankReceiptHandleResponseEB.ResultEnum.SUCCESS.getCode());
        response.setData(details);
        return response;
    }

    /** {"receiptNo":..,"amount":..} from {@code <accNo>_<yyyyMMdd>_<receiptNo>_<amount>.pdf}. */
    @Override
    public String installReceiptJson(String fileName) {
        String base = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        String[] parts = base.split("_");
        JSONObject json = new JSONObject(true);
        json.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], parts.length > 2 ? parts[2] : "");
        json.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], parts.length > 3 ? parts[3] : "");
        return json.toJSONString();
    }
}
