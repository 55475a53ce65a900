/*
 * Opens a serial device file for reading and writing, then runs a daemon reader thread that hands
 * each non-empty chunk it reads to the communication delegate. The connect thread, the reader and
 * disconnect share the two streams and the reader thread reference, which open and close change
 * only under the object's lock. sendData reads the output stream under that lock and writes
 * outside it. The volatile closing flag tells the reader whether its stream failed because of a
 * deliberate close, so the reader logs the failure and reports DISCONNECTED only when the port
 * went away by itself.
 */
package io.mpos.comlinks.serial;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Communication module for an accessory on a serial port (USB or Bluetooth serial), given by the
 * parameters' serial port name, e.g. /dev/ttyACM0. The port is opened as a device file, so its
 * line settings are the ones the system has set for it. A reader thread hands every chunk it
 * reads to the delegate.
 */
public class SerialPortCommunicationModule extends CommunicationModule {
    private static final String TAG = "SerialPortCommunicationModule";
    /**
     * One read takes at most this many bytes, so a longer burst reaches the delegate in several
     * chunks.
     */
    private static final int BUFFER_SIZE = 4096;

    private final String portName;

    private InputStream input;
    private OutputStream output;
    private Thread readThread;
    private volatile boolean closing;

    public SerialPortCommunicationModule(AccessoryParameters accessoryParameters) {
        super(accessoryParameters);
        mConnectionType = AccessoryConnectionType.SERIAL_PORT;
        portName = accessoryParameters.getSerialPortName();
    }

    @Override
    public void connect(CommunicationDelegate delegate, final SuccessFailureListener listener) {
        setCommunicationDelegate(delegate);
        // Opening runs on its own daemon thread, so connect returns at once and the listener is
        // called from that thread.
        Thread opener = new Thread(() -> {
            try {
                open();
            } catch (IOException e) {
                Log.w(TAG, "opening serial port " + portName + " failed: " + e.getMessage());
                // The state turns DISCONNECTED before the listener gets ACCESSORY_NOT_FOUND
                // carrying the exception's message.
                setConnectionState(AccessoryConnectionState.DISCONNECTED);
                listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND, "could not open serial port " + portName + ": " + e.getMessage()));
                return;
            }
            // The state is CONNECTED before onSuccess, so the listener already sees the port as
            // connected.
            setConnectionState(AccessoryConnectionState.CONNECTED);
            listener.onSuccess(null);
        }, "SerialPortConnect-" + portName);
        opener.setDaemon(true);
        opener.start();
    }

    @Override
    public void disconnect(SuccessFailureListener listener) {
        // close sets closing first, so the reader thread, whose stream is closed here, does not
        // report a second DISCONNECTED.
        close();
        setConnectionState(AccessoryConnectionState.DISCONNECTED);
        listener.onSuccess(null);
    }

    @Override
    public void sendData(byte[] data) {
        OutputStream out;
        // The field is read under the same lock that open and close hold while they set it; the
        // write itself runs outside the lock.
        synchronized (this) {
            out = output;
        }
        // Before a successful open or after close, the data is dropped with only a warning, and
        // the caller is not told.
        if (out == null) {
            Log.w(TAG, "dropping " + data.length + " bytes, serial port " + portName + " is not open");
            return;
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            // A failed write is only logged; the connection state is not changed here.
            Log.e(TAG, "writing to serial port " + portName + " failed", e);
        }
    }

    private synchronized void open() throws IOException {
        // Cleared on each open, so after an earlier close the reader reports failures again.
        closing = false;
        input = new FileInputStream(portName);
        // If the output stream cannot be opened, the input is closed and nulled again, so a failed
        // open leaves both streams null.
        try {
            output = new FileOutputStream(portName);
        } catch (IOException e) {
            input.close();
            input = null;
            throw e;
        }
        // The reader gets its own reference to the stream, so it keeps using it after close has
        // set the field to null.
        final InputStream in = input;
        readThread = new Thread(() -> read(in), "SerialPortRead-" + portName);
        readThread.setDaemon(true);
        readThread.start();
    }

    /**
     * read returns -1 at end of stream, which ends the loop; a count of 0 is skipped, and each
     * chunk is copied because the buffer is reused.
     */
    private void read(InputStream in) {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            int count;
            while ((count = in.read(buffer)) >= 0) {
                if (count > 0 && mDelegate != null) {
                    mDelegate.onIncomingData(Arrays.copyOf(buffer, count));
                }
            }
        } catch (IOException e) {
            // After close a read failure is expected, so it is logged only when the port was not
            // being closed.
            if (!closing) {
                Log.w(TAG, "reading from serial port " + portName + " failed: " + e.getMessage());
            }
        }
        // When the stream ended or failed by itself, the reader closes both streams and sets
        // DISCONNECTED; no listener is called.
        if (!closing) {
            close();
            setConnectionState(AccessoryConnectionState.DISCONNECTED);
        }
    }

    private synchronized void close() {
        // Set before the streams are closed, so the reader sees it as soon as its read fails.
        closing = true;
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "closing serial port " + portName + " failed: " + e.getMessage());
        }
        input = null;
        output = null;
        if (readThread != null) {
            // The reference is dropped; the reader itself ends only once its read fails or reaches
            // end of stream.
            readThread.interrupt();
            readThread = null;
        }
    }
}
