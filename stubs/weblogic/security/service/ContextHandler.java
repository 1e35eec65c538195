// Stand-in for the host server: context values of a request for the security providers.
package weblogic.security.service;

public interface ContextHandler {
}
