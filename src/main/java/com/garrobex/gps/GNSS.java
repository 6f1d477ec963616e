/*
 * Receives raw receiver bytes, buffers them, and hands them to a decoder chosen for the board
 * type. The decoded state goes into a shared status object, from which a GGA sentence can be
 * built. ReadGNSSData is the producer: it appends bytes to an 8 KB buffer under Buflock and calls
 * notify. A background ReadGNSSDataThread waits on the same lock, moves what is buffered into its
 * own array, and decodes it outside the lock. The expected order is SetGpsStream, InitGNSS, then
 * StartGNSS; StopGNSS ends the reader loop, stops the command procedure and resets the Device.
 */
package com.garrobex.gps;

import android.os.Handler;
import android.util.Log;

import com.garrobex.constants.BoardType;
import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.GTime;
import com.garrobex.constants.LinkType;
import com.garrobex.io.IGpsStream;

import java.util.Arrays;
import java.util.Locale;

public class GNSS {

    /**
     * Fixed version string returned by GetGNSSVer.
     */
    private static final String mstrVer = "1.0.0.0";

    /**
     * Guards mGNSSData and miBufOffset and serves as the wait/notify monitor between ReadGNSSData
     * and the reader thread.
     */
    private final Object Buflock = new Object();
    private final int ConstBufLen = 8192;//缓存大小为8k
    private byte[] mGNSSData = null;//数据缓存数组
    private int miBufOffset = 0;//当前缓存数组有数据的位置

    private boolean mGNSSThreadRun = false;//解析线程运行标志
    private ReadGNSSDataThread mReadThread = null;//解析线程
    /**
     * Last generated sentence; GetCurGGA returns it unchanged while there is no solution.
     */
    private String strCurGGA = "";
    private Handler mMSGHandler = null;

    private boolean mbGNSSWorked = false;
    private GpsBoard mGNSSBoard = null;
    private IGpsStream mGpsStream = null;//通过此接口与驱动层交互
    /**
     * Created as the Ex subtype because GenerateGGAFromLatLon casts to it to read the satellite
     * count.
     */
    private GpsObservationStatus mstGPSInfo = new GpsObservationStatusEx();

    private DevProcedure mDevProcedure;
    private Device mDevice;

    public GNSS() {
        mGNSSData = new byte[ConstBufLen];//初始化缓存大小
        miBufOffset = 0;
        mDevice = new Device();

        // mGpsStream is still null at this point; StartGNSS later passes the current stream
        // through SetDataStream.
        mDevProcedure = new DevProcedure(mDevice, mGpsStream);
    }

    /**
     * XORs every character of the text between '$' and '*' and pads the result to two uppercase
     * hex digits; an XOR of 0x0A gives "0A".
     */
    private String CalculateChecksum(String sentence) {
        int checksum = 0;
        for (int i = 0; i < sentence.length(); i++) {
            checksum ^= sentence.charAt(i);
        }
        String hexChecksum = Integer.toHexString(checksum).toUpperCase(Locale.ENGLISH);
        return hexChecksum.length() < 2 ? "0" + hexChecksum : hexChecksum;
    }

