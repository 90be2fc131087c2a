// Stand-in for the statement query response.
package kd.ebg.receipt.common.entity.biz.reconciliation.query;

import kd.ebg.egf.common.exception.EBServiceException;

public class QueryBalanceReconciliationResponse {

    private QueryBalanceReconciliationResponseBody body;
    private EBServiceException exception;

    public QueryBalanceReconciliationResponseBody getBody() {
        return body;
    }

    public void setBody(QueryBalanceReconciliationResponseBody body) {
        this.body = body;
    }

    public EBServiceException getException() {
        return exception;
    }

    public void setException(EBServiceException exception) {
        this.exception = exception;
    }
}
