// Stand-in for the host server: the realm's authenticator.
package weblogic.security.service;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import com.sun.security.auth.UserPrincipal;

import weblogic.security.acl.internal.AuthenticatedSubject;

/**
 * Checks names and passwords against the users that the system property jrmp.users gives
 * (name:password,name:password), and takes the user of an X.509 certificate from its subject's CN.
 */
public final class PrincipalAuthenticator implements SecurityService {
    PrincipalAuthenticator() {
    }

    public AuthenticatedSubject authenticate(CallbackHandler handler) throws LoginException {
        NameCallback name = new NameCallback("name");
        PasswordCallback password = new PasswordCallback("password", false);
        try {
            handler.handle(new Callback[] {name, password});
        } catch (IOException | UnsupportedCallbackException e) {
            throw (LoginException) new LoginException(e.toString()).initCause(e);
        }
        String entry = name.getName() + ':' + new String(password.getPassword());
        for (String user : System.getProperty("jrmp.users", "").split(",")) {
            if (user.equals(entry)) {
                return subjectOf(name.getName());
            }
        }
        throw new FailedLoginException("wrong name or password for " + name.getName());
    }

    public AuthenticatedSubject assertIdentity(String tokenType, Object token, Object context) throws LoginException {
        if (!"X.509".equals(tokenType)) {
            throw new LoginException("unsupported token type " + tokenType);
        }
        String dn = ((X509Certificate[]) token)[0].getSubjectX500Principal().getName();
        try {
            for (Rdn rdn : new LdapName(dn).getRdns()) {
                if (rdn.getType().equalsIgnoreCase("CN")) {
                    return subjectOf(rdn.getValue().toString());
                }
            }
        } catch (InvalidNameException e) {
            throw (LoginException) new LoginException(dn).initCause(e);
        }
        throw new FailedLoginException("no CN in " + dn);
    }

    private static AuthenticatedSubject subjectOf(String user) {
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserPrincipal(user));
        return new AuthenticatedSubject(subject);
    }
}
