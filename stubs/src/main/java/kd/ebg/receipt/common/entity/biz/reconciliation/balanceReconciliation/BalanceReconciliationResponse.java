// Stand-in for the balance reconciliation response.
package kd.ebg.receipt.common.entity.biz.reconciliation.balanceReconciliation;

public class BalanceReconciliationResponse {

    private BalanceReconciliationResponseBody body;

    public BalanceReconciliationResponseBody getBody() {
        return body;
    }

    public void setBody(BalanceReconciliationResponseBody body) {
        this.body = body;
    }
}
