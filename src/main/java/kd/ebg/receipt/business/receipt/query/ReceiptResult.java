package kd.ebg.receipt.business.receipt.query;

import java.time.LocalDate;

/**
 * 某一交易日的任务结果：完成标识、任务id和交易日期。
 */
public class ReceiptResult {
    // 完成标识（字段名沿用completeFlas）
    private int completeFlas;
    private Long refID;
    private LocalDate transDate;

    public int getCompleteFlas() {
        return completeFlas;
    }

    public void setCompleteFlas(int completeFlas) {
        this.completeFlas = completeFlas;
    }

    public Long getRefID() {
        return refID;
    }

    public void setRefID(Long refID) {
        this.refID = refID;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }
}
