// Stand-in for the host server: well-known identities.
package weblogic.security;

import javax.security.auth.Subject;

import weblogic.security.acl.internal.AuthenticatedSubject;

public final class SubjectUtils {
    /** An identity with no user. */
    public static AuthenticatedSubject getAnonymousSubject() {
        return new AuthenticatedSubject(new Subject());
    }
}
