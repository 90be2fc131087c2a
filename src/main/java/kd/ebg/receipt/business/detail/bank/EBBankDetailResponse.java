/*
 * The list starts empty with room for 16 entries, so callers get an empty list instead of null
 * until setDetails replaces it.
 */
package kd.ebg.receipt.business.detail.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.common.model.DetailInfo;

/**
 * 明细查询响应：一次银行往返解析出的交易明细。
 */
public class EBBankDetailResponse {
    private List<DetailInfo> details = new ArrayList<>(16);

    public List<DetailInfo> getDetails() {
        return details;
    }

    public void setDetails(List<DetailInfo> details) {
        this.details = details;
    }
}
