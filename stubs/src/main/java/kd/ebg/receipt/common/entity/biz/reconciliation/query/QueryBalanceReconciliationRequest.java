// Stand-in for the statement query request (header and body).
package kd.ebg.receipt.common.entity.biz.reconciliation.query;

import kd.ebg.receipt.common.entity.biz.RequestHeader;

public class QueryBalanceReconciliationRequest {

    private RequestHeader header;
    private QueryBalanceReconciliationRequestBody body;

    public RequestHeader getHeader() {
        return header;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public QueryBalanceReconciliationRequestBody getBody() {
        return body;
    }

    public void setBody(QueryBalanceReconciliationRequestBody body) {
        this.body = body;
    }
}