    /**
     * Builds a GGA sentence from the shared status: time, latitude in ddmm.mmmm, longitude in
     * dddmm.mmmm, fix quality, satellite count, HDOP, height and correction age.
     */
    private String GenerateGGAFromLatLon(GpsObservationStatus mstGPSStatus) {
        double lat = mstGPSStatus.getPos().getLat();
        double lon = mstGPSStatus.getPos().getLon();
        GTime gtime = mstGPSStatus.getTime();

        String gga = "GPGGA";
        gga += "," + String.format(Locale.ENGLISH, "%02d%02d%02d.00", gtime.getHour(), gtime.getMinute(), gtime.getSecond()) + ",";


        // For lat 31.5, temp1 = 0.5, temp2 = 30.0, Minutes = 30, latmin = 0, and min = 31*100 =
        // 3100, so lat2 = 3130. Output is "3130." followed by "0000".
        double temp = Math.abs(lat);
        double temp1 = temp % 1; //Fraction of a degree
        double temp2 = temp1 * 60;//Get Minutes
        double temp3 = temp2 % 1;
        int Minutes = (int) temp2;
        int latmin = (int) (temp3 * 10000);//Fraction of a minute, 4 digits
        int min = (int) (temp - temp1) * 100;
        int lat2 = Minutes + min;
        // Left-pads degrees-and-minutes with zeros; 5°30' gives lat2 = 530, written as "0530".
        if (lat2 < 1000) {
            gga += "0";//LatDigit
            if (lat2 < 100)
                gga += "0";//LatDigit
        }
        gga += (String) (Integer.toString(lat2) + ".");

        // Pads the minute fraction to four digits; 42 is written as "0042".
        if (latmin < 1000) {
            gga += "0";//LatmiDigit
            if (latmin < 100) {
                gga += "0";//LatDigit
                if (latmin < 10) {
                    gga += "0";
                }
            }

        }
        gga += latmin;

        // Zero latitude falls into the else branch and is written as S.
        if (lat > 0.0)//North
            gga += (String) ",N,";
        else//South
            gga += (String) ",S,";

        temp = Math.abs(lon);
        temp1 = temp % 1; //Fraction of a degree
        temp2 = temp1 * 60;//Get Minutes
        temp3 = temp2 % 1;
        Minutes = (int) temp2;
        latmin = (int) (temp3 * 10000);//Fraction of a minute, 4 digits
        min = (int) (temp - temp1) * 100;
        int lon2 = Minutes + min;

        // Longitude uses five integer digits; 8°15' gives lon2 = 815, written as "00815".
        if (lon2 < 10000) {
            gga += "0";//LonDigit
            if (lon2 < 1000) {
                gga += "0";//LonDigit
                if (lon2 < 100)
                    gga += "0";//LatDigit
            }

        }

        gga += (String) (Integer.toString(lon2) + ".");

        if (latmin < 1000) {
            gga += "0";//LatmiDigit
            if (latmin < 100) {
                gga += "0";//LatDigit
                if (latmin < 10) {
                    gga += "0";
                }
            }

        }
        gga += latmin;


        if (lon > 0.0)//East
            gga += (String) ",E,";
        else//West
            gga += (String) ",W,";

        // The solution index minus one, raised to at least 1; an index of 5 gives 4, and an index
        // of 1 gives 1.
        int tmp = mstGPSStatus.getSol().getIndexId() - 1;
        if (tmp <= 0) tmp = 1;
        gga += Integer.toString(tmp) + ",";
        gga += Integer.toString(((GpsObservationStatusEx) mstGPSStatus).getnGPSNum()) + ",";
        gga += String.format(Locale.ENGLISH, "%.1f,", mstGPSStatus.getDopPrecision().getHdop());
        // Height is written with one decimal, and the geoid separation field is written as 0.000
        // M.
        gga += String.format(Locale.ENGLISH, "%.1f,M,0.000,M,", mstGPSStatus.getPos().getHeight());
        // Correction age comes from iDelay, and the station id is written as 0000.
        gga += String.format(Locale.ENGLISH, "%d,0000", mstGPSStatus.iDelay);//diff age

        return "$" + gga + "*" + CalculateChecksum(gga);
    }

    /**
     * Regenerates only while the solution index is positive; otherwise returns the previous
     * sentence, or "" before any solution.
     */
    public String GetCurGGA() {
        if (mstGPSInfo.getSol().getIndexId() > 0) {
            strCurGGA = GenerateGGAFromLatLon(mstGPSInfo);
        }
        return strCurGGA;
    }

    /**
     * Without a board the bytes are discarded; the result is true in every case.
     */
    private boolean DealWithData(byte[] datas, int len) {

        if (len > 0) {
            if (mGNSSBoard == null) {
                return true;
            }
            mGNSSBoard.DecoderData(datas, len);
        }
        return true;
    }

    public DevProcedure GetDevProcedure() {
        return mDevProcedure;
    }

    public Device GetDevice() {
        return mDevice;
    }

    private void InitGPSBoard() {
        if (mGNSSBoard != null) {
            mGNSSBoard.InitGNSSBoard(mGpsStream);
        }
    }

    public GpsObservationStatus GetGNSSInfo() {
        return mstGPSInfo;
    }

    /**
     * Dereferences the board chosen by InitGNSS, so InitGNSS must have created one; NOVATEL
     * creates none.
     */
    public BoardType GetGNSSType() {
        return mGNSSBoard.GetBoardType();
    }

    public boolean IsGNSSWorked() {
        return mbGNSSWorked;
    }

    /**
     * The previous board is dropped. Each new board is given the shared mstGPSInfo, and the
     * Garrobex and Oscar boards also get mDevice. Any type without its own case falls back to
     * NMEABoard.
     */
    public void InitGNSS(BoardType mbtype) {
        if (mGNSSBoard != null) {
            mGNSSBoard = null;
        }
        switch (mbtype) {
            case GARROBEX://Garrobex GNSS board
                mGNSSBoard = new CGarrobexBoard(mstGPSInfo, mDevice);
                break;
            case NOVATEL:
                break;
            case TRIMBLE:
                mGNSSBoard = new CTrimbleBoard(mstGPSInfo);
                break;
            case OSCAR://Oscar GNSS board
                mGNSSBoard = new COscarBoard(mstGPSInfo, mDevice);
                break;
            default://NMEA board type
                mGNSSBoard = new NMEABoard(mstGPSInfo);
                break;
        }
    }

