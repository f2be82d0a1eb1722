/*
 * Classic Bluetooth serial link run by one worker thread per connect. connect replaces any old
 * link and starts a worker that opens an RFCOMM socket. The worker publishes the socket and output
 * stream under the lock, reports the link as up, then reads until the stream ends. The worker
 * field marks which thread owns the link: stop and a newer connect clear or replace it. The worker
 * checks that field before publishing and in lost, so a replaced thread closes its own socket and
 * reports nothing. write and stop use the same lock as that hand-over.
 */
package com.example.bluetoothlib.standard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.example.bluetoothlib.core.BluetoothConnection;
import com.example.bluetoothlib.core.ConnectionCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Classic Bluetooth link: an RFCOMM socket to the serial port profile. Connecting and reading run
 * on a worker thread; every read is reported as it arrives.
 */
public class StandardConnection implements BluetoothConnection {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private final BluetoothAdapter adapter;
    private final ConnectionCallback callback;
    /**
     * Thread that owns the current link, or null when idle; threads compare it by identity.
     */
    private Thread worker;
    private BluetoothSocket socket;
    private OutputStream out;

    public StandardConnection(Context context, ConnectionCallback callback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager.getAdapter();
        this.callback = callback;
    }

    @Override
    public synchronized void connect(String address, final boolean secure) {
        stop();
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        callback.onStateChanged(ConnectionCallback.STATE_CONNECTING);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                serve(device, secure);
            }
        }, "StandardConnection");
        worker.start();
    }

    private void serve(BluetoothDevice device, boolean secure) {
        BluetoothSocket s = null;
        InputStream in;
        try {
            // Discovery is cancelled before connecting because a running discovery slows down
            // connection setup.
            adapter.cancelDiscovery();
            s = secure ? device.createRfcommSocketToServiceRecord(SERIAL_PORT)
                    : device.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT);
            s.connect();
            in = s.getInputStream();
            // The socket is published only if this thread is still the worker, so a socket opened
            // after stop or a newer connect is never used. The thrown exception routes it to the
            // close below.
            synchronized (this) {
                if (worker != Thread.currentThread()) throw new IOException("stopped");
                socket = s;
                out = s.getOutputStream();
            }
        } catch (IOException e) {
            closeQuietly(s);
            // lost does nothing if this thread has been replaced, so a stopped attempt reports no
            // failure.
            lost("Unable to connect device");
            return;
        }
        callback.onStateChanged(ConnectionCallback.STATE_CONNECTED);
        callback.onConnected(device.getName() != null ? device.getName() : device.getAddress());
        // A read of 0 or -1 bytes ends the loop. Each chunk is copied to exactly n bytes while the
        // buffer is reused. Example: a 20-byte read reports a new 20-byte array.
        byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) callback.onDataRead(Arrays.copyOf(buffer, n));
        } catch (IOException ignored) {
            // the socket was closed or the device went away
        }
        // Reached both when the stream ends and when a read throws, including after stop has
        // closed the socket. lost then reports only if this thread still owns the link.
        lost("Device connection was lost");
    }

    /** Reports the end of the link unless stop or a newer connect has taken over. */
    private synchronized void lost(String reason) {
        if (worker != Thread.currentThread()) return;
        closeQuietly(socket);
        socket = null;
        out = null;
        worker = null;
        callback.onStateChanged(ConnectionCallback.STATE_NONE);
        callback.onConnectionFailed(reason);
    }

    @Override
    public synchronized void write(byte[] data) throws IOException {
        if (out == null) throw new IOException("not connected");
        out.write(data);
        // Reached only when out.write did not throw. The clone keeps later changes by the caller
        // out of the reported bytes.
        callback.onDataWritten(data.clone());
    }

    @Override
    public synchronized void stop() {
        // Nothing to stop when idle, so STATE_NONE is not reported twice.
        if (worker == null) return;
        // Clearing worker first turns the running thread's later lost call into a no-op, so stop
        // reports STATE_NONE without onConnectionFailed.
        worker = null;
        closeQuietly(socket);
        socket = null;
        out = null;
        callback.onStateChanged(ConnectionCallback.STATE_NONE);
    }

    private static void closeQuietly(BluetoothSocket s) {
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
            // nothing left to release
        }
    }
}
