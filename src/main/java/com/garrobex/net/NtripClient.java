/*
 * Connects to an NTRIP caster, or to a plain TCP server, over a socket and forwards the correction
 * bytes it receives to an IGpsStream output, or collects a caster source table. StartNtrip stores
 * the settings and starts DomainParseThread, which resolves the host into mstrServer and posts
 * MSG_NETWORK_ParseDomain. The handler then starts a Timer whose ticks (NtripTimer_MainThread
 * every 1 s, or TCPTimer_MainThread every 8 s) start a reader thread whenever bNtripWorked is
 * false, up to CurCONTIMES attempts. Reader threads post each received chunk as
 * MSG_NETWORK_GOT_DATA, so ParseNetWorkData runs on the handler's thread and moves NetworkDataMode
 * from 0 (reply header) to 1 (source table) or 99 (raw stream). Status and failures reach the rest
 * of the app as EventNtripClient posts on the EventBus. The socket, streams, flags and counters
 * are plain fields written from the reader, timer and handler threads.
 */
package com.garrobex.net;

import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;

import com.garrobex.constants.BoardType;
import com.garrobex.eventbus.EventNtripClient;
import com.garrobex.io.IGpsStream;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class NtripClient {

    /**
     * Shared instance created by GetNtripInstacne; the constructor is public, so separate
     * instances with their own handler can also exist.
     */
    private static NtripClient mNtripClient;
    public static final String NTRIP_TAG = "NtripClient";
    /**
     * Error codes kept in NtripErr and sent along with MSG_Ntrip_Failed events; ParseNetWorkData
     * sets the bad-password, unauthorized and no-ICY-OK codes.
     */
    public static final int CASTER_GETHOSTBYNAME_ERR = 1;
    public static final int CASTER_CONNENT_ERR = 2;
    public static final int CASTER_BAD_PASS_ERR = 3;
    public static final int CASTER_UNAUTHORIZED_ERR = 4;
    public static final int CASTER_NO_ICYOK_ERR = 5;

    /**
     * Internal message codes for mNtripHandler; they share its switch with the public 10–18 codes,
     * so the two ranges must not overlap.
     */
    private final int MSG_NETWORK_GOT_DATA = 100;
    private final int MSG_NETWORK_TIMEOUT = 101;
    private final int MSG_NETWORK_FINISHED = 102;
    private final int MSG_NETWORK_CON_ERR = 103;
    private final int MSG_NETWORK_ParseDomain = 104;

    /**
     * Caps on connection attempts per start: the ParseDomain case uses RECONNECTTIMES_1 for
     * source-table requests and RECONNECTTIMES_5 otherwise.
     */
    private static final int RECONNECTTIMES_1 = 1;
    private static final int RECONNECTTIMES_3 = 3;
    private static final int RECONNECTTIMES_5 = 5;
    private static final int RECONNECTTIMES_100 = 100;
    /**
     * Public codes passed as the what value of EventNtripClient events, posted from mNtripHandler.
     */
    public static final int MSG_UpdateST_OK = 10;
    public static final int MSG_UpdateST_Failed = 11;
    public static final int MSG_Ntrip_Run = 12;
    public static final int MSG_Ntrip_Failed = 13;
    public static final int MSG_Ntrip_ReCon = 14;
    public static final int MSG_Ntrip_Connect_OK = 15;
    public static final int MSG_Ntrip_NOMOUNT = 16;
    public static final int MSG_Ntrip_gethostmount = 17;
    public static final int MSG_Ntrip_gethostmount_content = 18;

    /**
     * ReConTimes grows by one on each timer tick that finds no reader running and is reset to 0 on
     * a new start and on every MSG_Ntrip_Run, so the cap counts attempts since the last received
     * stream data.
     */
    private int CurCONTIMES = RECONNECTTIMES_5;
    private int ReConTimes = 0;
    private int NtripErr = 0;


    /**
     * When UseManualLocation is true, the GGA sent to the caster is built from ManualLat and
     * ManualLon, in signed decimal degrees with negative meaning south or west; otherwise
     * MostRecentGGA is sent.
     */
    private boolean UseManualLocation = false;
    private double ManualLat = 10.350738;
    private double ManualLon = 105.461829;

    /**
     * Controls both the GGA sent right after ICY 200 OK and the periodic resends in
     * NtripTimer_MainThread.
     */
    private boolean NTRIPStreamRequiresGGA = true;
    private String MostRecentGGA = "";

    /**
     * ParseNetWorkData reads 0 as waiting for the reply header, 1 as collecting the source table,
     * and any other value (99 here) as raw stream data; the Ntrip_* constants below are values of
     * mNtripStatus, not of this field.
     */
    private int NetworkDataMode = 0;
    public final static int Ntrip_No_Work = 0;
    public final static int Ntrip_Reconnect = 1;
    public final static int Ntrip_Conect_NOData = 2;
    public final static int Ntrip_Run_Normally = 3;

    /**
     * Counts 1-second timer ticks since the current reader was started; compared with
     * miSendGGAInterval to time GGA resends.
     */
    private int NTRIPTicksSinceGGASent = 0;
    private String NTRIPResponse = "";
    private int miSendGGAInterval = 5;
    /**
     * 0 and 2 select the NTRIP request path with NtripThread; any other value selects TCPIPThread
     * with no request.
     */
    private int miProtocolType = 0;

    /**
     * Created in the constructor with the no-argument Handler, so it is bound to the Looper of the
     * constructing thread, and all message handling runs there.
     */
    private Handler mNtripHandler = null;
    private Handler mTargetHandler = null;

    /**
     * Socket and streams of the running reader thread; both the reader's finally block and
     * StopNtrip close and null them.
     */
    private Socket nsocket = null;
    private InputStream nis = null;
    private OutputStream nos = null;
    private Thread mNtripTCPThread = null;
    private IGpsStream mOutStream = null;
    private Timer mMainTimer = null;
    private String mstrServer = null;
    private String mstrMountPoint = null;
    private String mstrUser = null;
    private String mstrPWD = null;
    private int mPort = 2102;
    /**
     * True from the tick that starts a reader until StopNtrip or MSG_NETWORK_FINISHED clears it;
     * while false, the next timer tick starts a new attempt.
     */
    private boolean bNtripWorked = false;
    /**
     * Marks a source-table request: it limits attempts to one, and only when it is set does a
     * complete table get delivered.
     */
    private boolean bGetMPWorked = false;
    private int iRevBytes = 0;
    private int mNtripStatus = 0;


    public static String Ntrip_Key_Host = "stream_ntrip_client_host";
    public static String Ntrip_Key_LocationLat = "ntrip_LocationLat";
    public static String Ntrip_Key_LocationLon = "ntrip_LocationLon";
    public static String Ntrip_Key_MP = "mplist_preference";
    public static String Ntrip_Key_NtripLocation = "ntriplocation";
    public static String Ntrip_Key_PSW = "stream_ntrip_client_password";
    public static String Ntrip_Key_Port = "stream_ntrip_client_port";
    public static String Ntrip_Key_User = "stream_ntrip_client_user";

    /**
     * Creating the instance builds mNtripHandler, so the first call needs a thread with a Looper.
     */
    public static NtripClient GetNtripInstacne() {

        if (mNtripClient == null) {
            mNtripClient = new NtripClient();
        }
        return mNtripClient;
    }

    /// <summary>
    /// NMEA checksum: XOR of all characters, as two uppercase hex digits
    /// </summary>
    private String CalculateChecksum(String line) {
        // The caller passes the sentence without the leading $ and trailing *; e.g. "AB" gives
        // 0x41^0x42 = 0x03, which becomes "3" and is padded to "03".
        int runningXorValue = 0;

        for (int i = 0; i < line.length(); i++) {
            runningXorValue ^= line.charAt(i);
        }

        String checkSumString = Integer.toHexString(runningXorValue).toUpperCase(Locale.ENGLISH);

        if (checkSumString.length() < 2) {
            checkSumString = "0" + checkSumString;
        }

        return checkSumString;
    }

    private boolean CheckIsSourceTableComplete() {
        // ParseNetWorkData calls this after the first 20 characters have been cut, so the marker
        // counts only when preceded by at least one character; index 0 is treated as not found.
        int xLastIndex = NTRIPResponse.indexOf("\r\nENDSOURCETABLE");
        return (xLastIndex > 0);

    }

    /// <summary>
    /// Format: $GPGGA,hhmmss.00,ddmm.mmmm,n,dddmm.mmmm,e,q,ss,y.y,a.a,z,g.g,z,t.t,iii*CC
    /// q = Fix quality: 0 = invalid, 1 = GPS fix (SPS), 2 = DGPS fix, 3 = PPS fix, 4 = Real Time Kinematic, 5 = Float RTK, 6 = estimated (dead reckoning), 7 = Manual input mode, 8 = Simulation mode
    /// ss = Number of satellites being tracked
    /// y.y = Horizontal dilution of position
    /// a.a = Altitude, above specified mean sea level
    /// z = Altitude units, normally M for meters
    /// g.g = Height of geoid above specified mean sea level (WGS-84)
    /// z = Altitude units, normally M for meters
    /// t.t = Seconds since last update from Differential Reference Station
    /// iii = Differential Reference Station ID (0000-1023)
    /// </summary>
    private String GenerateGGAFromLatLon() {
        // Only hour, minute and second of this Time object are read for the time field.
        Time localTime = new Time();

        String ggaMessage = "GPGGA," + String.format(Locale.ENGLISH, "%02d%02d%02d.00", localTime.hour, localTime.minute, localTime.second) + ",";

        // Converts decimal degrees to ddmm.mmmm: e.g. 45.5 gives fraction 0.5, which is 30.0
        // minutes, so latHours = 45*100+30 = 4530 and latZeros = 0, printed as "4530.0000".
        double modLat = Math.abs(ManualLat);
        double modLatB = modLat % 1;
        double todoLat = modLatB * 60;

        double tempLatZeros = todoLat % 1;
        int latZeros = (int) (tempLatZeros * 10000);

        int latHours = ((int) (modLat - modLatB)) * 100 + (int) (todoLat - tempLatZeros);

        // Pads the degree-minute part to four digits, e.g. 530 (5°30') becomes "0530" and 30
        // becomes "0030".
        if (latHours < 1000) {
            ggaMessage += "0";

            if (latHours < 100) {
                ggaMessage += "0";
            }
        }

        ggaMessage += latHours;
        ggaMessage += ".";

        // Pads the four decimal-minute digits, e.g. latZeros 7 becomes "0007"; digits beyond four
        // are cut by the int cast above.
        if (latZeros < 1000) {
            ggaMessage += "0";

            if (latZeros < 100) {
                ggaMessage += "0";

                if (latZeros < 10) {
                    ggaMessage += "0";
                }
            }
        }
        ggaMessage += latZeros;

        // A latitude of exactly 0 falls to the else branch and is marked S.
        if (ManualLat > 0) {
            ggaMessage += ",N,";
        } else {
            ggaMessage += ",S,";
        }

        double modLon = Math.abs(ManualLon);
        double modLonB = modLon % 1;
        double todoLon = modLonB * 60;

        double tempLonZeros = todoLon % 1;
        int lonZeros = (int) (tempLonZeros * 10000);
        int lonHours = ((int) (modLon - modLonB)) * 100 + (int) (todoLon - tempLonZeros);

        // Longitude degrees take three digits, so the field is padded to five, e.g. 5°30' gives
        // lonHours 530 and "00530".
        if (lonHours < 10000) {
            ggaMessage += "0";

            if (lonHours < 1000) {
                ggaMessage += "0";

                if (lonHours < 100) {
                    ggaMessage += "0";
                }
            }
        }

        ggaMessage += lonHours;
        ggaMessage += ".";

        if (lonZeros < 1000) {
            ggaMessage += "0";
            if (lonZeros < 100) {
                ggaMessage += "0";

                if (lonZeros < 10) {
                    ggaMessage += "0";
                }
            }
        }
        ggaMessage += lonZeros;

        // A longitude of exactly 0 falls to the else branch and is marked W.
        if (ManualLon > 0) {
            ggaMessage += ",E,";
        } else {
            ggaMessage += ",W,";
        }

        // Constant fields in the order of the format above (quality, satellites, HDOP, altitude,
        // units, geoid, units, age, station), so only the time and position vary.
        ggaMessage += "1,8,1,0,M,-32,M,3,0";

        // The checksum covers exactly the text between $ and *, which is why ggaMessage is built
        // without the $.
        return "$" + ggaMessage + "*" + CalculateChecksum(ggaMessage);
    }

    /**
     * One NTRIP connection attempt: it sends the request, pumps received chunks to mNtripHandler,
     * and its finally block closes the socket and posts MSG_NETWORK_FINISHED on every exit path.
     */
    private class NtripThread implements Runnable {
        private String nServer = "";
        private int nPort = 10000;
        private String nMountpoint = "";
        private String nUsername = "";
        private String nPassword = "";
        private final int BufLen = 4096;
        private byte[] buffer = new byte[BufLen];

        NtripThread(String mstrServer, int mPort,
                    String nMountpoint, String nUsername, String nPassword) {
            this.nServer = mstrServer;
            this.nPort = mPort;
            this.nMountpoint = nMountpoint;
            this.nUsername = nUsername;
            this.nPassword = nPassword;
        }

        // CRLF mode ends the encoded value with "\r\n", which terminates the Authorization line
        private String ToBase64(String value) {
            return Base64.encodeToString(value.getBytes(), Base64.CRLF);
        }

        @Override
        public void run() {
            String Sendstr = "";
            int Readlen = 0;
            int Idle = 0;
            try {
                Log.d(NTRIP_TAG, "NtripThread begin to connect!");
                InetSocketAddress isa = new InetSocketAddress(nServer, nPort);
                nsocket = new Socket();
                // Waits up to 5000 ms; a failed or timed-out connect throws and lands in the catch
                // blocks below.
                nsocket.connect(isa, 5000);
                if (nsocket.isConnected()) {
                    // Resets the parser so the first bytes of this connection are read as the
                    // caster's reply header.
                    NetworkDataMode = 0;
                    mNtripHandler.sendEmptyMessage(MSG_Ntrip_Connect_OK);
                    // A read that gets nothing for 20 s throws SocketTimeoutException, which
                    // becomes MSG_NETWORK_TIMEOUT; that stops this reader but keeps the timer, so
                    // a later tick reconnects.
                    nsocket.setSoTimeout(20000);
                    nis = nsocket.getInputStream();
                    nos = nsocket.getOutputStream();

                    // An empty mountpoint gives "GET /", the request StartSourceTable uses for the
                    // source table.
                    Sendstr = "GET /" + nMountpoint + " HTTP/1.0\r\n";
                    Sendstr += "User-Agent: NTRIP GNSSViewer/1.0.0\r\n";
                    Sendstr += "Accept: */*\r\n";
                    Sendstr += "Connection: close\r\n";
                    // The Base64 value ends in CRLF, so the extra CRLF below forms the blank line
                    // that ends the headers, just as it does after the Connection line when there
                    // is no user name.
                    Sendstr += (nUsername.length() > 0) ?
                            ("Authorization: Basic " + ToBase64(nUsername + ":" + nPassword)) : "";
                    Sendstr += "\r\n";

                    nos.write(Sendstr.getBytes());

                    // The first read blocks until the caster replies or the 20 s socket timeout
                    // fires.
                    Readlen = nis.read(buffer, 0, BufLen);
                    while (!nsocket.isClosed() && Readlen != -1) {

                        // Idle counts consecutive 200 ms sleeps with nothing available; after 100
                        // of them (about 20 s of silence) the loop ends and the finally block
                        // reports FINISHED.
                        if (Idle < 100) {
                            if (Readlen > 0) {
                                byte[] ReadBytes = new byte[Readlen];
                                System.arraycopy(buffer, 0, ReadBytes, 0, Readlen);
                                // Each chunk is copied into its own array because buffer is reused
                                // for the next read while the handler may still hold the message.
                                mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_NETWORK_GOT_DATA, ReadBytes));

                                Readlen = 0;

                            }
                            int iAvailable = nis.available();
                            if (iAvailable != 0) {
                                Idle = 0;
                                Log.d("NtripClient", "Avaiable Read bytes: " + iAvailable);
                                Arrays.fill(buffer, (byte) 0);
                                // Caps the read at BufLen - 1 bytes; any remainder is picked up on
                                // the next pass via available().
                                if (iAvailable >= BufLen) {
                                    iAvailable = BufLen - 1;
                                }
                                Readlen = nis.read(buffer, 0, iAvailable);
                            } else {
                                Idle++;
                                Thread.sleep(200);
                            }
                        } else {
                            break;
                        }

                    }
                }
            } catch (SocketTimeoutException ex) {
                Log.v(NTRIP_TAG, "NtripThread connect timeout!");
                mNtripHandler.sendEmptyMessage(MSG_NETWORK_TIMEOUT);
            } catch (Exception ex) {
                ex.printStackTrace();
                mNtripHandler.sendEmptyMessage(MSG_NETWORK_CON_ERR);
            } finally {
                // StopNtrip may have closed and nulled these fields already, hence the null checks
                // before each close.
                try {
                    if (nis != null)
                        nis.close();
                    if (nos != null)
                        nos.close();
                    if (nsocket != null)
                        nsocket.close();
                    nis = null;
                    nos = null;
                    nsocket = null;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Lets the handler clear bNtripWorked, so if the timer is still running its next
                // tick starts a new attempt.
                mNtripHandler.sendEmptyMessage(MSG_NETWORK_FINISHED);
                Log.d("NtripClient", "Ntrip ReadThread stopped +++++++");
            }
        }
    }


    /**
     * Plain TCP attempt with no request or header: every chunk goes straight to the handler, and
     * NetworkDataMode stays at the 99 set by the ParseDomain case, so the bytes are forwarded
     * unparsed.
     */
    private class TCPIPThread implements Runnable {
        private String nServer = "";
        private int nPort = 10000;
        private final int BufLen = 4096;
        private byte[] buffer = new byte[BufLen];

        TCPIPThread(String mstrServer, int mPort) {
            this.nServer = mstrServer;
            this.nPort = mPort;
        }

        @Override
        public void run() {
            int Readlen = 0;
            try {
                Log.d(NTRIP_TAG, "TCPThread begin to connect!");
                InetSocketAddress isa = new InetSocketAddress(nServer, nPort);
                nsocket = new Socket();
                nsocket.connect(isa, 5000);
                if (nsocket.isConnected()) {
                    nsocket.setSoTimeout(20000);
                    nis = nsocket.getInputStream();
                    nos = nsocket.getOutputStream();

                    mNtripHandler.sendEmptyMessage(MSG_Ntrip_Connect_OK);
                    Readlen = nis.read(buffer, 0, BufLen);

                    // Reads until the peer closes (-1); 20 s of silence throws
                    // SocketTimeoutException instead.
                    while (Readlen != -1) {
                        Log.d(NTRIP_TAG, "TCPThread read Len " + Readlen);
                        byte[] ReadBytes = new byte[Readlen];
                        System.arraycopy(buffer, 0, ReadBytes, 0, Readlen);
                        mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_NETWORK_GOT_DATA, ReadBytes));
                        Readlen = nis.read(buffer, 0, BufLen);
                    }
                }
            } catch (SocketTimeoutException ex) {
                Log.v(NTRIP_TAG, "TCPThread connect timeout!");
                mNtripHandler.sendEmptyMessage(MSG_NETWORK_TIMEOUT);
            } catch (Exception ex) {
                // Other errors are only logged here, with no MSG_NETWORK_CON_ERR; the FINISHED
                // message and the 8 s timer drive the retry.
                ex.printStackTrace();
            } finally {
                try {
                    if (nis != null)
                        nis.close();
                    if (nos != null)
                        nos.close();
                    if (nsocket != null)
                        nsocket.close();
                    nis = null;
                    nos = null;
                    nsocket = null;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mNtripHandler.sendEmptyMessage(MSG_NETWORK_FINISHED);
            }
        }
    }

    public NtripClient() {
        miProtocolType = 0;
        NtripMSGHandle();
    }

    private void NtripMSGHandle() {
        // All thread-to-app traffic passes through here, so state changes made by messages and
        // EventBus posts happen on the handler's thread.
        mNtripHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_NETWORK_ParseDomain:
                        // An empty server means ParseDomain could not resolve the host.
                        if (mstrServer.isEmpty()) {
                            mNtripHandler.sendEmptyMessage(MSG_Ntrip_Failed);
                            return;
                        }
                        bNtripWorked = false;
                        ReConTimes = 0;
                        NtripErr = 0;
                        mNtripStatus = Ntrip_No_Work;
                        // Source-table requests get a single attempt; stream requests get five
                        // before MSG_Ntrip_Failed.
                        if (bGetMPWorked) {
                            CurCONTIMES = RECONNECTTIMES_1;
                        } else {
                            CurCONTIMES = RECONNECTTIMES_5;
                        }
                        // Cancels any earlier timer so only one schedule starts readers.
                        if (mMainTimer != null)
                            mMainTimer.cancel();
                        mMainTimer = new Timer();
                        if (miProtocolType == 0 || miProtocolType == 2) {
                            NetworkDataMode = 0;
                            // Runs the first tick immediately and then every 1000 ms; each tick
                            // both checks the reconnect and counts toward the GGA interval.
                            mMainTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Log.d(NTRIP_TAG, "MainTimer is running! ");
                                    NtripTimer_MainThread();

                                }
                            }, 0, 1000);
                        } else {
                            NetworkDataMode = 99;
                            mMainTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    TCPTimer_MainThread();

                                }
                            }, 0, 8000);
                        }
                        break;
                    // Stops the reader but keeps the timer (false), so the next tick retries until
                    // CurCONTIMES is reached.
                    case MSG_NETWORK_CON_ERR:
                        if (bGetMPWorked)
                            EventBus.getDefault().post(new EventNtripClient(MSG_UpdateST_Failed));
                        StopNtrip(false);
                        break;
                    case MSG_NETWORK_FINISHED:
                        bNtripWorked = false;
                        bGetMPWorked = false;
                        iRevBytes = 0;
                        break;
                    case MSG_NETWORK_GOT_DATA:
                        // Chunks are parsed here one at a time in posting order, which is what
                        // lets ParseNetWorkData accumulate a reply split over several reads.
                        byte[] readByte = (byte[]) msg.obj;
                        ParseNetWorkData(readByte);
                        break;
                    case MSG_NETWORK_TIMEOUT:
                        // Handled like a connection error, except that the status records a
                        // connection that received no data.
                        mNtripStatus = Ntrip_Conect_NOData;
                        if (bGetMPWorked)
                            EventBus.getDefault().post(new EventNtripClient(MSG_UpdateST_Failed));
                        StopNtrip(false);
                        break;
                    // Posted for every stream chunk, so each one resets the attempt count and
                    // marks the session as running.
                    case MSG_Ntrip_Run:
                        ReConTimes = 0;
                        mNtripStatus = Ntrip_Run_Normally;
                        EventBus.getDefault().post(new EventNtripClient(msg.what, 0));
                        break;
                    case MSG_UpdateST_Failed:
                        EventBus.getDefault().post(new EventNtripClient(msg.what));
                        break;
                    case MSG_UpdateST_OK:
                    case MSG_Ntrip_gethostmount_content:
                        EventBus.getDefault().post(new EventNtripClient(msg.what, msg.obj));
                        break;
                    case MSG_Ntrip_ReCon:
                        EventBus.getDefault().post(new EventNtripClient(msg.what, msg.arg1));
                        break;
                    case MSG_Ntrip_NOMOUNT:
                    case MSG_Ntrip_Connect_OK:
                        EventBus.getDefault().post(new EventNtripClient(msg.what));
                        break;
                    case MSG_Ntrip_Failed:
                        // msg.obj is the failure text when one was attached and null for
                        // sendEmptyMessage; NtripErr adds the error code.
                        EventBus.getDefault().post(new EventNtripClient(msg.what, msg.obj, NtripErr));
                        break;
                    default:
                        Log.v(NTRIP_TAG, "Other MSG " + msg.what);
                        break;
                }
            }
        };
    }

    /**
     * Blocking DNS lookup, called from DomainParseThread; it returns the dotted address, or ""
     * when the host is unknown.
     */
    public String ParseDomain(String strDomain) {
        String ipStr = "";
        try {
            InetAddress ip = InetAddress.getByName(strDomain);
            ipStr = ip.getHostAddress();
            Log.d("TAG", ipStr);
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            Log.d("TAG", "Invalid Domain!");
        }

        return ipStr;
    }

    /**
     * Runs on the Timer thread. With CurCONTIMES 5, ticks that find no reader start attempts 1 to
     * 5 and post MSG_Ntrip_ReCon with that count; the sixth such tick cancels the timer and posts
     * MSG_Ntrip_Failed.
     */
    private void NtripTimer_MainThread() {
        if (bNtripWorked == false && mMainTimer != null) {
            ReConTimes++;
            if (ReConTimes <= CurCONTIMES) {
                Log.d(NTRIP_TAG, "NetWork Connect " + ReConTimes);
                NTRIPResponse = "";
                mNtripTCPThread = new Thread(new NtripThread(mstrServer, mPort, mstrMountPoint, mstrUser, mstrPWD));
                mNtripTCPThread.start();
                mNtripStatus = Ntrip_Reconnect;
                bNtripWorked = true;
                iRevBytes = 0;
                NTRIPTicksSinceGGASent = 0;
            } else {
                Log.d(NTRIP_TAG, "The Ntrip reconnection times has reached the maximum!");
                mNtripStatus = Ntrip_No_Work;
                StopNtrip(true);
                mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_Ntrip_Failed, "The reconnection has reached the maximum!"));

            }
            if (ReConTimes > 0 && ReConTimes <= CurCONTIMES && mNtripHandler != null) {
                mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_Ntrip_ReCon, ReConTimes, 0));
            }
        }
        if (bNtripWorked == true && NTRIPStreamRequiresGGA) {
            // Ticks count from 0 when a reader starts; with interval 5, GGA is sent on ticks 3, 8,
            // 13 and so on, with interval 2 on ticks 1, 3, 5, and with interval 1 on every tick,
            // while 0 or less disables resends.
            if (miSendGGAInterval > 0 && NTRIPTicksSinceGGASent % miSendGGAInterval == 3 % miSendGGAInterval) {
                SendGGAToCaster();
                Log.d("NtripClient", "Send GGA to Caster ");
            }
            NTRIPTicksSinceGGASent++;
        }
    }

    /**
     * Same attempt logic as NtripTimer_MainThread, but it runs every 8000 ms, starts TCPIPThread
     * and sends no GGA.
     */
    private void TCPTimer_MainThread() {
        if (bNtripWorked == false && mMainTimer != null) {
            ReConTimes++;
            if (ReConTimes <= CurCONTIMES) {
                Log.d(NTRIP_TAG, "NetWork Connect " + ReConTimes);
                NTRIPResponse = "";
                mNtripTCPThread = new Thread(new TCPIPThread(mstrServer, mPort));
                mNtripTCPThread.start();
                mNtripStatus = Ntrip_Reconnect;
                bNtripWorked = true;
                iRevBytes = 0;
            } else {
                Log.d(NTRIP_TAG, "The TCP reconnection times has reached the maximum!");
                mNtripStatus = Ntrip_No_Work;
                StopNtrip(true);
                mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_Ntrip_Failed, "The reconnection has reached the maximum!"));

            }
            if (ReConTimes > 0 && ReConTimes <= CurCONTIMES && mNtripHandler != null) {
                mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_Ntrip_ReCon, ReConTimes, 0));
            }
        }
    }

    /**
     * True for anything Integer.parseInt accepts, such as "-12"; false for null, "", "1.5" or
     * values beyond the int range.
     */
    private boolean isInteger(String strValue) {
        try {
            Integer.parseInt(strValue);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Mode 0 checks the accumulated reply in this order: ICY 200 OK, Unauthorized, Bad Password,
     * SOURCETABLE 200 OK; with none found it waits for more bytes, up to 2048 characters.
     */
    private void ParseNetWorkData(byte[] read_data) {
        switch (NetworkDataMode) {
            case 0:
                NTRIPResponse = NTRIPResponse + new String(read_data);
                // Sends the first GGA at once, then switches to mode 99 so that following chunks
                // are forwarded raw.
                if (NTRIPResponse.indexOf("ICY 200 OK") > -1) {
                    if (NTRIPStreamRequiresGGA) {
                        Log.d("NtripClient", "Get ICY 200 OK");
                        SendGGAToCaster();
                    }
                    NetworkDataMode = 99;
                    NTRIPResponse = "";
                } else {
                    int index = NTRIPResponse.indexOf("Unauthorized");
                    if (index > -1) {
                        // Takes the text from "Unauthorized" to the end of that line; e.g.
                        // "Unauthorized: bad mount" adds " bad mount" to the failure text.
                        String tempStr = NTRIPResponse.substring(index);
                        tempStr = tempStr.split("\r\n")[0];
                        String[] strarr = tempStr.split(":");
                        if (strarr.length >= 2) {
                            NtripErr = CASTER_UNAUTHORIZED_ERR;
                            StopNtrip(true);
                            mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_Ntrip_Failed, "Ntrip Err: Unauthorized" + ":" + strarr[1]));
                        } else {
                            NtripErr = CASTER_UNAUTHORIZED_ERR;
                            StopNtrip(true);
                            mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_Ntrip_Failed, "Ntrip Err: Unauthorized"));
                        }
                    } else {
                        index = NTRIPResponse.indexOf("Bad Password");
                        if (index > -1) {
                            NtripErr = CASTER_BAD_PASS_ERR;
                            StopNtrip(true);
                            mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_Ntrip_Failed, "Ntrip Err: Bad Password"));
                        } else {
                            index = NTRIPResponse.indexOf("SOURCETABLE 200 OK");
                            if (index > -1) {
                                Log.v(NTRIP_TAG, "Update SourceTable successfully!");

                                // A mountpoint was asked for but the caster answered with its
                                // table, which signals that the mountpoint was not found.
                                if (!mstrMountPoint.isEmpty())
                                    mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_Ntrip_NOMOUNT));

                                NetworkDataMode = 1;
                                // Cuts the first 20 characters, the length of "SOURCETABLE 200
                                // OK\r\n" when the reply starts with that status line.
                                NTRIPResponse = NTRIPResponse.substring(20);
                                // Handles a whole table that arrived in the first chunk; otherwise
                                // mode 1 keeps collecting.
                                if (bGetMPWorked && CheckIsSourceTableComplete()) {
                                    mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_UpdateST_OK, NTRIPResponse.getBytes()));
                                    StopNtrip(true);
                                }
                            } else {
                                // No recognised status within 2048 characters counts as a failed
                                // handshake.
                                if (NTRIPResponse.length() > 2048) {
                                    NtripErr = CASTER_NO_ICYOK_ERR;
                                    StopNtrip(true);
                                    mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_Ntrip_Failed, "Ntrip Err: NO ICY 200 OK"));
                                }
                            }
                        }
                    }
                }

                break;
            case 1:
                NTRIPResponse = NTRIPResponse + new String(read_data);
                // A table that is read without bGetMPWorked set keeps accumulating and is not
                // delivered.
                if (bGetMPWorked && CheckIsSourceTableComplete()) {
                    mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_UpdateST_OK, NTRIPResponse.getBytes()));
                    StopNtrip(true);
                }
                break;
            default:
                // Stream data is counted and passed unchanged to the output stream; MSG_Ntrip_Run
                // resets the attempt counter.
                mNtripHandler.sendEmptyMessage(MSG_Ntrip_Run);
                iRevBytes += read_data.length;
                SendDataToDevice(read_data);
                break;
        }
    }


    boolean IsValidIP(String ip) {
        String ZERO_TO_255 = "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])";
        String regex = "\\b" + ZERO_TO_255 + "\\." + ZERO_TO_255 + "\\." + ZERO_TO_255
                + "\\." + ZERO_TO_255 + "\\b";
        return Pattern.compile(regex).matcher(ip).matches();
    }

    public boolean NtripIsWroked() {
        return bNtripWorked;
    }

    private void SendDataToDevice(byte[] rawData) {
        // Data is dropped when no output stream has been set.
        if (mOutStream != null)
            mOutStream.WriteData(rawData, rawData.length);
    }


    private void SendDataToNetwork(String value) {
        try {
            // Writes only to an open socket; write errors are ignored, so a failed GGA send does
            // not end the session, and the reader side detects a dead link.
            if (nsocket != null && nsocket.isConnected() && !nsocket.isClosed()) {
                nos.write(value.getBytes());
            }
        } catch (Exception ignored) {

        }
    }

    private void SendGGAToCaster() {
        if (UseManualLocation) {
            SendDataToNetwork(GenerateGGAFromLatLon() + "\r\n");
        } else {
            SendDataToNetwork(MostRecentGGA + "\r\n");
            Log.d("NtripClient", MostRecentGGA);
        }
    }

    /**
     * Sent as given with only CRLF appended, so the value must already be a full sentence with $
     * and checksum.
     */
    public void SetGGASendtoServer(String value) {
        MostRecentGGA = value;
    }

    public void SetGetMPFlag(boolean value) {
        bGetMPWorked = value;
    }

    public void setNtripSize(int value) {
        iRevBytes = value;
    }

    public int GetCurProtocolType() {
        return miProtocolType;
    }


    public int GetNtripStatus() {
        return mNtripStatus;
    }

    public int GetNtripRev() {
        return iRevBytes;
    }

    public int GetNtripErr() {
        return NtripErr;
    }

    public void SetUseManualLocation(boolean value) {
        UseManualLocation = value;
    }

    public void SetOutStream(IGpsStream stream) {
        mOutStream = stream;
    }

    public void SendDiffCMDToBoard(BoardType type) {
        // NOVATEL and COMPASS keep this default command, HEMISPHERE gets two $JDIFF commands, and
        // any other board gets none.
        String strCMD = "interfacemode auto novatel on\r\n";
        switch (type) {
            case NOVATEL:
            case COMPASS:
                break;
            case HEMISPHERE:
                SendDataToDevice("$JDIFF,EXCLUDE,SBAS,EDIFF\r\n".getBytes());
                strCMD = "$JDIFF\r\n";
                break;
            default:
                //other board Diff CMD
                strCMD = "";
                break;
        }

        if (!strCMD.isEmpty()) {
            SendDataToDevice(strCMD.getBytes());
        }
    }

    /**
     * Double.valueOf throws NumberFormatException for text that is not a number.
     */
    public void SetLatLon(String strLat, String strLon) {
        ManualLat = Double.valueOf(strLat);
        ManualLon = Double.valueOf(strLon);
    }

    public void SendUpdateSrcTableRes(String[] resSources) {
        // Posts through the handler so the EventBus event is sent from the handler's thread.
        mNtripHandler.sendMessage(Message.obtain(mNtripHandler, MSG_Ntrip_gethostmount_content, resSources));
    }

    public void SetIsNeedGGA(boolean value) {
        NTRIPStreamRequiresGGA = value;
    }

    public boolean getIsNeedGGA() {
        return NTRIPStreamRequiresGGA;
    }

    public void SetMSGHandle(Handler targetHandler) {
        mTargetHandler = targetHandler;
    }

    public boolean StartSourceTable(String strHost, int nPort) {
        // StopNtrip clears bGetMPWorked, so the flag is set after it; StartNtrip then does not
        // stop again because bNtripWorked is already false.
        StopNtrip(true);
        bGetMPWorked = true;
        return StartNtrip(strHost, nPort, "", "", "", miProtocolType);
    }


    /**
     * Returns true as soon as host resolution is started; whether the connection works is reported
     * later through events. An empty host posts MSG_Ntrip_Failed and returns false.
     */
    public boolean StartNtrip(String strHost, int nPort, String strMP, String strUser,
                              String strPWD, int miProtocolType) {
        if (bNtripWorked)
            StopNtrip(true);
        if ("".equals(strHost)) {
            mNtripHandler.sendEmptyMessage(MSG_Ntrip_Failed);
            return false;
        }

        // For that one user name with protocol type 2, the mountpoint gets the upper-case prefix
        // unless it already starts with it in upper or lower case, e.g. "ABC" becomes "OSCAR_ABC".
        if (strUser.compareTo("oscar_share") == 0 && miProtocolType == 2) {
            if (!strMP.startsWith("OSCAR_") && !strMP.startsWith("oscar_")) {
                mstrMountPoint = "OSCAR_" + strMP;
            } else {
                mstrMountPoint = strMP;
            }
        } else {
            mstrMountPoint = strMP;
        }
        mstrUser = strUser;
        mstrPWD = strPWD;
        mPort = nPort;
        // The parameter shadows the field, hence the explicit this.
        this.miProtocolType = miProtocolType;
        DomainParseThread xMainThread = new DomainParseThread(strHost);
        xMainThread.start();

        return true;
    }

    public void SetGGAInterval(int value) {
        miSendGGAInterval = value;
    }

    public int GetGGAInterval() {
        return miSendGGAInterval;
    }

    /**
     * Keeps the DNS lookup off the handler's thread; it writes mstrServer before posting, so the
     * ParseDomain case reads the resolved value.
     */
    private class DomainParseThread extends Thread {

        private String strDomain = "";

        public DomainParseThread(String strDomain) {
            this.strDomain = strDomain;
        }

        @Override
        public void run() {
            if (IsValidIP(strDomain)) {
                mstrServer = strDomain;
            } else {
                mstrServer = ParseDomain(strDomain);
            }
            if (mNtripHandler != null)
                mNtripHandler.sendEmptyMessage(MSG_NETWORK_ParseDomain);
        }
    }

    /**
     * With bStopTimer false the timer keeps running and its next tick reconnects; with true the
     * timer is cancelled and the status becomes Ntrip_No_Work.
     */
    public void StopNtrip(boolean bStopTimer) {
        Log.d("NtripClient", "Stop Ntrip Function!");
        bNtripWorked = false;
        bGetMPWorked = false;
        if (mMainTimer != null && bStopTimer) {
            Log.d("NtripClient", "Stop Ntrip Timer!");
            mMainTimer.cancel();
            mMainTimer = null;
            mNtripStatus = Ntrip_No_Work;
        }
        if (mNtripTCPThread != null) {
            try {

                // Closing the socket makes a read blocked in the reader thread throw, so that
                // thread reaches its finally block and posts MSG_NETWORK_FINISHED.
                if (nsocket != null)
                    nsocket.close();
                if (nis != null)
                    nis.close();
                if (nos != null)
                    nos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("NtripClient", "Stop Ntrip ReadThread!");
            {
                try {
                    // The interrupt wakes NtripThread's 200 ms sleep; the resulting exception goes
                    // to its generic catch block.
                    mNtripTCPThread.interrupt();
                    mNtripTCPThread = null;
                    nsocket = null;
                    nis = null;
                    nos = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
