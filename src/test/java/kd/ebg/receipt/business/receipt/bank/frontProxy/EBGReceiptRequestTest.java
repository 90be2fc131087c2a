/*
 * Checks how EBGReceiptRequest builds a front-proxy URL from host, port and path, and that its
 * main method prints a download request as JSON. The URL cases show that the proxy type is
 * lowercased into the scheme and a missing leading slash is added. An empty path adds nothing, and
 * a TCP type drops the path altogether.
 */
package kd.ebg.receipt.business.receipt.bank.frontProxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

class EBGReceiptRequestTest {

    /**
     * Host "h" and port "8" are fixed; only the proxy type and path vary.
     */
    private static String url(String proxyType, String uri) {
        EBGReceiptRequest request = new EBGReceiptRequest();
        request.setProxyType(proxyType);
        return request.getUrl("h", "8", uri);
    }

    @Test
    void getUrl() {
        assertEquals("http://h:8/a/b", url("HTTP", "/a/b"));
        assertEquals("https://h:8/a", url("https", "a"));
        assertEquals("http://h:8", url("http", ""));
        assertEquals("tcp://h:8", url("TCP", "/a"));
    }

    @Test
    void mainPrintsTheRequestAsJson() {
        // System.out is swapped for a buffer and restored in finally, so later tests get the
        // console back even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            EBGReceiptRequest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Parsing the captured output checks the fields main fills in: type, proxy type, HTTP
        // method, bank version and file type.
        JSONObject json = JSON.parseObject(buffer.toString());
        assertEquals("downloadProxyFile", json.getString("type"));
        assertEquals("http", json.getString("proxyType"));
        assertEquals("GET", json.getString("httpMethod"));
        assertEquals("BBGB_DC", json.getString("bankVersion"));
        assertEquals(".zip", json.getString("fileType"));
        assertEquals("http://repo.example:31091/artifactory/receipt/datamodel/receipt-demo-dm-1.x.zip", json.getString("remoteURL"));
    }
}
