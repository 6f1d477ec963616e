/*
 * Simulates a fixed GNSS receiver. OpenGps starts a Timer that, every OUTPUT_INTERVAL_MS, builds
 * one epoch of NMEA text for the current UTC time and appends it to a ring buffer, which GetData
 * drains under the same lock. CreateEpoch derives a moving sky of SAT_COUNT satellites from the
 * time, gets DOP values from that geometry with CalculateDops, and formats each sentence through
 * FormatDegree and Sentence. CloseGps cancels the timer.
 */
package com.garrobex.io;

import android.util.Log;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Demo stream: a receiver standing still at the given position with an RTK fixed solution.
 * Once a second it puts GGA, RMC, GSA and GSV sentences into the buffer that GetData reads.
 */
public class GNSSSimulate implements IGpsStream {
    private final String TAG = GNSSSimulate.class.getSimpleName();

    public final static int OUTPUT_INTERVAL_MS = 1000;
    // GGA quality 4: RTK fixed
    private final static int FIX_QUALITY = 4;
    private final static int SAT_COUNT = 10;

    private double mLat;
    private double mLng;
    private double mHeight;

    /**
     * Written inside synchronized(this), so GetCurrentStatus, which locks the same monitor, sees
     * the latest value.
     */
    private int mConnectionState = STATE_IDLE;
    private boolean bIsOpen = false;
    private Timer mTimer = null;

    private final int constReadBufLen = 8192;
    private RingBuffer mBuffer = null;

    private final Object mSimBuflock = new Object();

    public GNSSSimulate(double lat, double lng, double h) {
        mBuffer = new RingBuffer(constReadBufLen);
        mLat = lat;
        mLng = lng;
        mHeight = h;
    }

    @Override
    public synchronized int GetCurrentStatus() {
        return mConnectionState;
    }

