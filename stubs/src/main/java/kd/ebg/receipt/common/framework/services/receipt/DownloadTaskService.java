// Stand-in for the receipt common module's task service: "receipt_download_task" rows <-> DownloadListTask.
package kd.ebg.receipt.common.framework.services.receipt;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import standin.Store;

public class DownloadTaskService {

    private static final String TABLE = "receipt_download_task";

    public DownloadListTask findById(long id) {
        DynamicObject row = Store.row(TABLE, id);
        return row == null ? null : toTask(row);
    }

    public List<DownloadListTask> findByCustomIdAndBankLoginAndTransDateAndStatus(String customId, String bankLoginId,
            LocalDate from, LocalDate to, int status) {
        return find(t -> Objects.equals(customId, t.getCustomNo()) && Objects.equals(bankLoginId, t.getBankLoginId())
                && t.getStatus() == status && t.getTransDate() != null
                && !t.getTransDate().isBefore(from) && !t.getTransDate().isAfter(to));
    }

    public List<DownloadListTask> findByCustomIdAndStatusListAndBankVersion(String customId, List<Integer> statusList,
            String bankVersionId) {
        return find(t -> Objects.equals(customId, t.getCustomNo()) && Objects.equals(bankVersionId, t.getBankVersionId())
                && statusList.contains(t.getStatus()));
    }

    /**
     * Tasks of the customer and version (of the date and login when given) from DOWNLOADED up to FINISH
     * whose upload has not succeeded.
     */
    public List<DownloadListTask> findUnUploadCompleteTaskByBankAndCustomId(String customId, String bankVersionId,
            LocalDate transDate, String bankLoginId) {
        return find(t -> Objects.equals(customId, t.getCustomNo()) && Objects.equals(bankVersionId, t.getBankVersionId())
                && (transDate == null || transDate.equals(t.getTransDate()))
                && (bankLoginId == null || bankLoginId.equals(t.getBankLoginId()))
                && t.getStatus() >= TaskStatusEnum.DOWNLOADED.getId() && t.getStatus() <= TaskStatusEnum.FINISH.getId()
                && t.getUploadFlag() != UploadTaskStatusEnum.UPLOAD_SUCCESS.getId());
    }

    public void update(DownloadListTask task) {
        Long id = task.getId();
        if (id == null) {
            id = ID.genLongId();
            task.setId(id);
        }
        DynamicObject row = Store.row(TABLE, id);
        if (row == null) {
            row = new DynamicObject(new DynamicObjectType(TABLE));
            row.set("bank_version", ref("bank_version", "id", task.getBankVersionId()));
            row.set("bank_login", ref("bank_login", "id", task.getBankLoginId()));
            row.set("acc_no", ref("bank_acnt", "accNo", task.getAccNo()));
            row.set("createtime", new Date());
        }
        row.set("id", id);
        row.set("custom_id", task.getCustomNo());
        row.set("batch_no", task.getBatchNo());
        row.set("trans_date", task.getTransDate() == null ? null
                : Date.from(task.getTransDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        row.set("modifytime", new Date());
        row.set("todays_flag", task.getTodaysFlag());
        row.set("status", task.getStatus());
        row.set("upload_flag", task.getUploadFlag());
        row.set("detail_flag", task.getDetailFlag());
        row.set("redo", task.getRedo());
        row.set("expmsg", task.getExpmsg());
        row.set("receipt_num", task.getReceiptNum());
        row.set("match_num", task.getMatchNum());
        row.set("tx_detail_num", task.getTxDetailNum());
        row.set("upload_num", task.getUploadNum());
        row.set("defect_type", task.getDefectType());
        row.set("suggest", task.getSuggest());
        row.set("complete_time", task.getCompleteTime());
        Store.put(TABLE, id, row);
    }

    public void batchUpdate(List<DownloadListTask> tasks) {
        for (DownloadListTask task : tasks) {
            update(task);
        }
    }

    private List<DownloadListTask> find(Predicate<DownloadListTask> filter) {
        List<DynamicObject> rows = Store.rows(TABLE);
        List<DownloadListTask> result = new ArrayList<>(16);
        for (DynamicObject row : rows) {
            DownloadListTask task = toTask(row);
            if (filter.test(task)) {
                result.add(task);
            }
        }
        return result;
    }

    private static DownloadListTask toTask(DynamicObject row) {
        DownloadListTask task = new DownloadListTask();
        task.setId(row.getLong("id"));
        task.setBankVersionId(refValue(row, "bank_version", "id"));
        task.setBankLoginId(refValue(row, "bank_login", "id"));
        task.setAccNo(refValue(row, "acc_no", "accNo"));
        task.setCustomNo(row.getString("custom_id"));
        task.setBatchNo(row.getString("batch_no"));
        Date transDate = row.getDate("trans_date");
        task.setTransDate(transDate == null ? null
                : Instant.ofEpochMilli(transDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate());
        task.setTodaysFlag(row.getInt("todays_flag"));
        task.setStatus(row.getInt("status"));
        task.setUploadFlag(row.getInt("upload_flag"));
        task.setDetailFlag(row.getInt("detail_flag"));
        task.setRedo(row.getInt("redo"));
        task.setExpmsg(row.getString("expmsg"));
        task.setReceiptNum(row.getInt("receipt_num"));
        task.setMatchNum(row.getInt("match_num"));
        task.setTxDetailNum(row.getInt("tx_detail_num"));
        task.setUploadNum(row.getInt("upload_num"));
        task.setDefectType(row.getString("defect_type"));
        task.setSuggest(row.getString("suggest"));
        task.setCompleteTime((LocalDateTime) row.get("complete_time"));
        return task;
    }

    private static String refValue(DynamicObject row, String column, String field) {
        DynamicObject ref = row.getDynamicObject(column);
        return ref == null ? null : ref.getString(field);
    }

    private static DynamicObject ref(String type, String field, String value) {
        DynamicObject ref = new DynamicObject(new DynamicObjectType(type));
        ref.set(field, value);
        return ref;
    }
}
