package kd.ebg.receipt.business.receipt.atom;

import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;

/**
 * 前置机回单文件操作（下载、列表、大小），参数在请求的paramsMap中。
 */
public interface IBankReceipt {

    /**
     * 返回BankReceiptResponseEB
     */
    Object doBiz(BankReceiptRequest request);
}
