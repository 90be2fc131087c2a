// Stand-in for the receipt query request (header and body).
package kd.ebg.receipt.common.entity.biz.receipt;

import kd.ebg.receipt.common.entity.biz.RequestHeader;

public class QueryReceiptRequest {

    private RequestHeader header;
    private QueryReceiptRequestBody body;

    public RequestHeader getHeader() {
        return header;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public QueryReceiptRequestBody getBody() {
        return body;
    }

    public void setBody(QueryReceiptRequestBody body) {
        this.body = body;
    }

    /** The header's extData: one value, read under both names. */
    public String getExtData() {
        return header == null ? null : header.getExtData();
    }
}
