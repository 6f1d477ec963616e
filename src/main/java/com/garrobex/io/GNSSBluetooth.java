/*
 * Streams GNSS receiver bytes from a Bluetooth serial socket into a ring buffer that GetData
 * drains. OpenGps starts a reader thread that connects, posts an EventConNotify for the first
 * attempt or for a later success, and copies each socket read into the buffer. When a connect or
 * read fails after a first success, the reader notifies its observer on its own thread. The
 * observer waits RECONNECT_TIMEOUT_MS and starts a fresh reader unless CloseGps ran in the
 * meantime. The socket and stream fields are shared by the current reader, WriteData and cancel,
 * and each new reader resets them to null before it connects.
 */
package com.garrobex.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.garrobex.eventbus.EventConNotify;
import com.garrobex.gps.GNSSService;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class GNSSBluetooth implements IGpsStream {
    private final String TAG = GNSSBluetooth.class.getSimpleName();

    public final static int RECONNECT_TIMEOUT_MS = 2000;
    // Serial Port Profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // bluetooth
    private String mAddress;
    /**
     * Set by ConnectBTDevice on the reader thread; cancel closes it to unblock a pending read.
     */
    private BluetoothSocket mSocket;
    private InputStream mInStream;
    private OutputStream mOutStream;

    /**
     * Written only through setState and read through GetCurrentStatus, both synchronized on this
     * object.
     */
    private int mConnectionState;

    private boolean bIsOpen = false;
    // the result of the first connect ends the connect progress
    private boolean bFirstConnect = true;

    private BtReadThreadObservable mReadThread;

    private final int constReadBufLen = 8192;
    private RingBuffer mBuffer = null;

    /**
     * Guards mBuffer between the reader thread that writes it and callers of GetData.
     */
    private final Object mBtBuflock = new Object();

    public GNSSBluetooth(String mac) {
        mBuffer = new RingBuffer(constReadBufLen);
        mAddress = mac;
    }

    /**
     * Blocks in connect until the device answers or the attempt fails. On success both streams are
     * published for the read loop and WriteData. On any exception, such as a malformed address, it
     * returns false, and mSocket may already be set while the streams stay null.
     */
    private boolean ConnectBTDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return false;

        try {
            BluetoothDevice device = adapter.getRemoteDevice(mAddress);
            mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
            mInStream = mSocket.getInputStream();
            mOutStream = mSocket.getOutputStream();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "connect " + mAddress + " failed", e);
            return false;
        }
    }

    private synchronized void setState(int state) {
        mConnectionState = state;

        if (mConnectionState == STATE_CONNECTED) {
            Log.d(TAG, "Bluetooth Device Status: Get Data from Bluetooth device");
        } else
            Log.d(TAG, "Bluetooth Device Status: Other status");
    }

    @Override
    public boolean CloseGps() {
        // Cleared first so an observer sleeping before a reconnect sees the stream closed and
        // starts no new reader.
        bIsOpen = false;

        // 停止线程
        if (mReadThread != null) {
            // Closing the socket makes the reader's blocked read throw, so the thread ends through
            // its catch with bThreadExit set and schedules nothing. Nulling the reference also
            // fails the observer's identity check.
            mReadThread.cancel();
            mReadThread = null;
        }
        setState(STATE_IDLE);

        return true;
    }

    @Override
    public synchronized int GetCurrentStatus() {
        return mConnectionState;
    }

    /**
     * Returns the count reported by the ring buffer read, taken under the same lock the reader
     * thread writes with.
     */
    @Override
    public int GetData(byte[] data, int data_len) {
        int cnt = 0;

        synchronized (mBtBuflock) {
            if (mBuffer != null)
                cnt = mBuffer.read(data, 0, data_len);
        }

        return cnt;
    }

    public StreamType GetStreamType() {
        return StreamType.BLUETOOTH;
    }

    @Override
    public boolean IsOpen() {
        return bIsOpen;
    }

    @Override
    public boolean IsEnable() {
        return true;
    }

    /**
     * Resetting bFirstConnect makes the first attempt of this open post its result, whether it
     * succeeds or fails.
     */
    @Override
    public boolean OpenGps() {
        bFirstConnect = true;
        mReadThread = new BtReadThreadObservable();
        BtReadThreadObserver observer = new BtReadThreadObserver();
        mReadThread.addObserver(observer);
        Thread thread = new Thread(mReadThread);
        thread.start();
        setState(STATE_CONNECTING);

        bIsOpen = true;
        return true;
    }

    @Override
    public boolean WriteData(byte[] buffer, int length) {
        // Read once into a local, so a new reader nulling the field cannot clear it between the
        // check and the write. Returns false while no connected stream is published.
        OutputStream out = mOutStream;
        if (out == null) return false;

        try {
            out.write(buffer, 0, length);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            return false;
        }
    }

    /**
     * Each instance makes one connect-and-read attempt and is never restarted; a reconnect always
     * builds a new instance.
     */
    public class BtReadThreadObservable extends Observable implements Runnable {

        private volatile boolean bThreadExit = false;

        public BtReadThreadObservable() {
            mSocket = null;
            mInStream = null;
            mOutStream = null;
        }

        public void cancel() {
            synchronized (this) {
                bThreadExit = true;

                if (mSocket != null) {
                    try {
                        mSocket.close();
                    } catch (Exception e) {
                        Log.e(TAG, "close() of connect failed", e);
                    }
                }
            }
        }

        @Override
        public void run() {
            // Local copy of the socket this attempt opened, so catch and finally close this
            // attempt's socket even after a newer reader replaces mSocket.
            BluetoothSocket socket = null;
            try {
                synchronized (mBtBuflock) {
                    // Drops bytes left from an earlier connection before this attempt starts
                    // filling the buffer.
                    mBuffer.clear();
                }

                boolean bConnected = ConnectBTDevice();
                socket = mSocket;
                // Posts 1 on success, and posts 0 only for a failed first attempt; failed later
                // attempts stay silent and retry.
                if (bConnected || bFirstConnect) {
                    EventBus.getDefault().post(new EventConNotify(GNSSService.BLUE_TOOTH_BINDED, bConnected ? 1 : 0));
                }
                if (!bConnected) throw new Exception("Reconnect");
                // Cleared only after a success, so a failed first attempt leaves it true and the
                // catch block schedules no reconnect; the state then stays as it was.
                bFirstConnect = false;

                setState(STATE_CONNECTED);
                byte[] btbuffer = new byte[4096];

                int number = 0;
                while (!bThreadExit) {
                    Arrays.fill(btbuffer, (byte) 0);

                    // Blocks until data arrives; -1 at end of stream is turned into a reconnect
                    // like any other failure.
                    number = mInStream.read(btbuffer, 0, btbuffer.length);
                    if (number < 0) throw new Exception("Reconnect");

                    synchronized (mBtBuflock) {
                        mBuffer.write(btbuffer, 0, number);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Bluetooth read: " + ex.getMessage());
                CloseSocket(socket);
                // Must precede notifyObservers, which does nothing for an Observable not marked
                // changed.
                setChanged();

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // a cancelled thread, or a first connect that failed, must not trigger a reconnect
                if (!bThreadExit && !bFirstConnect) {
                    setState(STATE_RECONNECTING);
                    // Runs the observer's update on this same thread, so this thread sleeps there
                    // and starts the next reader before it finishes.
                    notifyObservers();
                }
            } finally {
                // Also closes the socket when the loop ends without an exception.
                bThreadExit = true;
                CloseSocket(socket);
            }
        }

        private void CloseSocket(BluetoothSocket socket) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "close() of connect failed", e);
                }
            }
        }
    }

    public class BtReadThreadObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            try {
                Log.e(TAG, "Bluetooth exception, reconnect........");
                // Sleeps on the failed reader's thread; with the 500 ms pause in run, attempts are
                // spaced about 2.5 s apart.
                Thread.sleep(RECONNECT_TIMEOUT_MS);

                // closed while waiting
                if (!bIsOpen || mReadThread != observable) return;

                // The new instance nulls the shared socket fields before its thread connects.
                mReadThread = new BtReadThreadObservable();
                mReadThread.addObserver(this);
                Thread thread = new Thread(mReadThread);
                thread.start();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

}
