/*
 * Streams GNSS bytes from a USB device in the background and buffers them for polling. OpenGps
 * starts a reader thread that finds a permitted device with an interface of class 10, claims it,
 * and loops on bulk reads from its endpoint 1 into an 8192-byte ring buffer; GetData drains that
 * buffer under a shared lock, and WriteData sends through endpoint 0 of the same connection. When
 * connecting or a read fails, the thread notifies its observer, which waits and starts a
 * replacement thread if the stream is still open and the failed thread is still the current one.
 * CloseGps cancels the current thread and marks the stream closed.
 */
package com.garrobex.io;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class GNSSUsb implements IGpsStream {
    private final String TAG = GNSSUsb.class.getSimpleName();

    /**
     * Delay the observer waits before starting a replacement reader thread.
     */
    public final static int RECONNECT_TIMEOUT_MS = 2000;
    // usb
    private UsbManager mUsbManager;
    private UsbDevice mUsbDevice;
    private UsbInterface mUsbInterface;
    private UsbDeviceConnection mUsbDeviceConnection;
    private UsbEndpoint mUsbEndpoint_IN;
    private UsbEndpoint mUsbEndpoint_OUT;
    private final int VendorID = 0x0483;
    private final int ProductID_Remote = 0xa010;
    private final int ProductID_Airplane = 0xa004;
    /**
     * Intent action of the broadcast PendingIntent passed with each USB permission request.
     */
    public final static String ACTION_USB_PERMISSION = "com..years.USB_PERMISSION";

    private int mConnectionState;

    private Context mCtx;

    /**
     * True from OpenGps until CloseGps; the observer checks it so a retry scheduled before
     * CloseGps starts no new thread.
     */
    private boolean bIsOpen = false;

    /**
     * The current reader session, static and so shared by all instances; the observer compares the
     * notifying session against it so a superseded session spawns no replacement.
     */
    private static UsbReadThreadObservable mReadThread;

    /**
     * Once the ring buffer is full, the extra bytes of a read are dropped, because
     * RingBuffer.write stores only what fits.
     */
    private final int constReadBufLen = 8192;
    private RingBuffer mBuffer = null;

    /**
     * Guards mBuffer between the reader thread's writes and GetData's reads, since RingBuffer has
     * no locking of its own.
     */
    private final Object mUsbBuflock = new Object();

    public GNSSUsb(Context context) {
        mBuffer = new RingBuffer(constReadBufLen);
        mCtx = context;
    }

    @SuppressLint("InlinedApi")
    private Boolean ConnectUSBDevice() {
        mUsbManager = (UsbManager) mCtx.getSystemService(Context.USB_SERVICE);

        if (mUsbManager == null) return false;

        mConnectionState = IGpsStream.STATE_IDLE;

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        if (deviceList.isEmpty()) return false;

        for (UsbDevice tdevice : deviceList.values()) {
            if (mUsbManager.hasPermission(tdevice)) {
                UsbInterface xface = null;
                int i = 0;
                // look for the CDC data interface (class 10)
                for (i = 0; i < tdevice.getInterfaceCount(); i++) {
                    if (tdevice.getInterface(i).getInterfaceClass() == 10) {
                        break;
                    }
                }
                // i equals the interface count when nothing matched, so this device is skipped.
                if (i == tdevice.getInterfaceCount()) continue;
                xface = tdevice.getInterface(i);
                if (xface == null) return false;

                UsbEndpoint ep0 = null;
                UsbEndpoint ep1 = null;
                try {
                    // Index 1 is used for reading and index 0 for writing; any exception here ends
                    // the whole scan with false instead of trying the next device.
                    ep0 = xface.getEndpoint(1);
                    ep1 = xface.getEndpoint(0);

                    if (ep0 == null || ep1 == null) continue;

                    mUsbInterface = xface;
                    mUsbEndpoint_IN = ep0;
                    mUsbEndpoint_OUT = ep1;
                    mUsbDevice = tdevice;
                    mUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);
                    // With force set to true, claimInterface detaches a kernel driver bound to the
                    // interface; its result becomes the method's result.
                    return mUsbDeviceConnection.claimInterface(xface, true);
                } catch (Exception e) {
                    return false;
                }
            } else {
                PendingIntent pi = PendingIntent.getBroadcast(mCtx, 0, new Intent(ACTION_USB_PERMISSION), 0);
                mUsbManager.requestPermission(tdevice, pi);
            }
        }
        return false;
    }

    /**
     * Synchronized together with GetCurrentStatus so other threads read the latest state.
     */
    private synchronized void setState(int state) {
        mConnectionState = state;

        if (mConnectionState == STATE_CONNECTED) {
            Log.d(TAG, "USB Device Status: Get Data from USB device");
        } else
            Log.d(TAG, "USB Device Status: Other status");
    }

    @Override
    public boolean CloseGps() {
        // 停止线程
        if (mReadThread != null) {
            // cancel sets the exit flag before closing the connection, so the reader's failure
            // path does not notify the observer.
            mReadThread.cancel();
            mReadThread = null;
        }

        bIsOpen = false;

        return true;
    }

    @Override
    public synchronized int GetCurrentStatus() {
        return mConnectionState;
    }

    @Override
    public int GetData(byte[] data, int data_len) {
        // Copies up to data_len of the oldest buffered bytes and returns the count, 0 when nothing
        // is buffered; it never waits for data.
        int cnt = 0;

        synchronized (mUsbBuflock) {
            if (mBuffer != null)
                cnt = mBuffer.read(data, 0, data_len);
        }

        return cnt;
    }

    public StreamType GetStreamType() {
        return StreamType.USB;
    }

    @Override
    public boolean IsOpen() {
        return bIsOpen;
    }

    @Override
    public boolean IsEnable() {
        return true;
    }

    @Override
    public boolean OpenGps() {
        // The thread connects on its own, so true here only means the thread started; whether a
        // device was reached shows through GetCurrentStatus.
        mReadThread = new UsbReadThreadObservable();
        UsbReadThreadObserver observer = new UsbReadThreadObserver();
        mReadThread.addObserver(observer);
        Thread thread = new Thread(mReadThread);
        thread.start();
        mConnectionState = STATE_IDLE;

        bIsOpen = true;
        return true;
    }

    @Override
    public boolean WriteData(byte[] buffer, int length) {
        int ret = 0;

        if (mUsbDeviceConnection != null && mUsbEndpoint_OUT != null) {
            // Bulk write with a 2000 ms timeout; bulkTransfer returns a negative value on failure,
            // so false also covers no connection and a zero-length write.
            ret = mUsbDeviceConnection.bulkTransfer(mUsbEndpoint_OUT, buffer, length, 2000);
        }

        return ret > 0;
    }

    /**
     * One connect-and-read session; it ends on cancel or on failure, and on failure hands over to
     * its observer, which starts a fresh instance.
     */
    public class UsbReadThreadObservable extends Observable implements Runnable {

        private volatile boolean bThreadExit = false;

        public UsbReadThreadObservable() {
            // Clears the shared USB fields so a new session starts without a leftover device or
            // connection.
            mUsbDevice = null;
            mUsbDeviceConnection = null;
            mUsbEndpoint_IN = null;
            mUsbEndpoint_OUT = null;
            mUsbInterface = null;
            mUsbManager = null;
        }

        public void cancel() {
            synchronized (this) {
                bThreadExit = true;

                if (mUsbDeviceConnection != null) {
                    try {
                        mUsbDeviceConnection.close();
                    } catch (Exception e) {
                        Log.e(TAG, "close() of connect failed", e);
                    }
                }
            }
        }

        @Override
        public void run() {
            try {
                // Discards bytes left over from an earlier session.
                mBuffer.clear();

                // A failed connect takes the same path as a failed read, so with no ready device a
                // retry happens about every 2.5 s: 500 ms here plus RECONNECT_TIMEOUT_MS.
                if (!ConnectUSBDevice()) throw new Exception("Reconnect");

                setState(STATE_CONNECTED);
                byte[] usbbuffer = new byte[4096];

                int number = 0;
                while (!bThreadExit) {
                    Arrays.fill(usbbuffer, (byte) 0);

                    if (mUsbDeviceConnection != null && mUsbEndpoint_IN != null && mUsbInterface != null) {
                        // A timeout of 0 blocks until data arrives; a count of 0 or less is
                        // treated as a lost device.
                        number = mUsbDeviceConnection.bulkTransfer(mUsbEndpoint_IN, usbbuffer, usbbuffer.length, 0);
                        if (number <= 0) throw new Exception("Reconnect");

                        synchronized (mUsbBuflock) {
                            mBuffer.write(usbbuffer, 0, number);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Observable ignores notifyObservers unless setChanged was called first.
                setChanged();

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // a cancelled thread must not trigger a reconnect
                if (!bThreadExit) {
                    // Observers run synchronously on this thread, so the finally block below runs
                    // only after the observer's delay and restart have returned.
                    notifyObservers();
                }
            } finally {
                bThreadExit = true;
                if (mUsbDeviceConnection != null) {
                    mUsbDeviceConnection.close();
                }
            }
        }
    }

    public class UsbReadThreadObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            try {
                Log.e(TAG, "USB excetion\uff0creconnect........");
                Thread.sleep(RECONNECT_TIMEOUT_MS);

                // the stream was closed or reopened during the delay
                if (!bIsOpen || observable != mReadThread) return;

                // The new session's ConnectUSBDevice resets this to STATE_IDLE, and a successful
                // connect then sets STATE_CONNECTED.
                setState(STATE_RECONNECTING);

                // The same observer is registered again so later failures also lead to retries.
                mReadThread = new UsbReadThreadObservable();
                mReadThread.addObserver(this);
                Thread thread = new Thread(mReadThread);
                thread.start();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

}
