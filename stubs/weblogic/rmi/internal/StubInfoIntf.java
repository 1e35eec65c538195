// Stand-in for the host server: a stub that gives its stub info.
package weblogic.rmi.internal;

public interface StubInfoIntf {
    StubInfo getStubInfo();
}
