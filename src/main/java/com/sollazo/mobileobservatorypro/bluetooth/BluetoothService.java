/*
 * Keeps one serial Bluetooth link on two worker threads and posts each step to the Handler it was
 * given. connect starts a ConnectThread that blocks in socket.connect and, on success, passes the
 * socket to connected, which starts a ConnectedThread that reads in a loop; write sends through
 * that thread's stream. The thread fields and state are guarded by the service's monitor, and
 * connect, start and stop cancel any running threads first, so one attempt or connection is live
 * at a time. Failures fall back to STATE_NONE through start or connectionLost.
 */
package com.sollazo.mobileobservatorypro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial (SPP) connection to a Bluetooth device, such as a telescope mount. Reports to the handler:
 * 1 state change (arg1 is the new state), 2 bytes read (arg1 length, obj buffer), 3 bytes written,
 * 4 connected device name ("device_name"), 5 a message to show ("toast").
 */
public class BluetoothService {
    private static final String TAG = "BluetoothService";
    /**
     * Serial Port Profile service UUID; the socket looks up this service record on the device to
     * find the RFCOMM channel.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler handler;
    private final BluetoothAdapter adapter;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private int state;

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.state = STATE_NONE;
    }

    /**
     * Every state change is also posted as message 1 with the new state in arg1, so the UI learns
     * of it without polling getState.
     */
    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    /** Drops any connection attempt or connection and waits idle. */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_NONE);
    }

    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        connectThread = new ConnectThread(device);
        connectThread.start();
        // Set after the thread starts, yet still reported first: connected is synchronized and
        // cannot run until this method releases the monitor.
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // The ConnectThread is dropped without cancel, since cancel would close the socket that
        // the new ConnectedThread now owns.
        connectThread = null;
        if (connectedThread != null) {
            connectedThread.cancel();
        }
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /** Sends bytes to the connected device; ignored when not connected. */
    public void write(byte[] out) {
        ConnectedThread thread;
        // Only the thread reference is read under the lock; the write itself runs outside it, so a
        // blocking write does not hold up connect, stop or state queries.
        synchronized (this) {
            if (state != STATE_CONNECTED) return;
            thread = connectedThread;
        }
        thread.write(out);
    }

    private synchronized void connectionLost(ConnectedThread thread) {
        // A thread that was replaced or cancelled by connect, start or stop still gets an
        // IOException when its socket closes; this check keeps that stale failure from tearing
        // down the current connection.
        if (connectedThread != thread) return;
        thread.cancel();
        connectedThread = null;
        setState(STATE_NONE);
    }

    /**
     * Not synchronized itself; every caller here already holds the service's monitor.
     */
    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private void report(String text) {
        Message msg = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            // An ongoing device scan slows a Bluetooth connection, so discovery is stopped first.
            if (adapter != null) adapter.cancelDiscovery();
            try {
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                socket.connect();
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connect failed", e);
                cancel();
                report("Unable to connect device");
                // Goes through start so the failure ends in STATE_NONE with both thread fields
                // cleared.
                BluetoothService.this.start();
                return;
            }
            connected(socket, device);
        }

        void cancel() {
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private InputStream in;
        private OutputStream out;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "streams not available", e);
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            while (in != null) {
                try {
                    int bytes = in.read(buffer);
                    if (bytes < 0) break;
                    // The buffer is reused by the next read, so each message gets its own copy;
                    // arg1 tells how many of its 1024 bytes are valid.
                    handler.obtainMessage(2, bytes, -1, buffer.clone()).sendToTarget();
                } catch (IOException e) {
                    report("Device connection was lost");
                    connectionLost(this);
                    break;
                }
            }
        }

        void write(byte[] bytes) {
            try {
                out.write(bytes);
                // Message 3 carries the caller's own array, not a copy, and is sent only after the
                // write returned without an exception.
                handler.obtainMessage(3, -1, -1, bytes).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
