// Stand-in for the host server: the security realm, whose one service is the principal authenticator.
package weblogic.security.service;

import weblogic.security.acl.internal.AuthenticatedSubject;

public final class SecurityServiceManager {
    private static final PrincipalAuthenticator AUTHENTICATOR = new PrincipalAuthenticator();

    public static SecurityService getSecurityService(AuthenticatedSubject kernelID, String realm,
            SecurityService.ServiceType type) {
        return AUTHENTICATOR;
    }

    /** Seals a subject that arrived with a request, so that the call cannot change it. */
    public static AuthenticatedSubject getSealedSubjectFromWire(AuthenticatedSubject kernelID, AuthenticatedSubject subject) {
        subject.getSubject().setReadOnly();
        return subject;
    }
}
