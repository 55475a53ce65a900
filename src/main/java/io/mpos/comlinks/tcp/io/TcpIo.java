package io.mpos.comlinks.tcp.io;

/**
 * A TCP link to one device: connect, write, disconnect. What happens on the link is reported to
 * the TcpIoListener.
 */
public interface TcpIo {
    void connect();

    void disconnect();

    void write(byte[] data);

    void setListener(TcpIoListener listener);

    void resetListener();

    /**
     * @return host and port as "host:port"
     */
    String getAddress();
}
