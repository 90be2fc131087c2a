// Stand-in for the receipt common module's receipt detail service over store table "receipt_download_detail".
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.id.ID;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import standin.Store;

public class DownloadListDetailService {

    private static final String TABLE = "receipt_download_detail";

    public List<DownloadListDetail> selectByRefId(long taskId) {
        List<DownloadListDetail> rows = Store.rows(TABLE);
        List<DownloadListDetail> result = new ArrayList<>(16);
        for (DownloadListDetail detail : rows) {
            if (Objects.equals(detail.getRefid(), taskId)) {
                result.add(detail);
            }
        }
        return result;
    }

    /** Ids of the details of the given tasks. */
    public List<Long> findBatchByRefIds(List<Long> taskIds) {
        List<DownloadListDetail> rows = Store.rows(TABLE);
        List<Long> result = new ArrayList<>(16);
        for (DownloadListDetail detail : rows) {
            if (taskIds.contains(detail.getRefid())) {
                result.add(detail.getId());
            }
        }
        return result;
    }

    public void deleteBatchByRefIds(List<Long> taskIds) {
        deleteAll(findBatchByRefIds(taskIds));
    }

    public void deleteAll(List<Long> ids) {
        if (ids != null) {
            ids.forEach(id -> Store.delete(TABLE, id));
        }
    }

    /** Saves each detail, giving it an id when it has none. */
    public void saveAll(List<DownloadListDetail> details) {
        details.forEach(this::update);
    }

    public void updateAll(List<DownloadListDetail> details) {
        details.forEach(this::update);
    }

    public void update(DownloadListDetail detail) {
        if (detail.getId() == null) {
            detail.setId(ID.genLongId());
        }
        Store.put(TABLE, detail.getId(), detail);
    }
}
