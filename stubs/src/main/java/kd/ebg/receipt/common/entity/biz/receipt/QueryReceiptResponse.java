// Stand-in for the receipt query response.
package kd.ebg.receipt.common.entity.biz.receipt;

import kd.ebg.egf.common.exception.EBServiceException;

public class QueryReceiptResponse {

    private QueryReceiptResponseBody body;
    private EBServiceException exception;
    private String extData;

    public QueryReceiptResponseBody getBody() {
        return body;
    }

    public void setBody(QueryReceiptResponseBody body) {
        this.body = body;
    }

    public EBServiceException getException() {
        return exception;
    }

    public void setException(EBServiceException exception) {
        this.exception = exception;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
