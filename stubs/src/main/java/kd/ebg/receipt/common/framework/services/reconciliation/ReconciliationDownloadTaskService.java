// Stand-in for the receipt common module's statement task service over store table "reconciliation_task".
package kd.ebg.receipt.common.framework.services.reconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.id.ID;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import standin.Store;

public class ReconciliationDownloadTaskService {

    private static final String TABLE = "reconciliation_task";

    /** accNo "" (or null) finds the tasks without an account number; bankLoginId null = any login. */
    public List<ReconciliationInfo> findByAccNoAndBankVersionIDAndTransDateBetween(String accNo, String bankVersionId,
            String bankLoginId, LocalDate from, LocalDate to) {
        return find(t -> Objects.equals(nullToEmpty(accNo), nullToEmpty(t.getAccNo()))
                && Objects.equals(bankVersionId, t.getBankVersionId())
                && (bankLoginId == null || bankLoginId.equals(t.getBankLoginId())) && t.getTransDate() != null
                && !t.getTransDate().isBefore(from) && !t.getTransDate().isAfter(to));
    }

    /**
     * Tasks of the customer and version (of the date's month up to the date, and of the login, when
     * given) from DOWNLOADED up to FINISH whose upload has not succeeded.
     */
    public List<ReconciliationInfo> findUnUploadCompleteTaskByBankVersionAndCustomId(String customId, String bankVersionId,
            LocalDate transDate, String bankLoginId) {
        return find(t -> Objects.equals(customId, t.getCustomNo()) && Objects.equals(bankVersionId, t.getBankVersionId())
                && (transDate == null || t.getTransDate() != null && !t.getTransDate().isBefore(transDate.withDayOfMonth(1))
                        && !t.getTransDate().isAfter(transDate))
                && (bankLoginId == null || bankLoginId.equals(t.getBankLoginId()))
                && t.getStatus() >= TaskStatusEnum.DOWNLOADED.getId() && t.getStatus() <= TaskStatusEnum.FINISH.getId()
                && t.getUploadFlag() != UploadTaskStatusEnum.UPLOAD_SUCCESS.getId());
    }

    public ReconciliationInfo findById(long id) {
        return Store.row(TABLE, id);
    }

    /** Saves the task, giving it an id when it has none. */
    public void save(ReconciliationInfo task) {
        if (task.getId() == null) {
            task.setId(ID.genLongId());
        }
        Store.put(TABLE, task.getId(), task);
    }

    private List<ReconciliationInfo> find(Predicate<ReconciliationInfo> filter) {
        List<ReconciliationInfo> rows = Store.rows(TABLE);
        List<ReconciliationInfo> result = new ArrayList<>(16);
        for (ReconciliationInfo task : rows) {
            if (filter.test(task)) {
                result.add(task);
            }
        }
        return result;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
