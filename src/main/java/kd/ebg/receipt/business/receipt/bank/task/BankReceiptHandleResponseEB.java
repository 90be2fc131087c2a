package kd.ebg.receipt.business.receipt.bank.task;

import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;

/**
 * 银行回单处理结果：data为回单明细列表(List&lt;DownloadListDetail&gt;或List&lt;ReconciliationDetail&gt;)。
 */
public class BankReceiptHandleResponseEB extends BankReceiptResponseEB {
}
