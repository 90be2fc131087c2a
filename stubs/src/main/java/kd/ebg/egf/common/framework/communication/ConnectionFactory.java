package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the gateway's connection factory: HTTP POST connections to http://host:port/ .
 */
public class ConnectionFactory {

    private final String host;
    private final int port;

    public ConnectionFactory(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public IConnection createConnection() {
        return new HttpConnection("http://" + host + ":" + port + "/");
    }

    /** One HTTP POST exchange over HttpURLConnection. */
    private static final class HttpConnection implements IConnection {
        private final String url;
        private HttpURLConnection connection;

        private HttpConnection(String url) {
            this.url = url;
        }

        @Override
        public void open() throws IOException {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            connection.connect();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return connection.getOutputStream();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return connection.getInputStream();
        }

        @Override
        public void close() {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
