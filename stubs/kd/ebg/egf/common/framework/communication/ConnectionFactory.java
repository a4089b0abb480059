// Stand-in for the gateway platform (stubs/): HTTP POST to the bank front address of the gateway
// settings (front.host, front.port, front.uri), handed on to java.net.
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.framework.conf.GatewaySettings;

public class ConnectionFactory {
    private String uri = GatewaySettings.get("front.uri");
    private final Map<String, String> httpHeaders = new LinkedHashMap<>();

    public static ConnectionFactory getInstanceAutoInit() {
        return new ConnectionFactory();
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public IConnection createExchangeConnection() throws IOException {
        URL url = new URL("http", GatewaySettings.get("front.host"), Integer.parseInt(GatewaySettings.get("front.port")), uri);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        httpHeaders.forEach(http::setRequestProperty);
        return new IConnection() {
            public void openConnection() throws IOException {
                http.connect();
            }

            public OutputStream getOutputStream() throws IOException {
                return http.getOutputStream();
            }

            public InputStream getInputStream() throws IOException {
                return http.getInputStream();
            }
        };
    }
}
