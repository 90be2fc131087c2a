// Stand-in for the balance reconciliation (feedback) request.
package kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation;

import kd.ebg.receipt.common.entity.biz.RequestHeader;

public class BalanceReconciliationRequest {

    private RequestHeader header;
    private BalanceReconciliationRequestBody body;

    public RequestHeader getHeader() {
        return header;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public BalanceReconciliationRequestBody getBody() {
        return body;
    }

    public void setBody(BalanceReconciliationRequestBody body) {
        this.body = body;
    }
}
