/*
 * Describes a file download carried out through a proxy: the proxy protocol, HTTP method and
 * headers, remote URL and encoding, payload, and file name and type, with type preset to
 * "downloadProxyFile". getUrl turns proxyType plus a host, port and path into a URL string. main
 * builds one sample request and prints it as JSON through fastjson.
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy;

import com.alibaba.fastjson.JSON;

import java.util.Locale;
import java.util.Objects;

import kd.ebg.egf.common.utils.string.StringUtils;

public class EBGReceiptRequest {
    //proxy
    private String type = "downloadProxyFile";
    //http
    private String proxyType;
    private String httpMethod;
    private String remoteEncode;
    private String data;
    private String httpHeaders;
    private String remoteURL;
    private String fileName;
    private String bankVersion;
    private String fileType;


    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getRemoteEncode() {
        return remoteEncode;
    }

    public void setRemoteEncode(String remoteEncode) {
        this.remoteEncode = remoteEncode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(String httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public String getRemoteURL() {
        return remoteURL;
    }

    public void setRemoteURL(String remoteURL) {
        this.remoteURL = remoteURL;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    public String getUrl(String host, String port, String uri) {


        StringBuilder sb = new StringBuilder();

        // proxyType is lower-cased with an English locale before the comparison, so "TCP" and
        // "tcp" both take the tcp branch. proxyType must be set first, since a null value throws
        // NullPointerException here.
        if (!Objects.equals(proxyType.toLowerCase(Locale.ENGLISH),"tcp"))
        {
            sb.append(proxyType.toLowerCase(Locale.ENGLISH)).append("://").append(host).append(':').append(port);
            if (!StringUtils.isEmpty(uri)) {
                // A slash is added only when missing, so "recv" and "/recv" give the same URL; an
                // empty uri leaves just scheme, host and port.
                if (uri.startsWith("/")) {
                    sb.append(uri);
                } else {
                    sb.append('/').append(uri);
                }
            }
            return sb.toString();
        }

        sb.append("tcp://").append(host).append(':').append(port);
        return sb.toString();
    }
    /**
     * Fills a sample request with fixed values and prints the JSON object fastjson builds from its
     * properties.
     */
    public static void main(String[] args) {
        EBGReceiptRequest ebgReceiptRequest = new EBGReceiptRequest();
        ebgReceiptRequest.setProxyType("http");
        ebgReceiptRequest.setRemoteEncode("UTF-8");
        ebgReceiptRequest.setBankVersion("BBGB_DC");
        ebgReceiptRequest.setFileName("");
        ebgReceiptRequest.setFileType(".zip");
        ebgReceiptRequest.setData("");
        ebgReceiptRequest.setHttpMethod("GET");
        ebgReceiptRequest.setRemoteURL("http://repo.example:31091/artifactory/receipt/datamodel/receipt-demo-dm-1.x.zip");

        System.out.println(JSON.toJSON(ebgReceiptRequest));
    }

}