    @Override
    public boolean OpenGps() {
        synchronized (mSimBuflock) {
            // Drops text left from an earlier session before the first new epoch.
            mBuffer.clear();
        }
        mTimer = new Timer();
        // With a delay of 0, the first epoch is written at once on the Timer's own thread, then
        // one per interval at a fixed rate.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                byte[] epoch = CreateEpoch(System.currentTimeMillis()).getBytes();
                synchronized (mSimBuflock) {
                    mBuffer.write(epoch, 0, epoch.length);
                }
            }
        }, 0, OUTPUT_INTERVAL_MS);
        synchronized (this) {
            mConnectionState = STATE_CONNECTED;
        }

        bIsOpen = true;
        return true;
    }

    @Override
    public boolean CloseGps() {
        if (mTimer != null) {
            // Stops further epochs; text already in the buffer stays readable until the next
            // OpenGps clears it.
            mTimer.cancel();
            mTimer = null;
        }
        synchronized (this) {
            mConnectionState = STATE_IDLE;
        }

        bIsOpen = false;
        return true;
    }

    @Override
    public int GetData(byte[] data, int data_len) {
        int cnt = 0;

        synchronized (mSimBuflock) {
            if (mBuffer != null)
                cnt = mBuffer.read(data, 0, data_len);
        }

        return cnt;
    }

    @Override
    public StreamType GetStreamType() {
        return StreamType.DEMO;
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
     * Commands to the simulated receiver are accepted and ignored.
     */
    @Override
    public boolean WriteData(byte[] data, int data_len) {
        Log.d(TAG, "Simulate ignores " + data_len + " bytes");
        return true;
    }

    /**
     * NMEA sentences of one epoch at the given UTC time.
     */
    private String CreateEpoch(long timeMs) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
        utc.setTimeInMillis(timeMs);
        // Gives hhmmss.ss with hundredths taken from the milliseconds, e.g. 12:34:56.789 gives
        // 123456.78.
        String time = String.format(Locale.ENGLISH, "%02d%02d%02d.%02d", utc.get(Calendar.HOUR_OF_DAY),
                utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND), utc.get(Calendar.MILLISECOND) / 10);
        // Gives ddmmyy; Calendar months start at 0, hence the +1.
        String date = String.format(Locale.ENGLISH, "%02d%02d%02d", utc.get(Calendar.DAY_OF_MONTH),
                utc.get(Calendar.MONTH) + 1, utc.get(Calendar.YEAR) % 100);

        // the simulated sky: satellites spread in azimuth, slowly rising and setting
        int[] prn = new int[SAT_COUNT];
        double[] ele = new double[SAT_COUNT];
        double[] azi = new double[SAT_COUNT];
        double hours = timeMs / 3600000.0;
        for (int i = 0; i < SAT_COUNT; i++) {
            // PRNs for i = 0..9 are 1, 8, 15, 22, 29, 4, 11, 18, 25 and 32, all distinct within
            // 1..32.
            prn[i] = 1 + (i * 7) % 32;
            // Azimuths start 36° apart and turn 15° per hour; the % 360 keeps them in [0, 360).
            azi[i] = (i * 360.0 / SAT_COUNT + hours * 15.0) % 360.0;
            // Elevation swings between 10° and 85° over a 12-hour period, and each satellite is
            // phase-shifted by 2.4 rad.
            ele[i] = 10.0 + 75.0 * (0.5 + 0.5 * Math.sin(2 * Math.PI * hours / 12.0 + i * 2.4));
        }
        // Holds PDOP, HDOP and VDOP in that order; GGA uses HDOP.
        double[] dops = CalculateDops(ele, azi);

        StringBuilder sb = new StringBuilder();
        // The hemisphere letter comes from the sign and the magnitude is formatted; latitude uses
        // two degree digits and longitude three.
        String lat = FormatDegree(Math.abs(mLat), 2) + (mLat < 0 ? ",S" : ",N");
        String lng = FormatDegree(Math.abs(mLng), 3) + (mLng < 0 ? ",W" : ",E");

        // $GPGGA,time,lat,N,lon,E,quality,sats,hdop,alt,M,undulation,M,age,station*CS
        sb.append(Sentence(String.format(Locale.ENGLISH, "GPGGA,%s,%s,%s,%d,%02d,%.1f,%.4f,M,0.0000,M,1.0,0000",
                time, lat, lng, FIX_QUALITY, SAT_COUNT, dops[1], mHeight)));

        // $GPRMC,time,A,lat,N,lon,E,speed(knots),course,date,,,mode*CS
        sb.append(Sentence(String.format(Locale.ENGLISH, "GPRMC,%s,A,%s,%s,0.000,0.0,%s,,,D",
                time, lat, lng, date)));

        // $GPGSA,A,3,12 used PRNs,pdop,hdop,vdop*CS
        StringBuilder gsa = new StringBuilder("GPGSA,A,3");
        for (int i = 0; i < 12; i++) {
            // Has 12 PRN slots; with 10 satellites the first ten are filled and the last two are
            // left empty.
            gsa.append(i < SAT_COUNT ? String.format(Locale.ENGLISH, ",%02d", prn[i]) : ",");
        }
        gsa.append(String.format(Locale.ENGLISH, ",%.1f,%.1f,%.1f", dops[0], dops[1], dops[2]));
        sb.append(Sentence(gsa.toString()));

        // $GPGSV,messages,number,sats,{prn,elevation,azimuth,snr}*CS, 4 satellites a message
        int messages = (SAT_COUNT + 3) / 4;
        for (int m = 0; m < messages; m++) {
            StringBuilder gsv = new StringBuilder(String.format(Locale.ENGLISH, "GPGSV,%d,%d,%02d",
                    messages, m + 1, SAT_COUNT));
            for (int i = m * 4; i < Math.min(SAT_COUNT, m * 4 + 4); i++) {
                gsv.append(String.format(Locale.ENGLISH, ",%02d,%02d,%03d,%02d", prn[i],
                        Math.round(ele[i]), Math.round(azi[i]) % 360, Math.round(30 + ele[i] / 4.5)));
            }
            sb.append(Sentence(gsv.toString()));
        }
        return sb.toString();
    }

    /**
     * ddmm.mmmmmmm (dd with the given number of digits)
     */
    private String FormatDegree(double degree, int degreeDigits) {
        // Rounding once to whole 1e-7 minutes lets a carry reach the degrees, so no value prints
        // as 60 minutes. Example: 22.5 gives 13500000000 units, which is 22 degrees and 300000000
        // units, printed as 2230.0000000.
        long units = Math.round(degree * 60.0 * 1e7);   // 1e-7 minute
        long deg = units / 600000000L;
        long minUnits = units % 600000000L;
        return String.format(Locale.ENGLISH, "%0" + degreeDigits + "d%02d.%07d", deg,
                minUnits / 10000000L, minUnits % 10000000L);
    }

    /**
     * $body*CS with the XOR checksum as two uppercase hex digits
     */
    private String Sentence(String body) {
        int check = 0;
        for (int i = 0; i < body.length(); i++) {
            // XOR of every character between $ and *, e.g. body "A" gives 0x41 and $A*41; every
            // sentence ends in CR LF.
            check ^= body.charAt(i);
        }
        return String.format(Locale.ENGLISH, "$%s*%02X\r\n", body, check);
    }

    /**
     * PDOP, HDOP and VDOP of the satellite geometry: (G'G)^-1 with G rows
     * [-cos(e)sin(a), -cos(e)cos(a), -sin(e), 1].
     */
    private double[] CalculateDops(double[] ele, double[] azi) {
        // The left half accumulates G'G over all satellites; the right half becomes the identity
        // and then the inverse.
        double[][] q = new double[4][8];
        for (int k = 0; k < ele.length; k++) {
            double e = Math.toRadians(ele[k]);
            double a = Math.toRadians(azi[k]);
            // Line-of-sight row in east, north, up order, plus a clock column of 1.
            double[] g = {-Math.cos(e) * Math.sin(a), -Math.cos(e) * Math.cos(a), -Math.sin(e), 1.0};
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    q[i][j] += g[i] * g[j];
                }
            }
        }
        // Gauss-Jordan inversion of G'G into the right half
        for (int i = 0; i < 4; i++) {
            q[i][4 + i] = 1.0;
        }
        for (int c = 0; c < 4; c++) {
            // Partial pivoting swaps the row with the largest entry in column c into place before
            // dividing. G'G must be invertible, which takes at least four satellites.
            int p = c;
            for (int r = c + 1; r < 4; r++) {
                if (Math.abs(q[r][c]) > Math.abs(q[p][c])) p = r;
            }
            double[] t = q[c];
            q[c] = q[p];
            q[p] = t;
            double d = q[c][c];
            for (int j = 0; j < 8; j++) {
                q[c][j] /= d;
            }
            for (int r = 0; r < 4; r++) {
                if (r != c) {
                    double f = q[r][c];
                    for (int j = 0; j < 8; j++) {
                        q[r][j] -= f * q[c][j];
                    }
                }
            }
        }
        // The east, north and up diagonal terms of the inverse build the three DOPs.
        double qe = q[0][4], qn = q[1][5], qu = q[2][6];
        return new double[]{Math.sqrt(qe + qn + qu), Math.sqrt(qe + qn), Math.sqrt(qu)};
    }
}
