// Stand-in for the host server: gives the server's own (kernel) identity.
package weblogic.security.service;

import java.security.PrivilegedAction;

import javax.security.auth.Subject;

import weblogic.security.acl.internal.AuthenticatedSubject;

public final class PrivilegedActions {
    private static final AuthenticatedSubject KERNEL_ID = new AuthenticatedSubject(new Subject());

    public static PrivilegedAction<AuthenticatedSubject> getKernelIdentityAction() {
        return () -> KERNEL_ID;
    }
}
