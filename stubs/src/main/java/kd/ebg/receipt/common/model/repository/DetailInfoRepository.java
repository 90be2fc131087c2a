// Stand-in for the receipt common module's transaction detail repository over store table "trans_detail".
package kd.ebg.receipt.common.model.repository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.common.model.DetailInfo;
import standin.Store;

public class DetailInfoRepository {

    public int countDetailByAccNoAndTransDate(String accNo, LocalDate transDate) {
        int count = 0;
        List<DetailInfo> rows = Store.rows("trans_detail");
        for (DetailInfo detail : rows) {
            if (accNo != null && accNo.equals(detail.getAccNo()) && transDate != null && transDate.equals(detail.getTransDate())) {
                count++;
            }
        }
        return count;
    }

    /** Details of the account and version from one date to another, both included. */
    public List<DetailInfo> findByAccNoAndBankVersionIDAndTransDateBetween(String accNo, String bankVersionId,
            LocalDate from, LocalDate to) {
        List<DetailInfo> rows = Store.rows("trans_detail");
        List<DetailInfo> result = new ArrayList<>(16);
        for (DetailInfo detail : rows) {
            LocalDate date = detail.getTransDate();
            if (accNo != null && accNo.equals(detail.getAccNo()) && bankVersionId != null
                    && bankVersionId.equals(detail.getBankVersionId()) && date != null
                    && !date.isBefore(from) && !date.isAfter(to)) {
                result.add(detail);
            }
        }
        return result;
    }
}
