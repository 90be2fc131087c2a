/*
 * Sets out the balance-statement query contract: match says whether an implementation takes a
 * request, needLock asks for the lock, and doBiz answers.
 */
package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryRequest;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryResponseEB;

/**
 * 余额对账单查询接口，由银行注册中心按银行版本提供实现。
 */
public interface IBalanceReconciliationQuery {

    /**
     * 查询时是否需要加前置机锁
     */
    boolean needLock();

    /**
     * Uses the request's account, date range and protocol number, and returns details together
     * with paging and completion state.
     */
    BalanceReconciliationQueryResponseEB doBiz(BalanceReconciliationQueryRequest request);

    /**
     * 是否处理该请求
     */
    boolean match(BalanceReconciliationQueryRequest request);
}
