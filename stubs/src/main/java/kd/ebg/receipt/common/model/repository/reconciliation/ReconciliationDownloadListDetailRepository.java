// Stand-in for the receipt common module's statement file repository over store table "reconciliation_detail".
package kd.ebg.receipt.common.model.repository.reconciliation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.id.ID;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import standin.Store;

public class ReconciliationDownloadListDetailRepository {

    /** Statement files of the given tasks; a blank protocol number means any. */
    public List<ReconciliationDetail> findByRefidsAndProtocolNo(List<Long> taskIds, String protocolNo) {
        boolean anyProtocol = protocolNo == null || protocolNo.trim().isEmpty();
        List<ReconciliationDetail> rows = Store.rows("reconciliation_detail");
        List<ReconciliationDetail> result = new ArrayList<>(16);
        for (ReconciliationDetail detail : rows) {
            if (taskIds.contains(detail.getRefid()) && (anyProtocol || protocolNo.equals(detail.getReconciliationProtocolNo()))) {
                result.add(detail);
            }
        }
        return result;
    }

    /** Saves the statement file row, giving it an id when it has none. */
    public void save(ReconciliationDetail detail) {
        if (detail.getId() == null) {
            detail.setId(ID.genLongId());
        }
        Store.put("reconciliation_detail", detail.getId(), detail);
    }
}
