// Stand-in for the host server: a service of the security realm.
package weblogic.security.service;

public interface SecurityService {
    enum ServiceType {
        AUTHENTICATION
    }
}
