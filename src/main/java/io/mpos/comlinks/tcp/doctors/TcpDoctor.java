package io.mpos.comlinks.tcp.doctors;

/**
 * Interface of TCP doctors.
 */
public interface TcpDoctor {
    /**
     * Lifecycle of one TCP link: connect, then write data, then disconnect.
     */
    void connect();
    void writeData(byte[] data);
    void disconnect();
}
