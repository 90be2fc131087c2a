package kd.ebg.receipt.business.detail.atomic;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.receipt.common.model.DetailInfo;

/**
 * 交易明细查询接口：按账号和日期范围取回银行的交易明细。
 */
public interface IDetailTransfer {

    /**
     * 查询账号在日期范围内的全部交易明细（分页时汇总各页）
     */
    List<DetailInfo> queryTransDetail(String accNo, LocalDate startDate, LocalDate endDate);

    /**
     * 银行接口之间的间隔时间（毫秒）
     */
    long getBankInterval();

    /**
     * 是否支持分页
     */
    boolean isSupportPage();

    /**
     * 首页页码
     */
    int getFirstPage();
}
