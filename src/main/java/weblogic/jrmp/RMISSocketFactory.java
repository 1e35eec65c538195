/*
 * Client socket factory for RMI over SSL, built on the platform's default SSLSocketFactory.
 * createSocket turns on HTTPS endpoint identification, so the handshake checks the server
 * certificate against the host, unless the weblogic.security.SSL.ignoreHostnameVerification
 * property is "true". The no-argument constructor, when that property is "true", also installs an
 * accept-all default verifier for HttpsURLConnection. SECURE_FACTORY is built through the private
 * constructor, so it does neither of these things.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
	Socket factory that creates SSL socket connections.
*/
class RMISSocketFactory implements RMIClientSocketFactory, Serializable {

    /**
     * A fixed serial id keeps serialized factories compatible across builds.
     */
    private static final long serialVersionUID = -8391832018945964749L;

    /**
     * Built with the boolean constructor, which skips the property read and the verifier
     * installation.
     */
    static final RMIClientSocketFactory SECURE_FACTORY =
                new RMISSocketFactory(true); 
    
    private RMISSocketFactory(boolean ignore) { /* For creating a singleton */};

    /**
    * If weblogic.security.SSL.ignoreHostnameVerification is set to
    * "true", installs a default HTTPS hostname verifier that accepts
    * every host.
    */
    RMISSocketFactory() {

	boolean verify = true ;

	/* is ignore hostname verification set explictly? */
        try {
            String prop = System.getProperty(
                "weblogic.security.SSL.ignoreHostnameVerification");
            if (prop != null) {
                // Only a case-insensitive "true" disables verification. A SecurityException while
                // reading the property leaves verify true.
                if  (prop.equalsIgnoreCase("true"))
                    verify = false;
            }
        }
	catch(SecurityException se) {}

	/* Accept hostname mismatches only if ignoring verification was requested */
	    try  {
		// The verifier is installed as the process-wide default for HttpsURLConnection, and any
		// failure to install it is ignored.
		if (verify != true)
		    HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			  public boolean verify(String host, SSLSession sslsession) {
			    return true;
			    }	
		    });
	    }
	    catch(Exception e) {}
    }
    

    /**
    * The server's certificate must name the host, unless
    * weblogic.security.SSL.ignoreHostnameVerification is "true".
    */
    public Socket createSocket(String host, int port)
        throws IOException {
        SSLSocket socket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
            .createSocket(InetAddress.getByName(host),port);
        // Boolean.getBoolean also accepts "true" in any case, so this reads the property the same
        // way the constructor does.
        if (!Boolean.getBoolean("weblogic.security.SSL.ignoreHostnameVerification")) {
            SSLParameters params = socket.getSSLParameters();
            // Setting "HTTPS" makes the SSL handshake itself reject a certificate that does not
            // match the host.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(params);
        }
        return socket;
    }

}
