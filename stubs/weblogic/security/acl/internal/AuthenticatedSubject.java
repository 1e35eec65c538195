// Stand-in for the host server: an identity that the security service established.
package weblogic.security.acl.internal;

import java.util.Set;

import javax.security.auth.Subject;

import weblogic.security.subject.AbstractSubject;

public final class AuthenticatedSubject extends AbstractSubject {
    public AuthenticatedSubject(Subject subject) {
        super(subject);
    }

    public Set<Object> getPrivateCredentials(AuthenticatedSubject kernelID) {
        return getSubject().getPrivateCredentials();
    }
}
