// Stand-in for the host server: the certificates that the peer of a TLS socket showed.
package weblogic.security.utils;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public final class SSLCertUtility {
    public static X509Certificate[] getPeerCertChain(SSLSocket socket) throws SSLPeerUnverifiedException {
        Certificate[] chain = socket.getSession().getPeerCertificates();
        return Arrays.copyOf(chain, chain.length, X509Certificate[].class);
    }
}
