// Stand-in for the receipt common module's receipt helpers over the store.
package kd.ebg.receipt.common.framework.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.common.model.DetailInfo;
import standin.Store;

public class ReceiptCommonAipUtil {

    /** Longer than 19: the last 19 characters; 16 to 18: the last 15; else as is. */
    public static String fixAccNoTo15Or19(String accNo) {
        if (accNo == null) {
            return null;
        }
        int length = accNo.length();
        if (length > 19) {
            return accNo.substring(length - 19);
        }
        return length > 15 && length < 19 ? accNo.substring(length - 15) : accNo;
    }

    /** Receipt accounts of the login and the context's customer that have no receipt task for the date. */
    public List<BankAcnt> getNeedCreateTaskBankAcntList(String bankVersionId, String bankLoginId, LocalDate transDate) {
        EBContext context = EBContext.getContext();
        String customId = context == null ? null : context.getCustomID();
        Set<String> withTask = new HashSet<>(16);
        List<DynamicObject> tasks = Store.rows("receipt_download_task");
        for (DynamicObject task : tasks) {
            DynamicObject acnt = task.getDynamicObject("acc_no");
            Date date = task.getDate("trans_date");
            if (acnt != null && date != null && Objects.equals(transDate,
                    Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate())) {
                withTask.add(acnt.getString("accNo"));
            }
        }
        List<BankAcnt> result = new ArrayList<>(16);
        List<BankAcnt> acnts = Store.rows("bank_acnt");
        for (BankAcnt acnt : acnts) {
            if (Objects.equals(bankVersionId, acnt.getBankVersionId()) && Objects.equals(bankLoginId, acnt.getBankLoginId())
                    && Boolean.TRUE.equals(acnt.getHasReceipt()) && Objects.equals(customId, acnt.getCustomID())
                    && !withTask.contains(acnt.getAccNo())) {
                result.add(acnt);
            }
        }
        return result;
    }

    /** Records the call in "receipt_info_log". */
    public static void handleReceiptInfo(String customId, String bankVersionId, String batchSeqId, LocalDate transDate) {
        Map<String, Object> record = Maps.newHashMapWithExpectedSize(4);
        record.put("customId", customId);
        record.put("bankVersionId", bankVersionId);
        record.put("batchSeqId", batchSeqId);
        record.put("transDate", transDate);
        Store.put("receipt_info_log", ID.genLongId(), record);
    }

    /** True when the day's details of the account were pulled ("detail_pull") or any are stored. */
    public static boolean isPullRecordByCustomIdTransDateAndAccNo(String customId, LocalDate transDate, String accNo) {
        if (transDate == null || accNo == null) {
            return false;
        }
        Object pulled = Store.row("detail_pull", accNo + "|" + transDate);
        if (pulled != null && Objects.equals(pulled, customId)) {
            return true;
        }
        List<DetailInfo> details = Store.rows("trans_detail");
        for (DetailInfo detail : details) {
            if (accNo.equals(detail.getAccNo()) && transDate.equals(detail.getTransDate())) {
                return true;
            }
        }
        return false;
    }
}