    /**
     * Three cases. If the bytes fit, they are appended. If the buffer would overflow but the chunk
     * is under 8192 bytes, unread bytes are discarded and the chunk starts at 0; at offset 8000
     * with 100 new bytes, the offset becomes 100. If the chunk is larger than 8192, only its last
     * 8192 bytes are kept; a 10000-byte chunk is copied from index 1808.
     */
    public boolean ReadGNSSData(byte[] rawbuf, int length) {
        if (length > 0) {
            synchronized (Buflock) {
                if (miBufOffset + length <= ConstBufLen) { //不超过缓存容量
                    System.arraycopy(rawbuf, 0, mGNSSData, miBufOffset, length);//复制数据到缓存里面
                    miBufOffset = miBufOffset + length;
                } else if (miBufOffset + length > ConstBufLen && length < ConstBufLen) {//超过缓存容量，但是有效
                    Arrays.fill(mGNSSData, (byte) 0);//清空所有元素的值
                    System.arraycopy(rawbuf, 0, mGNSSData, 0, length);//清空之后重新复制数据到缓存
                    miBufOffset = length;
                } else if (length > ConstBufLen) {//单次数据超过缓存容量
                    Arrays.fill(mGNSSData, (byte) 0);//清空所有元素的值
                    System.arraycopy(rawbuf, length - ConstBufLen, mGNSSData, 0, ConstBufLen);//只取最新的数据
                    miBufOffset = ConstBufLen;
                }

                // Wakes the reader thread waiting on Buflock.
                Buflock.notify();
            }
        }
        return true;
    }

    public void SetGpsStream(IGpsStream mStream) {
        mGpsStream = mStream;
    }

    /**
     * Resets the buffer and status without taking Buflock. It asks any running reader to exit,
     * retrying about every 100 ms for up to 30 rounds, then starts a fresh reader and passes the
     * stream to DevProcedure.
     */
    public boolean StartGNSS() {
        Arrays.fill(mGNSSData, (byte) 0);//清空所有元素的值
        miBufOffset = 0;
        mstGPSInfo.Clear();
        mDevice.SetDevMode(DeviceMode.GENERAL);

        int nCount = 30;
        try {
            while (mReadThread != null && mReadThread.isAlive()) {//线程已存在且在运行
                if (nCount-- <= 0) {
                    break;
                }
                mGNSSThreadRun = false;
                mReadThread.needExit = true;
                Thread.yield();
                Thread.sleep(100);
                mReadThread.interrupt();
                if (nCount == 1)
                    Log.d("STOP", "GNSS failed: ");
            }
        } catch (Exception e) {
            Log.d("STOP", "GNSS failed: ");
        }

        mGNSSThreadRun = true;
        mReadThread = new ReadGNSSDataThread();
        mReadThread.start();
        mbGNSSWorked = true;
        mDevProcedure.SetDataStream(mGpsStream);
        return true;
    }

    /**
     * Clearing the run flag ends the reader only after it next wakes from Buflock.wait(), whether
     * through ReadGNSSData's notify or an interrupt.
     */
    public void StopGNSS() {
        mbGNSSWorked = false;
        mGNSSThreadRun = false;
        mDevProcedure.StopCMDPrecedure();
        mDevice.DevClear();
    }

    public String GetGNSSVer() {
        return mstrVer;
    }

    private class ReadGNSSDataThread extends Thread {
        private int TmpCurPos = 0;
        public boolean needExit = false;
        /**
         * Private copy of the buffer, so decoding runs without holding Buflock and ReadGNSSData
         * can keep appending meanwhile.
         */
        byte[] tmpData = new byte[ConstBufLen];//新循环数组

        public ReadGNSSDataThread() {
        }

        public void run() {
            while (mGNSSThreadRun) {//线程运行
                if (needExit) break;
                synchronized (Buflock) {
                    try {
                        // An interrupt is printed and then falls through to the needExit check
                        // below, which is how StartGNSS ends a previous reader.
                        Buflock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (needExit) break;
                    if (miBufOffset > 0) {//有新数据被读取
                        // Moves the buffered bytes out and empties the shared buffer while the
                        // lock is still held, so no incoming chunk is lost between the copy and
                        // the reset.
                        System.arraycopy(mGNSSData, 0, tmpData, 0, miBufOffset);//复制到临时数组
                        TmpCurPos = miBufOffset;//记录临时缓存数组的位置
                        miBufOffset = 0;//清空原有缓存数组
                        Arrays.fill(mGNSSData, (byte) 0);//清空所有元素的值
                    }
                }
                if (TmpCurPos > 0) {//有数据
                    // bNotifyNtrip is set only in BASE mode over a LINK_PDA_NET or
                    // LINK_PDA_GARROBEX link; in every other case it is cleared before decoding.
                    if ((mDevice.GetCurLinkType() == LinkType.LINK_PDA_NET ||
                            mDevice.GetCurLinkType() == LinkType.LINK_PDA_GARROBEX)
                            && mDevice.GetDevMode() == DeviceMode.BASE) {
                        if (mGNSSBoard != null) mGNSSBoard.bNotifyNtrip = true;
                    } else {
                        if (mGNSSBoard != null) mGNSSBoard.bNotifyNtrip = false;
                    }
                    DealWithData(tmpData, TmpCurPos);//解析数据
                    TmpCurPos = 0;
                    Arrays.fill(tmpData, (byte) 0);//清空所有元素的值
                }
            }
        }
    }

}
