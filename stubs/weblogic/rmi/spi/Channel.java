// Stand-in for the host server: the public address of a network channel.
package weblogic.rmi.spi;

public interface Channel {
    String getPublicAddress();

    int getPublicPort();
}
