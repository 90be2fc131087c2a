/*
 * Returned by IReceipt.queryReceipt. Besides the receipts and paging it has string fields
 * describing a file server connection, and an exception field that carries a failure inside the
 * response instead of throwing it.
 */
package kd.ebg.receipt.business.receipt.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;

/**
 * 回单查询响应：回单列表、完成标识、文件标识，分页信息，以及文件服务器的连接信息。
 */
public class ReceiptResponseEB {
    /**
     * Null unless an implementation records a failure.
     */
    private EBServiceException ebException;
    /**
     * Starts empty with room for 16 entries, so getReceiptInfos returns an empty list instead of
     * null until it is replaced.
     */
    private List<ReceiptInfo> receiptInfos = new ArrayList<>(16);
    // 1：日期范围内的回单已全部获取
    private int completeFlag;
    // 1：文件类回单
    private int fileFlag;
    /**
     * pageNum, pageSize and totalCount start at 0 and lastPage at false. completeFlag and fileFlag
     * also start at 0, not the value 1 their comments describe, until set.
     */
    private int pageNum;
    private int pageSize;
    private int totalCount;
    private boolean lastPage;
    /**
     * All the connection fields from here down are null until an implementation fills them.
     */
    private String host;
    /**
     * port is a String, so a reader must parse it, for example with trim and then
     * Integer.parseInt, as AbstractFrontProxySftp does for its own port setting.
     */
    private String port;
    private String userName;
    private String proxy;
    private String fileServerUrl;
    private String tcpUrl;

    public EBServiceException getEbException() {
        return ebException;
    }

    public void setEbException(EBServiceException ebException) {
        this.ebException = ebException;
    }

    public List<ReceiptInfo> getReceiptInfos() {
        return receiptInfos;
    }

    public void setReceiptInfos(List<ReceiptInfo> receiptInfos) {
        this.receiptInfos = receiptInfos;
    }

    public int getCompleteFlag() {
        return completeFlag;
    }

    public void setCompleteFlag(int completeFlag) {
        this.completeFlag = completeFlag;
    }

    public int getFileFlag() {
        return fileFlag;
    }

    public void setFileFlag(int fileFlag) {
        this.fileFlag = fileFlag;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public void setFileServerUrl(String fileServerUrl) {
        this.fileServerUrl = fileServerUrl;
    }

    public String getTcpUrl() {
        return tcpUrl;
    }

    public void setTcpUrl(String tcpUrl) {
        this.tcpUrl = tcpUrl;
    }
}
