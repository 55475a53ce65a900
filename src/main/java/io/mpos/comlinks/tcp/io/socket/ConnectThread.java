/*
 * Runs a connect loop: each pass creates a new socket, publishes it in the volatile field for
 * cancel, and connects with a 10 second timeout. On success the socket, with TCP_NODELAY set, goes
 * to the listener and the thread ends. On failure it either reports ACCESSORY_NOT_FOUND once or,
 * in reconnect mode, pauses 2 seconds and tries again. cancel sets the flag, closes a socket that
 * is not yet connected and interrupts the thread; run checks the flag before each pass and after
 * each attempt.
 */
package io.mpos.comlinks.tcp.io.socket;

import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.logger.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a socket to host:port and hands it to the listener. After a lost connection
 * (reconnect = true) it keeps trying until it succeeds or is cancelled; otherwise a failed attempt
 * is reported as an error.
 */
public class ConnectThread extends Thread {
    private static final String TAG = "ConnectThread";
    /**
     * A host that does not answer makes connect throw after this long, which counts as one failed
     * attempt.
     */
    private static final int CONNECT_TIMEOUT_MILLISECONDS = 10_000;
    /**
     * Used only in reconnect mode; an unreachable host that times out is tried again about every
     * 12 seconds (10 s timeout plus 2 s pause).
     */
    private static final long RECONNECT_PAUSE_MILLISECONDS = 2_000;

    private final String host;
    private final int port;
    private final boolean reconnect;
    private final SocketListener listener;

    private volatile boolean cancelled;
    /**
     * Written by the connect loop each pass and read by cancel from another thread.
     */
    private volatile Socket socket;

    public ConnectThread(String host, int port, boolean reconnect, SocketListener listener) {
        super("ConnectThread-" + host + ":" + port);
        this.host = host;
        this.port = port;
        this.reconnect = reconnect;
        this.listener = listener;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!cancelled) {
            // A fresh socket each pass, because a socket closed after a failed connect cannot be
            // connected again.
            Socket candidate = new Socket();
            socket = candidate;
            try {
                candidate.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLISECONDS);
                // Disables Nagle's algorithm, so small writes are sent without waiting to be
                // combined.
                candidate.setTcpNoDelay(true);
                // cancel leaves a connected socket open, so a socket that connected while cancel
                // ran is closed here instead of handed out.
                if (cancelled) {
                    closeQuietly(candidate);
                    return;
                }
                listener.onSocketConnected(candidate);
                return;
            } catch (IOException e) {
                closeQuietly(candidate);
                // A failure caused by cancel closing the socket ends the thread without an error.
                if (cancelled) {
                    return;
                }
                Log.w(TAG, "connecting to " + host + ":" + port + " failed: " + e.getMessage());
                if (!reconnect) {
                    listener.onError(new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND, "could not connect to " + host + ":" + port + ": " + e.getMessage()));
                    return;
                }
                try {
                    Thread.sleep(RECONNECT_PAUSE_MILLISECONDS);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /**
     * Stops connecting; a socket that is still being opened is closed.
     */
    public void cancel() {
        cancelled = true;
        Socket current = socket;
        // A socket that is already connected is not closed here; run's own cancelled check closes
        // it.
        if (current != null && !current.isConnected()) {
            closeQuietly(current);
        }
        // Wakes the thread from the reconnect pause.
        interrupt();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
