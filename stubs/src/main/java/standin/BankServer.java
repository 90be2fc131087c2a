package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.common.model.DetailInfo;

/**
 * Stand-in for the bank's server: HTTP on 127.0.0.1 at a free port. A detail query (JSON body
 * {"accNo","startDate","endDate" (yyyy-MM-dd),"page" (from 1),"pageSize"}) is answered with
 * {"details":[the store's transaction details of that account and range, that page],"lastPage":bool}.
 */
public class BankServer {

    private HttpServer server;

    /** Starts the server and returns its port. */
    public int start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("bank server did not start: " + e.getMessage(), e);
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            answer = query(JSON.parseObject(read(exchange.getRequestBody()))).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String query(JSONObject request) {
        String accNo = request.getString("accNo");
        LocalDate start = LocalDate.parse(request.getString("startDate"));
        LocalDate end = LocalDate.parse(request.getString("endDate"));
        int page = Math.max(request.getIntValue("page"), 1);
        int pageSize = request.getIntValue("pageSize") > 0 ? request.getIntValue("pageSize") : 20;
        List<DetailInfo> found = new ArrayList<>(16);
        for (Object row : Store.rows("trans_detail")) {
            DetailInfo detail = (DetailInfo) row;
            LocalDate day = detail.getTransDate();
            if (accNo != null && accNo.equals(detail.getAccNo()) && day != null
                    && !day.isBefore(start) && !day.isAfter(end)) {
                found.add(detail);
            }
        }
        int from = Math.min((page - 1) * pageSize, found.size());
        int to = Math.min(from + pageSize, found.size());
        JSONObject answer = new JSONObject();
        answer.put("details", found.subList(from, to));
        answer.put("lastPage", to >= found.size());
        return JSON.toJSONString(answer);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
