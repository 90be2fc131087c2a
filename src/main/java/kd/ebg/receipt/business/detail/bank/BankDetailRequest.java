/*
 * Adds a start and end date to the inherited bank request for a transaction-detail query. Both are
 * plain mutable fields that stay null until set, and nothing here checks that the start comes
 * before the end.
 */
package kd.ebg.receipt.business.detail.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * 明细查询请求：账号在请求头的账户对象中，日期范围为闭区间。
 */
public class BankDetailRequest extends BankRequest {
    private LocalDate startDate;
    private LocalDate endDate;

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }
}
