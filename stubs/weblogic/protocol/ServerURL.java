// Stand-in for the host server: a protocol://host:port address.
package weblogic.protocol;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class ServerURL {
    private final String url;
    private final String host;
    private final int port;

    public ServerURL(String url) throws MalformedURLException {
        try {
            URI uri = new URI(url);
            this.host = uri.getHost();
            this.port = uri.getPort();
        } catch (URISyntaxException e) {
            throw new MalformedURLException(e.getMessage());
        }
        if (host == null) {
            throw new MalformedURLException("no host in " + url);
        }
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String toString() {
        return url;
    }
}
