package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;

/**
 * 银行对账单处理接口，由银行注册中心按银行版本提供实现。
 */
public interface IBankReconciliationHandle {

    /**
     * 处理前的初始化
     */
    void init(BankReconciliationHandleRequest request);

    /**
     * 返回BankReceiptHandleResponseEB（data为List&lt;ReconciliationDetail&gt;）
     */
    Object doBiz(BankReconciliationHandleRequest request);
}
