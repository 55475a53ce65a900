package io.mpos.comlinks.tcp.io.socket;

import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * Owns a connected socket: reads from it until it is cancelled or the connection ends, and writes
 * to it. Every chunk read goes to the listener as it arrives.
 */
public class ReadThread extends Thread {
    private static final String TAG = "ReadThread";
    private static final int BUFFER_SIZE = 4096;

    private final Socket socket;
    private final IoListener listener;
    private volatile boolean cancelled;

    public ReadThread(Socket socket, IoListener listener) {
        super("ReadThread-" + socket.getRemoteSocketAddress());
        this.socket = socket;
        this.listener = listener;
        setDaemon(true);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            InputStream in = socket.getInputStream();
            while (!cancelled) {
                int read = in.read(buffer);
                if (read < 0) {
                    break;
                }
                if (read > 0) {
                    listener.onIncomingData(Arrays.copyOf(buffer, read));
                }
            }
        } catch (IOException e) {
            if (!cancelled) {
                Log.w(TAG, "reading failed: " + e.getMessage());
            }
        }
        if (!cancelled) {
            closeSocket();
            listener.onConnectionLost();
        }
    }

    /**
     * Writes on the calling thread; a failed write is reported as a read error.
     */
    public void write(byte[] data) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            listener.onReadError(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "writing to the socket failed: " + e.getMessage()));
        }
    }

    /**
     * Stops reading and closes the socket.
     */
    public void cancel() {
        cancelled = true;
        closeSocket();
    }

    private void closeSocket() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
