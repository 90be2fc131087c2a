// Stand-in for the receipt common module's store of receipt keyword JSON (table "receipt_json", key detail id).
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.List;

import standin.Store;

public class EBCReceiptInfoJsonService {

    private static final String TABLE = "receipt_json";

    public void save(long detailId, String receiptJson) {
        Store.put(TABLE, detailId, receiptJson);
    }

    public void deleteByDetailIdList(List<Long> detailIds) {
        if (detailIds != null) {
            detailIds.forEach(id -> Store.delete(TABLE, id));
        }
    }
}
