package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;

/**
 * 回单查询接口，由银行注册中心按银行版本提供实现。
 */
public interface IReceipt {

    /**
     * 查询时是否需要加前置机锁
     */
    boolean needLock();

    /**
     * 查询账号在日期范围内的回单
     */
    ReceiptResponseEB queryReceipt(ReceiptRequest request);
}
