/*
 * Forwards byte batches delivered by EventNtripServerData events to an NTRIP caster acting as a
 * source, and handles host resolution, connection, handshake and retries. StartNtripServer
 * resolves the host on a DomainParseThread, then mMSGHandler starts a Timer that ticks every 15 s
 * and launches an NtripServerThread whenever no connection is active. That thread connects, sends
 * the SOURCE request, then waits on mDataSync for onMSGEvent to fill mDataBuff and writes each
 * batch to the socket. Worker and timer threads report through mMSGHandler, which posts
 * EventNtripServer events and decides whether the timer keeps retrying or is stopped.
 */
package com.garrobex.net;

import android.os.Handler;
import android.util.Log;

import com.garrobex.constants.NtripClientValue;
import com.garrobex.eventbus.EventNtripServer;
import com.garrobex.eventbus.EventNtripServerData;
import com.garrobex.io.IGpsStream;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class NtripServer {
    /**
     * Ceiling on the timer-driven attempt counter; once mReConTimes reaches this value the tick
     * stops the timer and reports CASTER_MAX_TIMES instead of launching another worker.
     */
    private static final int RECONNECTTIMES = 100000;
    /**
     * Lazily created by GetNtripServerInstance; the constructor is public too, so callers can also
     * build their own instances.
     */
    private static NtripServer mNtripServer = null;
    /**
     * Error codes kept in mNtripServerErr and carried as arg1 of NtripServer_Err; the handler
     * stops the timer for BAD_PASS, BAD_REQUEST, MAX_TIMES and MUST_WAIT, keeps it running for
     * NO_ICYOK, and has no branch for CONNECT_ERR.
     */
    public static final int CASTER_MAX_TIMES = 5;
    public static final int CASTER_OK = 0;
    public static final int CASTER_CONNECT_ERR = 1;
    public static final int CASTER_BAD_PASS_ERR = 2;
    public static final int CASTER_NO_ICYOK_ERR = 3;
    public static final int CASTER_BAD_REQUEST_ERR = 4;
    public static final int CASTER_MUST_WAIT = 6;

    /**
     * Message what codes for mMSGHandler, reused as EventNtripServer types and as values of
     * mNtriServerStatus.
     */
    public final static int NtripServer_No_Work = 16;

    public final static int NtripServer_StartConnect = 17;
    public final static int NtripServer_ConnectOK = 18;
    public final static int NtripServer_ConnectFailed = 19;

    public final static int NtripServer_Run_Normally = 20;
    public final static int NtripServer_Reconnect = 21;
    public final static int NtripServer_Conect_NoData = 22;
    public final static int NtripServer_Err = 23;
    public final static int NtripServer_ParseDomain = 24;

    private Timer mMainTimer;
    private Socket mSocket;
    private InputStream mSocketIS;
    private OutputStream mSocketOS;

    /**
     * Reset to 0 when a worker is launched and when it exits, so it counts only the bytes of the
     * current connection.
     */
    private long mSendBytesLen;        //Caster Send data's Bytes length
    /**
     * True from the tick that launches a worker until that worker's finally block or
     * StopNtripServer clears it; while true, timer ticks do nothing.
     */
    private boolean mbNtripServerWorked = false;
    /**
     * Set by StopNtripServer or the worker's finally block to make the write loop leave; cleared
     * by the tick just before a new worker starts.
     */
    private boolean mNtripServerThreadExitFlag = false;
    private NtripServerThread mNtripServerThread = null;
    private NtripClientValue mNtripServerValue = null;
    private int mNtripServerErr;
    private IGpsStream mDataStream = null;
    /**
     * Counts ticks that found no active connection; reset to 0 on a successful handshake and when
     * a new start is scheduled.
     */
    private int mReConTimes = 0;
    /**
     * True until the first successful handshake; while true, the third failed tick gives up
     * instead of retrying.
     */
    private boolean mbFirstStart = false;
    private int mNtriServerStatus;
    public static final String TAG = "NtripServer";

    /**
     * Creates the shared instance on first call, which also registers it with EventBus and binds
     * mMSGHandler to the calling thread's Looper.
     */
    public static NtripServer GetNtripServerInstance() {
        if (mNtripServer == null) {
            mNtripServer = new NtripServer();
        }
        return mNtripServer;
    }

    public boolean StartNtripServer() {
        mbFirstStart = true;
        new DomainParseThread().start();
        return true;
    }

    /**
     * Runs on the Timer thread every 15 s. Example with a caster that never answers: tick 1 sets
     * the count to 1 and launches a worker, which fails and clears mbNtripServerWorked; tick 2
     * sets it to 2 and launches again; tick 3 sets it to 3 and, with mbFirstStart still true,
     * stops the timer and reports ConnectFailed.
     */
    private void NtripServerTimer_MainThread() {
        if (mbNtripServerWorked == false && mMainTimer != null) {
            mReConTimes++;
            if (mReConTimes < RECONNECTTIMES) {
                Log.d("NtripServer", "NtripServer Connect: " + mReConTimes);
                if (mbFirstStart && (mReConTimes > 2)) {
                    mNtriServerStatus = NtripServer_No_Work;
                    mNtripServerErr = CASTER_MAX_TIMES;
                    mbFirstStart = false;
                    StopNtripServer(true);
                    mMSGHandler.sendMessage(mMSGHandler.obtainMessage(NtripServer_ConnectFailed, mNtripServerErr));
                } else {
                    // The flag must be cleared before start, otherwise the new worker's write loop
                    // would exit at once.
                    mNtripServerThreadExitFlag = false;
                    mNtripServerThread = new NtripServerThread();
                    mNtripServerThread.start();
                    // Marking the server as working right away keeps the next tick from launching
                    // a second worker while this one is still connecting.
                    mNtriServerStatus = NtripServer_Run_Normally;
                    mbNtripServerWorked = true;
                    mSendBytesLen = 0;
                }
            } else {
                //Close Timers & Reset
                Log.d("NtripServer", "NtripServer reconnect times has reached the maximum!");
                mNtriServerStatus = NtripServer_No_Work;
                mNtripServerErr = CASTER_MAX_TIMES;
                StopNtripServer(true);
                mMSGHandler.sendMessage(mMSGHandler.obtainMessage(NtripServer_ConnectFailed, mNtripServerErr));
            }
            // Also runs after the give-up branch above, so a Reconnect event with count 3 follows
            // the ConnectFailed message.
            if (mReConTimes > 0 && mReConTimes < RECONNECTTIMES) {
                mMSGHandler.sendMessage(mMSGHandler.obtainMessage(NtripServer_Reconnect, mReConTimes, 0));
            }
        }
    }

    /**
     * Resolves a hostname with InetAddress; on UnknownHostException it returns the empty initial
     * value, which the NtripServer_ParseDomain case treats as a failed start.
     */
    private String ParseDomain(String hostname) {
        String ipstr = "";
        try {
            ipstr = InetAddress.getByName(hostname).getHostAddress();
            Log.d("TAG", ipstr);

        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.d("TAG", "Invalid Domain!");
        }
        return ipstr;
    }

    /**
     * Writes the whole array to the device stream, and does nothing when SetDataStream has not
     * supplied one.
     */
    private void SendCMDToDevice(byte[] cmd) {
        if (mDataStream != null)
            mDataStream.WriteData(cmd, cmd.length);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * messages from the timer and worker threads are handled there, one at a time.
     */
    private Handler mMSGHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NtripServer_StartConnect:
                    EventBus.getDefault().post(new EventNtripServer(NtripServer_StartConnect, Integer.valueOf(0), 0));
                    break;

                case NtripServer_ConnectOK:
                    EventBus.getDefault().post(new EventNtripServer(NtripServer_ConnectOK, 1));
                    break;
                case NtripServer_ConnectFailed:
                    // The error code is read from mNtripServerErr, not from the message, so it is
                    // the field's value when the message is handled.
                    EventBus.getDefault().post(new EventNtripServer(NtripServer_ConnectFailed, mNtripServerErr));
                    break;
                case NtripServer_Run_Normally:
                    EventBus.getDefault().post(new EventNtripServer(NtripServer_Run_Normally));
                    break;
                case NtripServer_Reconnect:
                    // arg1 holds the attempt count put there by the timer tick.
                    EventBus.getDefault().post(new EventNtripServer(NtripServer_Reconnect, msg.arg1));
                    break;
                case NtripServer_Conect_NoData:
                    EventBus.getDefault().post(new EventNtripServer(NtripServer_Conect_NoData));
                    break;
                case NtripServer_Err:
                    switch (msg.arg1) {
                        case CASTER_BAD_PASS_ERR:
                        case CASTER_BAD_REQUEST_ERR:
                        case CASTER_MAX_TIMES:
                        case CASTER_MUST_WAIT: {
                            // Passing true cancels the timer, so these errors end all retries
                            // until StartNtripServer is called again.
                            StopNtripServer(true);
                            EventBus.getDefault().post(new EventNtripServer(NtripServer_Err, msg.arg1));
                            break;
                        }
                        case CASTER_NO_ICYOK_ERR:
                            // Passing false leaves the timer running, so a missing acknowledgement
                            // is retried on the next tick.
                            StopNtripServer(false);
                            EventBus.getDefault().post(new EventNtripServer(NtripServer_Err, msg.arg1));

                            break;
                    }
                    break;
                case NtripServer_ParseDomain:
                    // An empty host means resolution failed in DomainParseThread; that case posts
                    // NtripServer_Err with code 1 and no timer is started.
                    if (!mNtripServerValue.getHost().isEmpty()) {
                        mReConTimes = 0;
                        mNtriServerStatus = NtripServer_StartConnect;
                        mbNtripServerWorked = false;
                        mbFirstStart = true;
                        mMSGHandler.sendEmptyMessage(NtripServer_StartConnect);
                        // Cancelling any earlier timer keeps repeated starts from stacking several
                        // timers that would each launch workers.
                        if (mMainTimer != null)
                            mMainTimer.cancel();
                        mMainTimer = new Timer();
                        // Delay 0 makes the first attempt run at once, and later ticks follow
                        // every 15000 ms.
                        mMainTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                NtripServerTimer_MainThread();
                            }
                        }, 0, 15000);
                    } else {
                        EventBus.getDefault().post(new EventNtripServer(NtripServer_Err, 1));
                    }
                    break;
            }
        }
    };


    /**
     * Sends the NTRIP source request on the open socket and reads up to five times, returning true
     * as soon as the caster's reply contains an OK marker; otherwise it sets mNtripServerErr from
     * the reply text and returns false.
     */
    private boolean SendRequestToServer() {
        // Request is the SOURCE line with password and mount point, an agent header, and a blank
        // line ending the header block.
        String myrequest = "SOURCE " + mNtripServerValue.getPassword() + " /" + mNtripServerValue.getMountpoint() + "\r\n";
        myrequest += "Source-Agent: NTRIP GNSSServer/1.0.0\r\n\r\n";

        if (mSocket == null || mSocket.isConnected() == false)
            return false;
        try {
            mSocketOS.write(myrequest.getBytes(), 0, myrequest.length());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        int i = 0;
        StringBuffer sb = new StringBuffer();
        byte[] readBytes = new byte[1024];
        // i is incremented only when the socket is still connected, so it reaches 6 only when all
        // five reads ran without a decisive reply; a break or a dropped socket leaves it at 5 or
        // less.
        while (mSocket != null && mSocket.isConnected() && (i++) < 5) {
            Arrays.fill(readBytes, (byte) 0);
            try {
                int size = mSocketIS.read(readBytes);
                if (size > 0) {
                    sb.append(new String(readBytes, 0, size));
                    if (sb.length() > 2) {
                        // The OK test runs before the error tests, so any reply containing "OK"
                        // counts as accepted even if other text follows.
                        if (sb.indexOf("ICY 200 OK") > -1 || sb.indexOf("OK") > -1) {
                            mNtripServerErr = CASTER_OK;
                            mMSGHandler.sendEmptyMessage(CASTER_OK);
                            return true;
                        } else if (sb.indexOf("Bad Password") > -1 || sb.indexOf("Bad User or Password") > -1) {
                            mNtripServerErr = CASTER_BAD_PASS_ERR;
                            break;
                        } else if (sb.indexOf("Bad Request") > -1 || sb.indexOf("BAD REQUEST") > -1) {
                            mNtripServerErr = CASTER_BAD_REQUEST_ERR;
                            break;
                        } else if (sb.indexOf("EXIST MOUNTPOINT") >= 0) {
                            mNtripServerErr = CASTER_MUST_WAIT;
                            break;
                        }
                    }
                } else {
                    // A read of 0 or -1 bytes sleeps 300 ms and still uses up one of the five
                    // attempts.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            } catch (IOException e) {
                // A read that exceeds the 20 s socket timeout set in run also lands here; the
                // socket is closed and mNtripServerErr keeps its previous value.
                Log.e("NtripServer", "SendRequestToServer: read Err:   ");
                e.printStackTrace();
                try {
                    mSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            }
        }
        // Only the exhausted-attempts case is marked CASTER_NO_ICYOK_ERR, which the handler treats
        // as retryable.
        if (i > 5) {
            mNtripServerErr = CASTER_NO_ICYOK_ERR;
            Log.d("NtripServer", "Don't Find ICY OK!");
        }
        return false;
    }

    /**
     * Runs DNS lookup off the handler's thread, then hands control back to the handler to schedule
     * the timer.
     */
    private class DomainParseThread extends Thread {
        @Override
        public void run() {
            String domain = mNtripServerValue.getHost();
            if (!IsValidIP(domain)) {
                domain = ParseDomain(domain);
                // Storing the resolved address means later calls see an address that IsValidIP
                // accepts and skip the lookup.
                mNtripServerValue.setHost(domain);
                Log.d("NtripServer", "Get Domain host: " + domain);
            }
            if (mMSGHandler != null)
                mMSGHandler.sendEmptyMessage(NtripServer_ParseDomain);
        }
    }

    /**
     * One connection attempt: connect, handshake, then forward data until stopped or the socket
     * fails; its finally block always resets shared state so the next tick can retry.
     */
    private class NtripServerThread extends Thread {
        int iPort;

        public NtripServerThread() {
            // The port is read when the tick builds the thread, so configuration changes apply to
            // the next attempt.
            iPort = Integer.valueOf(mNtripServerValue.getPort());
        }

        /**
         * Copies bytes outside NMEA sentences into output and drops sentences that start with
         * "$GN" or "$GP" and end at a line feed. Example: the 12 bytes "xy$GPRMC,1\n" followed by
         * "z" give output "xyz" and return 3. Bytes inside a sentence collect in tempBuf; if it
         * fills past 128 before a line feed arrives, its contents are flushed to output and the
         * sentence state is cleared.
         */
        private int NMEAFilter(byte[] input, int length, byte[] output) {
            Arrays.fill(output, (byte) 0);
            byte[] tempBuf = new byte[256];
            int iTempBufPos = 0;
            int iOutBufPos = 0;
            int flag = 0;
            int iStartPos = -1;
            for (int i = 0; i < length; i++) {
                if (flag == 0 && input[i] == '$' && ((i + 2) < length) &&
                        (input[i + 1] == 'G' && (input[i + 2] == 'N' || input[i + 2] == 'P'))) {
                    // header
                    flag = 1;
                    Arrays.fill(tempBuf, (byte) 0);
                    iTempBufPos = 0;
                    iStartPos = i;
                } else if (flag != 0 && input[i] == 0x0a) {
                    // tail
                    int len = i - iStartPos;
                    // A sentence is logged as valid only when it is shorter than 100 bytes from
                    // the '$' to the line feed.
                    if (i > iStartPos && len < 100)      // Valid
                        Log.d("NtripServer", "Filer NMEA: " + new String(input, iStartPos, len));
                    else
                        Log.e("NtripServer", "Invalid terminator ");
                    flag = 0;
                    iStartPos = -1;
                } else if (flag == 0 && iOutBufPos < constReadBufLen) {  // Other Data
                    output[iOutBufPos++] = input[i];
                } else if (iTempBufPos < 128) {                       // External Data
                    tempBuf[iTempBufPos++] = input[i];
                } else {                                             // Temp buffer full: flush it to the output
                    for (int j = 0; j < iTempBufPos; j++) {
                        output[iOutBufPos++] = tempBuf[j];
                    }
                    Arrays.fill(tempBuf, (byte) 0);
                    iTempBufPos = 0;
                    flag = 0;
                    Log.e("NtripServer", "Add the external data to the main buffer");
                }
            }
            return iOutBufPos;
        }

        @Override
        public void run() {
            try {
                Log.d("NtripServer", "NtripServer Thread begin to connect!");
                InetSocketAddress iad = new InetSocketAddress(mNtripServerValue.getHost(), iPort);
                mSocket = new Socket();
                // Connect waits up to 10 s; a timeout raises SocketTimeoutException, caught below.
                mSocket.connect(iad, 10000);
                if (mSocket != null && mSocket.isConnected()) {
                    // Reads in the handshake wait up to 20 s before timing out.
                    mSocket.setSoTimeout(10000 * 2);
                    mSocketIS = mSocket.getInputStream();
                    mSocketOS = mSocket.getOutputStream();
                    if (SendRequestToServer()) {
                        // After the first success, later failures are no longer capped at three
                        // ticks but retried up to RECONNECTTIMES.
                        mbFirstStart = false;
                        Log.d("NtripServer", "Connect Caster Successfully!");
                        mNtriServerStatus = NtripServer_ConnectOK;
                        mMSGHandler.sendEmptyMessage(NtripServer_ConnectOK);
                        mReConTimes = 0;
                        // If SetDataStream was never called, the loop is skipped, the finally
                        // block closes the connection, and the next tick reconnects.
                        while (mNtripServerThreadExitFlag == false && mSocketOS != null && mDataStream != null) {
                            if (mNtripServerThread.isInterrupted())
                                break;
                            synchronized (mDataSync) {
                                try {
                                    // Woken by onMSGEvent after it fills mDataBuff, or by
                                    // StopNtripServer after it sets the exit flag.
                                    mDataSync.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Conditions are checked again after waking because a stop request
                                // wakes the thread without new data.
                                if (mNtripServerThreadExitFlag == false && miDataPos > 0 && mSocketOS != null) {
                                    int size = miDataPos;
                                    // An IOException from this write leaves the loop and is
                                    // handled by the outer catch as a connection failure.
                                    mSocketOS.write(mDataBuff, 0, size);
                                    mSendBytesLen += size;
                                    mMSGHandler.sendEmptyMessage(NtripServer_Run_Normally);
                                    Arrays.fill(mDataBuff, (byte) 0);
                                    miDataPos = 0;
                                }
                            }
                        }
                    } else {
                        try {
                            mSocket.close();
                            mSocketIS.close();
                            mSocketOS.close();
                        } catch (Exception e) {

                        }
                        mSocket = null;
                        mSocketIS = null;
                        mSocketOS = null;
                        // Only these codes produce an NtripServer_Err message; any other value is
                        // only logged.
                        if (mNtripServerErr == CASTER_BAD_PASS_ERR || mNtripServerErr == CASTER_NO_ICYOK_ERR || mNtripServerErr == CASTER_BAD_REQUEST_ERR || mNtripServerErr == CASTER_CONNECT_ERR || mNtripServerErr == CASTER_MUST_WAIT) {
                            mMSGHandler.sendMessage(mMSGHandler.obtainMessage(NtripServer_Err, mNtripServerErr, 0));
                        }
                        Log.e("NtripServer", "Request Server Failed! Err Code: " + Integer.toString(mNtripServerErr));
                        // Returning here still runs the finally block, which clears
                        // mbNtripServerWorked so a later tick can retry.
                        return;
                    }
                }
            } catch (SocketTimeoutException e) {
                Log.e("NtripServer", "NtripServer Thread connect timeout!");
                mNtripServerErr = CASTER_CONNECT_ERR;
                // StopNtripServer(false) keeps the timer alive, so a connect timeout is retried on
                // the next tick.
                StopNtripServer(false);
                mMSGHandler.sendMessage(mMSGHandler.obtainMessage(NtripServer_ConnectFailed, mNtripServerErr));
            } catch (IOException ex) {
                Log.e("NtripServer", "NtripServer Connect error: " + ex.getMessage().toString());
                mNtripServerErr = CASTER_CONNECT_ERR;
                ex.printStackTrace();
                mMSGHandler.sendMessage(mMSGHandler.obtainMessage(NtripServer_ConnectFailed, mNtripServerErr));
                StopNtripServer(false);
            } finally {
                try {
                    if (mSocketIS != null)
                        mSocketIS.close();
                    if (mSocketOS != null)
                        mSocketOS.close();
                    if (mSocket != null)
                        mSocket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                mSocket = null;
                mSocketIS = null;
                mSocketOS = null;
                // Clearing these flags is what lets the next timer tick launch a fresh worker.
                mbNtripServerWorked = false;
                mSendBytesLen = 0;
                mNtripServerThread = null;
                mNtripServerThreadExitFlag = true;
            }
            Log.e("NtripServer", "NtripServer thread Exit");
        }
    }

    /**
     * Accepts only a whole string of four dot-separated numbers from 0 to 255; any hostname fails
     * and goes to DNS resolution.
     */
    boolean IsValidIP(String ip) {
        // Each part matches a one- or two-digit number, 100-199, 200-249 or 250-255, so a part
        // such as 256 fails.
        String range = "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])";

        Pattern patt = Pattern.compile("\\b" + range + "\\." + range + "\\." + range + "\\." + range + "\\b");

        java.util.regex.Matcher matcher = patt.matcher(ip);

        return (matcher.matches());
    }

    /**
     * Size of mDataBuff and the largest batch accepted from one event.
     */
    private final int constReadBufLen = 1024 * 8;
    private byte[] mDataBuff = null;
    /**
     * Number of pending bytes in mDataBuff; the writer resets it to 0 after sending.
     */
    private int miDataPos = 0;

    /**
     * Overwrites the byte counter reported by GetSendDataLen.
     */
    public void setDataLen(int mlen) {
        mSendBytesLen = mlen;
    }

    public void InitBoard(int mBoardID) {
    }

    /**
     * Delivered by EventBus on a background thread; batches arriving while no socket is connected
     * are dropped.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onMSGEvent(EventNtripServerData dataEvent) {
        Log.d("NtripServer", "NtripServer Data Get Len: " + dataEvent.GetDataLen());
        synchronized (mDataSync) {
            if (mNtripServerThreadExitFlag == false && mSocket != null && mSocket.isConnected()) {
                int len = dataEvent.GetDataLen();
                // Batches longer than 8192 bytes are cut to the buffer size.
                if (len > constReadBufLen) len = constReadBufLen;
                System.arraycopy(dataEvent.GetArgByte(), 0, mDataBuff, 0, len);
                // Each event replaces the pending bytes rather than appending, so a batch not yet
                // sent is overwritten by the next one.
                miDataPos = len;
                mDataSync.notify();
            }
        }
    }

    /**
     * Lock guarding mDataBuff and miDataPos, and the monitor the writer thread waits on.
     */
    private final Object mDataSync = new Object();


    public long GetSendDataLen() {
        return mSendBytesLen;
    }

    public int GetNtripServerStatus() {
        return mNtriServerStatus;
    }

    public boolean IsNtripServerWorked() {
        return mbNtripServerWorked;
    }

    public NtripClientValue GetNtripServerValue() {
        return mNtripServerValue;
    }

    /**
     * Copies each field into the existing configuration object instead of keeping the caller's
     * object.
     */
    public void SetNtripServerValue(NtripClientValue value) {
        mNtripServerValue.setHost(value.getHost());
        mNtripServerValue.setPort(value.getPort());
        mNtripServerValue.setMountpoint(value.getMountpoint());
        mNtripServerValue.setPassword(value.getPassword());

    }

    public void SetNtripValue(String host, int port, String mount, String pass) {

        mNtripServerValue.setHost(host);
        mNtripServerValue.setPort(port);
        mNtripServerValue.setMountpoint(mount);
        mNtripServerValue.setPassword(pass);

    }

    /**
     * true cancels the timer and ends retries; false only tears down the current connection, so
     * the still-running timer reconnects on its next tick.
     */
    public void StopNtripServer(boolean isUsedAutoReconnect) {
        mbNtripServerWorked = false;
        if (mMainTimer != null && isUsedAutoReconnect) {
            mMainTimer.cancel();
            mMainTimer = null;
            mNtriServerStatus = NtripServer_No_Work;
        }
        // Setting the flag and notifying lets a worker blocked in wait() leave its write loop.
        if (mNtripServerThreadExitFlag == false) {
            mNtripServerThreadExitFlag = true;
            synchronized (mDataSync) {
                mDataSync.notify();
            }
        }
        try {
            // The 300 ms pause gives the worker a chance to exit on its own before it is
            // interrupted and its socket closed here.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mNtripServerThread != null) {
            mNtripServerThread.interrupt();
            try {
                if (mSocket != null)
                    mSocket.close();
                if (mSocketIS != null)
                    mSocketIS.close();
                if (mSocketOS != null)
                    mSocketOS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mNtripServerThread = null;
            mSocket = null;
            mSocketIS = null;
            mSocketOS = null;
        }
    }

    public void SetDataStream(IGpsStream mStream) {
        mDataStream = mStream;
    }

    /**
     * Initializes state, allocates the 8192-byte data buffer and registers for EventBus so
     * onMSGEvent receives data.
     */
    public NtripServer() {
        mbNtripServerWorked = false;
        mbFirstStart = false;
        mNtriServerStatus = NtripServer_No_Work;
        mNtripServerValue = new NtripClientValue();
        mDataBuff = new byte[constReadBufLen];
        // The registration check keeps a second registration of the same object from being
        // attempted.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
}
