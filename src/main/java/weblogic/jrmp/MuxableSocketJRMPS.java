/*
 * Server-side JRMP muxer for SSL connections, reusing the plain JRMP handling and adding identity
 * assertion from the peer's certificate chain. getSubject calls authenticate, which reads the
 * chain from the underlying SSLSocket and hands it to the default authentication service. A
 * missing chain or a failed login yields null rather than an error. Outbound socket creation is
 * rejected, and isSecure always reports true.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.AccessController;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;
import javax.security.auth.login.LoginException;

import weblogic.protocol.ServerChannel;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrincipalAuthenticator;
import weblogic.security.service.PrivilegedActions;
import weblogic.security.service.SecurityService;
import weblogic.security.service.SecurityServiceManager;
import weblogic.security.utils.SSLCertUtility;
import weblogic.utils.io.Chunk;

/**
 * Secure JRMP socket muxer.
 */
final class MuxableSocketJRMPS extends MuxableSocketJRMP {

    private AuthenticatedSubject subject;
    private boolean authenticated = false;
    

    /**
     * Constructor for use in server.
     */
    public MuxableSocketJRMPS(Chunk head, Socket s,ServerChannel nc) 
        throws IOException
    {
        super(head, s,nc);
    }

    /**
     * Creating outbound sockets is not supported.
     */
    protected Socket newSocket(InetAddress host, int port) {
        throw new UnsupportedOperationException("newSocket()");
    }

    public byte getQOS() {
        return 102;
    }

    /**
     * Returns the subject asserted from the peer's SSL certificate chain,
     * or null if none could be asserted.
     */
    public AuthenticatedSubject getSubject() {
	if (!authenticated) {
	    subject = authenticate();
	}
        return subject;
    }
    
    private AuthenticatedSubject
    authenticate(){
	/*
	 * Ask the SSL framework for the certificate chain in the
	 * SSL handshake.
	 */
	X509Certificate[] sslCertChain=null;
	
	// The cast requires the muxed socket to be an SSLSocket; any other socket type fails here with
	// a ClassCastException.
	SSLSocket s =
	    (SSLSocket)getSocket();
	/* in case of a callback can't fulfill request */
	try {
	    // Any failure while fetching the chain is swallowed, so the chain stays null and the
	    // method falls through to return null.
	    sslCertChain = 
		SSLCertUtility.getPeerCertChain(s);
	} catch (Exception e) {
	}

	/*
	 * Pass the CertChain to the security provider
	 */
	if (sslCertChain != null) {
	    String X509_TYPE = "X.509";
	    // The authentication service is looked up under the kernel identity, which is obtained
	    // inside AccessController.doPrivileged.
	    PrincipalAuthenticator pa= (PrincipalAuthenticator)
		SecurityServiceManager.getSecurityService((AuthenticatedSubject) AccessController.doPrivileged(PrivilegedActions.getKernelIdentityAction()),
							  "weblogicDEFAULT",
							  SecurityService.ServiceType.AUTHENTICATION);
    
	    try {
		// The chain is asserted as an "X.509" token, with this socket passed as the third
		// argument, and the resulting subject is returned directly.
		return pa.assertIdentity(X509_TYPE, sslCertChain,this);
	    }
	    catch (LoginException le) {
		/*
		 * Don't throw an exception; treat the peer as unauthenticated.
		 */
	    }
	}
        // This is reached when no chain was available or when the assertion threw a
        // LoginException.
        return null;
    }

    protected final boolean isSecure() {
        return true;
    }
}
