package kd.ebg.egf.common.framework.bank.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import standin.Store;

/**
 * Stand-in for the gateway's base of a bank implementation that talks to the bank over a
 * connection: the connection steps of one round trip (UTF-8 text) and the paging state. The bank's
 * address is the bankHost/bankPort setting of the current bank login.
 */
public abstract class AbstractBankXmlImpl {

    public static final String PROCESS_PACK = "pack";
    public static final String PROCESS_CONNECTION = "connection";
    public static final String PROCESS_CONNECTED = "connected";
    public static final String PROCESS_PARSE = "parse";

    private boolean lastPage;
    private String currentPage;

    public ConnectionFactory getConnectionFactory() throws IOException {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        Map<String, String> settings = Store.loginSettings(bankLoginId);
        String host = settings.get("bankHost");
        String port = settings.get("bankPort");
        if (host == null || port == null) {
            throw new IOException("bankHost/bankPort not set for bank login " + bankLoginId);
        }
        return new ConnectionFactory(host, Integer.parseInt(port.trim()));
    }

    public IConnection getConnection(ConnectionFactory factory) {
        return factory.createConnection();
    }

    public void openConnection(IConnection connection) throws IOException {
        connection.open();
    }

    public OutputStream getOutputStream(IConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    public InputStream getInputStream(IConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public void send(OutputStream out, String requestStr) throws IOException {
        out.write(requestStr.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public String recv(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }
}
