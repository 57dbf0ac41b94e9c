/*
 * Runs one RFCOMM Bluetooth session at a time as a process-wide singleton, either by listening for
 * an incoming link or by dialing a device. Three worker threads share the service's state field
 * and its monitor. AcceptThread waits on a server socket and ConnectThread dials out; whichever
 * gets a socket hands it to connected(), which cancels the other workers and starts
 * ConnectedThread to read and write. State changes, reads, writes, the device name and failures
 * are posted as Messages to the Handler given to setHandler(), when one is set. setConfig() must
 * supply the UUID and name before start() or connect(), since the threads read them when built.
 */
package com.quavatia.babara.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavatia.babara.BaseApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothService {
    private static final String TAG = "BabaraBluetoothService";

    /**
     * Created lazily by getInstance() and dropped by purgeInstance(); with the constructor
     * protected, only this class, subclasses and the package can build another.
     */
    private static BluetoothService instance = null;
    protected static String serviceName = null;
    protected static UUID serviceUuid = null;
    /**
     * Byte size of each ConnectedThread's read buffer, read when that thread starts running;
     * setReadBufferSize() ignores values below 1.
     */
    protected static int readBufferSize = 256;

    /**
     * Cached by getBluetoothAdapter() and cleared by stop(), so the next use fetches it again.
     */
    protected BluetoothAdapter adapter = null;
    /**
     * Message codes it receives: 1 state change with arg1 the new state, 2 device name in the
     * DeviceName bundle key, 3 toast with arg1 1 failed or 2 lost, 4 bytes read, 5 bytes written.
     */
    protected Handler handler = null;
    /**
     * Each field holds the current worker of its kind; workers compare themselves with these
     * fields to tell whether they were replaced.
     */
    protected AcceptThread acceptThread = null;
    protected ConnectThread connectThread = null;
    protected ConnectedThread connectedThread = null;
    // 0: none, 1: listen, 2: connecting, 3: connected
    protected int state = 0;

    /**
     * Listens on a server socket built from serviceName and serviceUuid; if listening could not
     * start the socket is null and run() returns at once.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket serverSocket;
        private boolean running = true;

        public AcceptThread() {
            BluetoothServerSocket tmp = null;

            try {
                BluetoothAdapter btAdapter = getBluetoothAdapter();
                if (btAdapter != null) {
                    tmp = btAdapter.listenUsingRfcommWithServiceRecord(serviceName, serviceUuid);
                }
            } catch (Exception e) {
                if (BaseApplication.debugBuild) {
                    Log.d(TAG, "listen() failed", e);
                }
            }
            this.serverSocket = tmp;
        }

        /**
         * Closing the server socket makes a blocked accept() throw, which ends run()'s loop.
         */
        public void cancel() {
            if (this.serverSocket != null) {
                try {
                    this.serverSocket.close();
                } catch (Exception e) {
                    if (BaseApplication.debugBuild) {
                        Log.d(TAG, "close() of server failed", e);
                    }
                }
            }
            this.running = false;
        }

        public void run() {
            if (this.serverSocket == null) {
                if (BaseApplication.debugBuild) {
                    Log.d(TAG, "A listening socket is not created.");
                }
                return;
            }

            setName("AcceptThread");
            BluetoothSocket socket = null;

            // The loop ends once a link is made, after cancel(), or when accept() fails; what
            // happens to each accepted socket is decided under the service lock.
            while (state != 3 && this.running) {
                try {
                    socket = this.serverSocket.accept();
                } catch (Exception e) {
                    if (BaseApplication.debugBuild) {
                        Log.d(TAG, "accept() failed", e);
                    }
                    break;
                }

                if (socket != null) {
                    synchronized (BluetoothService.this) {
                        switch (state) {
                        case 1: // listen
                        case 2: // connecting
                            // An incoming link wins even while dialing (state 2); connected()
                            // cancels that attempt and also this accept thread, closing the server
                            // socket so the loop ends after this pass.
                            connected(socket, socket.getRemoteDevice());
                            break;

                        case 0: // none
                        case 3: // connected
                            // With no session, or with one already connected, the extra socket and
                            // the listening socket are closed and the thread exits.
                            try {
                                socket.close();
                            } catch (Exception e) {
                                if (BaseApplication.debugBuild) {
                                    Log.d(TAG, "Could not close unwanted socket", e);
                                }
                            }
                            cancel();
                            return;

                        default:
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Dials one device on serviceUuid; if the socket could not be created, run() returns at once
     * without touching the state.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
            BluetoothSocket tmp = null;

            try {
                tmp = device.createRfcommSocketToServiceRecord(serviceUuid);
            } catch (Exception e) {
                if (BaseApplication.debugBuild) {
                    Log.d(TAG, "create() failed", e);
                }
            }
            this.socket = tmp;
        }

        /**
         * Closing the socket makes a blocked connect() fail; the catch then sees this is no longer
         * connectThread and leaves.
         */
        public void cancel() {
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (Exception e) {
                    if (BaseApplication.debugBuild) {
                        Log.d(TAG, "close() of connect socket failed", e);
                    }
                }
            }

        }

        public void run() {
            if (this.socket == null) {
                if (BaseApplication.debugBuild) {
                    Log.d(TAG, "A socket is not created.");
                }
                return;
            }

            setName("ConnectThread");
            // Discovery is stopped first because an ongoing scan slows a connection attempt.
            cancelDiscovery();

            try {
                this.socket.connect();
            } catch (Exception e) {
                if (BaseApplication.debugBuild) {
                    Log.d(TAG, "Connection Failed", e);
                }
                // On failure the state goes to 1, the socket is closed, and start() resumes
                // listening. An attempt that stop(), a later connect() or an incoming link
                // cancelled is no longer the current one and leaves the service alone.
                synchronized (BluetoothService.this) {
                    if (connectThread != this) {
                        return;
                    }
                    connectionFailed();

                    // Close the socket
                    cancel();

                    // Start the service over to restart listening mode
                    BluetoothService.this.start();
                }
                return;
            }

            // connectThread is cleared before connected() runs, so connected() does not cancel
            // this thread and close the socket it has just opened.
            synchronized (BluetoothService.this) {
                connectThread = null;
            }

            // Called outside the block, but connected() takes the same lock itself.
            connected(this.socket, this.device);
        }

    }

    /**
     * Owns the open socket: run() reads in a loop on this thread, while write() sends on the
     * caller's thread.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;
        private boolean running = true;

        public ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (Exception e) {
                if (BaseApplication.debugBuild) {
                    Log.d(TAG, "Temporary sockets not created", e);
                }
            }

            this.inputStream = tmpIn;
            this.outputStream = tmpOut;
        }

        /**
         * Closing the socket also unblocks a pending read(), which throws and ends run().
         */
        public void cancel() {
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (Exception e) {
                    if (BaseApplication.debugBuild) {
                        Log.d(TAG, "close() of connect socket failed", e);
                    }
                }

                this.running = false;
            }
        }

        public void run() {
            if (this.inputStream == null || this.outputStream == null) {
                if (BaseApplication.debugBuild) {
                    Log.d(TAG, "In/Out Stream is not created.");
                }
                return;
            }

            // One buffer is reused for every read, and each message carries its own copy of it, of
            // which the first arg1 bytes were read.
            byte[] buffer = new byte[BluetoothService.readBufferSize];
            int bytes;

            // Keep listening to the InputStream while connected
            while (this.running) {
                try {
                    bytes = this.inputStream.read(buffer);

                    if (handler != null) {
                        // The clone keeps each message's bytes from being overwritten by the next
                        // read, since the handler processes the message later on its own thread.
                        handler.obtainMessage(4, bytes, -1, buffer.clone()).sendToTarget(); // read
                    }
                } catch (Exception e) {
                    if (BaseApplication.debugBuild) {
                        Log.d(TAG, "Disconnected", e);
                    }
                    // Any read failure ends the loop, including the one caused by cancel() closing
                    // the socket. State becomes 0 and toast code 2 is posted, unless start(),
                    // connect(), connected() or stop() cancelled this thread and replaced it.
                    synchronized (BluetoothService.this) {
                        if (connectedThread == this) {
                            connectionLost();
                        }
                    }

                    cancel();

                    break;
                } // end - catch
            } // end - while
        }

        /**
         * The code 5 message carries the caller's array itself; a failed write is only logged,
         * with no message and no state change.
         */
        public void write(byte[] buffer) {
            try {
                this.outputStream.write(buffer);

                if (handler != null) {
                    handler.obtainMessage(5, -1, -1, buffer).sendToTarget(); // write
                }
            } catch (Exception e) {
                if (BaseApplication.debugBuild) {
                    Log.d(TAG, "Exception during write", e);
                }
            }
        }

    }

    protected BluetoothService() {
        super();
    }

    /**
     * Goes to listening state 1 and posts toast code 1; ConnectThread then restarts listening
     * through start().
     */
    private void connectionFailed() {
        setState(1);

        if (handler != null) {
            // toast message: connection failed
            Message msg = handler.obtainMessage(3, 1, -1);
            handler.sendMessage(msg);
        }
    }

    /**
     * Drops to state 0 and posts toast code 2; nothing restarts listening, so start() or connect()
     * must be called again.
     */
    private void connectionLost() {
        setState(0);

        if (handler != null) {
            // toast message: connection lost
            Message msg = handler.obtainMessage(3, 2, -1);
            handler.sendMessage(msg);
        }
    }

    /**
     * Every state change goes through here under the service lock and is announced as code 1 with
     * the new state in arg1.
     */
    private synchronized void setState(int state) {
        this.state = state;

        // Give the new state to the Handler so the UI Activity can update
        if (this.handler != null) {
            this.handler.obtainMessage(1, state, -1).sendToTarget();
        }
    }

    /**
     * Double-checked: the class lock is taken only while no instance exists.
     */
    public static BluetoothService getInstance() {
        if (instance == null) {
            synchronized (BluetoothService.class) {
                if (instance == null) {
                    instance = new BluetoothService();
                }
            }
        }
        return instance;
    }

    /**
     * Stops every worker and posts state 0 before dropping the instance; the next getInstance()
     * builds a fresh one with no handler set.
     */
    public static void purgeInstance() {
        if (instance != null) {
            synchronized (BluetoothService.class) {
                if (instance != null) {
                    instance.stop();
                    instance = null;
                }
            }
        }
    }

    /**
     * UUID.fromString throws IllegalArgumentException for text not in UUID form; both values are
     * static, so they apply to every later thread.
     */
    public static void setConfig(char[] uuidChars, String name) {
        serviceUuid = UUID.fromString(new String(uuidChars));
        serviceName = name;
    }

    public static void setReadBufferSize(int size) {
        if (size > 0) {
            readBufferSize = size;
        }
    }

    public void cancelDiscovery() {
        BluetoothAdapter btAdapter = getBluetoothAdapter();
        if (btAdapter != null) {
            if (btAdapter.isDiscovering()) {
                btAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * A pending attempt is cancelled only in state 2, while an existing connection is always
     * dropped; the accept thread keeps running, so an incoming link can still win while dialing.
     */
    public synchronized void connect(BluetoothDevice device) {
        if (this.state == 2) {
            if (this.connectThread != null) {
                this.connectThread.cancel();
                this.connectThread = null;
            }
        }

        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        // Started before the state becomes 2, but its failure path needs the lock held here, so it
        // cannot report before setState(2).
        this.connectThread = new ConnectThread(device);
        this.connectThread.start();

        setState(2);
    }

    /**
     * A null or empty address does nothing.
     */
    public void connect(String macAddress) {
        BluetoothDevice device = getRemoteDevice(macAddress);
        if (device != null) {
            connect(device);
        }
    }

    /**
     * Replaces every worker with a ConnectedThread for the new socket; cancelling acceptThread
     * closes only the server socket, not the accepted one.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if (this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }

        this.connectedThread = new ConnectedThread(socket);
        this.connectedThread.start();

        // The name message is sent before the state 3 message, so the handler sees the name first.
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage(2); // device name
            Bundle bundle = new Bundle();
            bundle.putString("DeviceName", device.getName());
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }

        setState(3);
    }

    public void disable() {
        BluetoothAdapter btAdapter = getBluetoothAdapter();
        if (btAdapter != null) {
            btAdapter.disable();
        }
    }

    /**
     * getDefaultAdapter() returns null on devices without Bluetooth, and every caller here treats
     * that as unavailable.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        if (this.adapter == null) {
            this.adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return this.adapter;
    }

    /**
     * Empty string when there is no adapter or Bluetooth is off.
     */
    public String getDeviceName() {
        String ret = "";

        BluetoothAdapter btAdapter = getBluetoothAdapter();
        if (btAdapter != null && btAdapter.isEnabled()) {
            ret = btAdapter.getName();
        }
        return ret;
    }

    public BluetoothDevice getRemoteDevice(String macAddress) {
        BluetoothDevice ret = null;

        if (macAddress != null && macAddress.length() > 0) {
            BluetoothAdapter btAdapter = getBluetoothAdapter();
            if (btAdapter != null) {
                ret = btAdapter.getRemoteDevice(macAddress);
            }
        }
        return ret;
    }

    /**
     * Reports SCAN_MODE_NONE when there is no adapter.
     */
    public int getScanMode() {
        int ret = BluetoothAdapter.SCAN_MODE_NONE;

        BluetoothAdapter btAdapter = getBluetoothAdapter();
        if (btAdapter != null) {
            ret = btAdapter.getScanMode();
        }
        return ret;
    }

    public synchronized int getState() {
        return this.state;
    }

    public boolean isBluetoothAvailable() {
        BluetoothAdapter btAdapter = getBluetoothAdapter();
        if (btAdapter == null) {
            return false;
        }
        return true;
    }

    public boolean isBluetoothEnabled() {
        boolean ret = false;

        BluetoothAdapter btAdapter = getBluetoothAdapter();
        if (btAdapter != null) {
            if (btAdapter.isEnabled()) {
                ret = true;
            }
        }

        return ret;
    }

    public boolean isConnected() {
        return getState() == 3;
    }

    /**
     * Only connectable-and-discoverable counts; connectable-only mode gives false.
     */
    public boolean isDiscoverable() {
        int mode = getScanMode();
        if (mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            return true;
        }
        return false;
    }

    /**
     * False for a null or empty name, no adapter, or Bluetooth off; otherwise the adapter's own
     * result.
     */
    public boolean setDeviceName(String deviceName) {
        boolean ret = false;

        if (deviceName != null && deviceName.length() > 0) {
            BluetoothAdapter btAdapter = getBluetoothAdapter();
            if (btAdapter != null) {
                if (btAdapter.isEnabled()) {
                    ret = btAdapter.setName(deviceName);
                }
            }
        }
        return ret;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns to listening. It drops the connect and connected threads but reuses a running
     * accept thread, so only one listener runs at a time; one that has ended is replaced.
     */
    public synchronized void start() {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        // An accept thread that ended after an accept failure or after a link was made is no
        // longer alive and is replaced.
        if (this.acceptThread == null || !this.acceptThread.isAlive()) {
            this.acceptThread = new AcceptThread();
            this.acceptThread.start();
        }

        setState(1);
    }

    public void startBluetoothEnableActivity(Activity activity) {
        this.startBluetoothEnableActivity(activity, -1);
    }

    /**
     * A negative request code starts the activity without asking for a result; a finishing
     * activity starts nothing.
     */
    public void startBluetoothEnableActivity(Activity activity, int requestCode) {
        if (!activity.isFinishing()) {
            Intent requestIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (requestCode >= 0) {
                activity.startActivityForResult(requestIntent, requestCode);
            } else {
                activity.startActivity(requestIntent);
            }
        }
    }

    public void startDiscoverableActivity(Activity activity) {
        this.startDiscoverableActivity(activity, -1);
    }

    public void startDiscoverableActivity(Activity activity, int requestCode) {
        if (!activity.isFinishing()) {
            int scanMode = getScanMode();
            // Skipped when the adapter is already discoverable, so no prompt appears.
            if (scanMode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                Intent requestIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                if (requestCode >= 0) {
                    activity.startActivityForResult(requestIntent, requestCode);
                } else {
                    activity.startActivity(requestIntent);
                }
            }
        }
    }

    /**
     * Cancels all three workers and clears the cached adapter before posting state 0.
     */
    public synchronized void stop() {
        cancelDiscovery();

        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if (this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }

        this.adapter = null;

        setState(0);
    }

    /**
     * The thread is read under the lock but written to outside it, so a slow write does not hold
     * up state changes. State 3 implies connectedThread is set, because every method that clears
     * or replaces it also changes the state under the same lock.
     */
    public void write(byte[] out) {
        ConnectedThread thread;

        synchronized (this) {
            if (this.state != 3) {
                return;
            }
            thread = this.connectedThread;
        }

        thread.write(out);
    }

}
