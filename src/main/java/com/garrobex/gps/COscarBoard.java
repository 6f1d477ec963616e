package com.garrobex.gps;

import android.util.Log;

import com.garrobex.constants.BoardType;
import com.garrobex.eventbus.EventNtripServerData;
import com.garrobex.eventbus.EventTipChange;
import com.garrobex.eventbus.EventUtil;
import com.garrobex.io.IGpsStream;

import de.greenrobot.event.EventBus;

/*
 * NEORTK2 ("OSCAR") receiver protocol.
 *
 * Commands (app -> receiver): one text line each, "<command> [args...]\r\n", as DevProcedure writes them.
 * Reply (receiver -> app): one text line for each command line:
 *     #<NAME>,OK[,<key>=<value>]...\r\n      or      #<NAME>,ERR[,<reason>]\r\n
 *   NAME is the first word of the command in upper case (VERSION, DEVINFO, NMEAOUT, LANG, MODE, ...).
 *   A reply lists the settings/state the command reads or changes as key=value fields, a list value is '|'
 *   separated. Every reply is posted as the command ack EventUtil(ack id of DevProcedure's CMD, 1 for OK / 0 for ERR).
 * Report (receiver -> app, unsolicited): #<NAME>,<key>=<value>... (no OK/ERR):
 *     #TIP,tip=<0 valid|-1 none>,tipx=<x>,tipy=<y>,tipz=<threshold>       electronic bubble
 *     #TILTSTAT,tiltstat=<1 calibrated|2 calibration error|3 confirm pole tilt>,roll=<deg>,pitch=<deg>
 * Everything else on the link is NMEA 0183 ("$...*hh\r\n", parsed by GpsBoard) or RTCM 3 frames (0xD3 ...),
 * which are passed to the NTRIP server when bNotifyNtrip is set. Satellites used are the GGA's count, satellites in
 * view those the GSV sentences listed.
 *
 * Keys (-> Device):
 *   type sn fw              device type ("OSCAR"), serial number, firmware version      (VERSION <crc32 of BT MAC>)
 *   pn                      product number, sPN (character 7 '0': no internal radio)    (DEVINFO)
 *   radio                   the 10 radio channel frequencies, radiochannel[]
 *   ntrip tcp               host:port list NTRIP / TCP connections are limited to, empty: no limit
 *   rec start dur freq cutoff ant rinex site file size cf
 *                           static recording on|off, auto|manual, duration, frequency, cutoff, antenna height,
 *                           RINEX format, site id, file name, file size, minutes recorded (STATICCFG, STATICRECD)
 *   nmeaout baud gga gsa gsv gst rmc vtg zda
 *                           serial NMEA output on|off, baud rate, interval of each sentence in s, 0 off (NMEAOUT)
 *   dump                    debug dumps that are on: gnss|tilt|ntrip|radio                 (LOGDUMP)
 *   mask                    satellite systems masked: gps|glo|bds|gal|qzss                 (MASK)
 *   lang                    receiver UI language, device_lan                               (LANG)
 *   modem mod app imei sim reg pdp sys sig
 *                           modem type, state, APN, IMEI, SIM (1 in, -1 none), registration, PDP, system, signal
 *   tilt                    tilt measurement on|off                                        (TILT)
 *   total free              disk size and free space in bytes                              (DISK)
 *   license expire          registration status and expiry date yyyyMMdd                   (LICENSE)
 *   tip tipx tipy tipz tiltstat roll pitch                                                 (reports)
 */
public class COscarBoard extends GpsBoard {
    public static String TAG = COscarBoard.class.getSimpleName();
    private Device mDevice = null;
    private byte[] mLine = new byte[4096];
    private int mLineLen = 0;
    private byte[] mRtcm = new byte[1029];
    private int mRtcmLen = 0;
    private int mTiltStat = 0;
    private int mLastTiltStat = 0;
    private float mRoll = 0;
    private float mPitch = 0;

    public COscarBoard(GpsObservationStatus status, Device dev) {
        super(status);
        mDevice = dev;
    }

    public static int getCRC32(byte[] buf, int start, int len) {
        return CGarrobexBoard.getCRC32(buf, start, len);
    }

    @Override
    public void InitGNSSBoard(IGpsStream gpsioserver) {
    }

    @Override
    public BoardType GetBoardType() {
        return BoardType.OSCAR;
    }

    @Override
    public void DecoderData(byte[] datas, int len) {
        for (int i = 0; i < len; i++) {
            byte b = datas[i];
            if (mRtcmLen > 0 || (b == CGarrobexBoard.RTCM3PREAMB && mLineLen == 0)) {
                mRtcm[mRtcmLen++] = b;
                if (mRtcmLen == 3 && (mRtcm[1] & 0xFC) != 0) {
                    mRtcmLen = 0;
                } else if (mRtcmLen >= 3 && mRtcmLen == 6 + (((mRtcm[1] & 0x03) << 8) | (mRtcm[2] & 0xFF))) {
                    if (bNotifyNtrip)
                        EventBus.getDefault().post(new EventNtripServerData(mRtcm, 0, mRtcmLen));
                    mRtcmLen = 0;
                }
                continue;
            }
            if (mLineLen < mLine.length)
                mLine[mLineLen++] = b;
            if (b == '\n') {
                if (mLine[0] == '#')
                    DecoderReply(new String(mLine, 0, mLineLen).trim());
                else
                    super.DecoderData(mLine, mLineLen);
                mLineLen = 0;
            }
        }
    }

    @Override
    public void ParseGGA(String nmeastr, GpsObservationStatus gpsinfo) {
        super.ParseGGA(nmeastr, gpsinfo);
        GpsObservationStatusEx status = (GpsObservationStatusEx) gpsinfo;
        String[] fields = nmeastr.split(",", -1);
        if (fields.length > 7 && !fields[7].isEmpty())
            status.setnUsedSatNum(Integer.parseInt(fields[7]));
        status.setVisibleNum(status.getnGPSNum() + status.getnGLNNum() + status.getnBDNum() + status.getnGLANum()
                + status.getnSBASNum() + status.getQZSSNum());
    }

    private void DecoderReply(String line) {
        String[] fields = line.substring(1).split(",", -1);
        int flag = -1;
        int first = 1;
        if (fields.length > 1 && (fields[1].equals("OK") || fields[1].equals("ERR"))) {
            flag = fields[1].equals("OK") ? 1 : 0;
            first = 2;
        }
        if (flag != 0) {
            for (int i = first; i < fields.length; i++) {
                int eq = fields[i].indexOf('=');
                if (eq > 0)
                    SetField(fields[i].substring(0, eq), fields[i].substring(eq + 1));
            }
        }
        if (flag >= 0)
            EventBus.getDefault().post(new EventUtil(GetAckID(fields[0]), flag));
        if (mTiltStat != mLastTiltStat) {
            mLastTiltStat = mTiltStat;
            EventBus.getDefault().post(new EventTipChange(mTiltStat, mRoll, mPitch));
        }
    }

    private void SetField(String key, String value) {
        try {
            switch (key) {
                case "type": mDevice.SetDevType(value); break;
                case "sn": mDevice.SetDevSN(value); break;
                case "fw": mDevice.SetHDVer(value); break;
                case "pn": mDevice.sPN = value; break;
                case "radio": {
                    String[] channels = value.split("\\|");
                    for (int i = 0; i < channels.length && i < mDevice.radiochannel.length; i++)
                        mDevice.radiochannel[i] = Float.parseFloat(channels[i]);
                    break;
                }
                case "ntrip":
                    mDevice.bHaveLimitNtrip = !value.isEmpty();
                    mDevice.ntripAllowNtripIPPort.clear();
                    for (String s : value.split("\\|"))
                        if (!s.isEmpty()) mDevice.ntripAllowNtripIPPort.add(s);
                    break;
                case "tcp":
                    mDevice.bHaveLimitTcp = !value.isEmpty();
                    mDevice.ntripAllowTCPIPPort.clear();
                    for (String s : value.split("\\|"))
                        if (!s.isEmpty()) mDevice.ntripAllowTCPIPPort.add(s);
                    break;
                case "rec": mDevice.SetHostStaticState(value.equals("on")); break;
                case "start": mDevice.SetAutoStartStatic(value.equals("auto")); break;
                case "dur": mDevice.setRecDuration(Integer.parseInt(value)); break;
                case "freq": mDevice.SetStaticFrq(Float.parseFloat(value)); break;
                case "cutoff": mDevice.SetCutOff(Integer.parseInt(value)); break;
                case "ant": mDevice.SetAntVH(Float.parseFloat(value)); break;
                case "rinex": mDevice.SetRinexFormat(Integer.parseInt(value)); break;
                case "site": mDevice.SetStaticSiteID(value); break;
                case "file": mDevice.SetStaticFileName(value); break;
                case "size": mDevice.SetStaticFileSize(Integer.parseInt(value)); break;
                case "cf": mDevice.setRecCFRecording(Integer.parseInt(value)); break;
                case "nmeaout": mDevice.bHaveNMEAOUT = value.equals("on"); break;
                case "baud": mDevice.nmeaserial_baud = Integer.parseInt(value); break;
                case "gga": mDevice.bHaveGGAOut = Float.parseFloat(value); break;
                case "gsa": mDevice.bHaveGSAOut = Float.parseFloat(value); break;
                case "gsv": mDevice.bHaveGSVOut = Float.parseFloat(value); break;
                case "gst": mDevice.bHaveGSTOut = Float.parseFloat(value); break;
                case "rmc": mDevice.bHaveRMCOut = Float.parseFloat(value); break;
                case "vtg": mDevice.bHaveVTGOut = Float.parseFloat(value); break;
                case "zda": mDevice.bHaveZDAOut = Float.parseFloat(value); break;
                case "dump": {
                    String dumps = "|" + value + "|";
                    mDevice.bHaveGNSSDebug = dumps.contains("|gnss|");
                    mDevice.bHaveTILTDebug = dumps.contains("|tilt|");
                    mDevice.bHaveNTRIPDebug = dumps.contains("|ntrip|");
                    mDevice.bHaveRADIODebug = dumps.contains("|radio|");
                    break;
                }
                case "mask": {
                    String masks = "|" + value + "|";
                    mDevice.bHaveGPS = !masks.contains("|gps|");
                    mDevice.bHaveGlo = !masks.contains("|glo|");
                    mDevice.bHaveBds = !masks.contains("|bds|");
                    mDevice.bHaveGal = !masks.contains("|gal|");
                    mDevice.bHaveQZSS = !masks.contains("|qzss|");
                    break;
                }
                case "lang": mDevice.device_lan = value; break;
                case "modem": mDevice.modem_type = value; break;
                case "mod": mDevice.modem_mod = value; break;
                case "app": mDevice.modem_app = value; break;
                case "imei": mDevice.modem_imei = value; break;
                case "sim": mDevice.modem_sim = value; break;
                case "reg": mDevice.modem_reg = value; break;
                case "pdp": mDevice.modem_pdp = value; break;
                case "sys": mDevice.modem_sys = value; break;
                case "sig": mDevice.modem_sig = value; break;
                case "tilt": mDevice.setMbTiltState(value.equals("on")); break;
                case "total": mDevice.setMlDiskTotal(Long.parseLong(value)); break;
                case "free": mDevice.setMlDiskRest(Long.parseLong(value)); break;
                case "license": mDevice.SetRegStatus(value); break;
                case "expire": mDevice.SetExpiredDate(value); break;
                case "tip": mDevice.tipStatus = Integer.parseInt(value); break;
                case "tipx": mDevice.tipX = Float.parseFloat(value); break;
                case "tipy": mDevice.tipY = Float.parseFloat(value); break;
                case "tipz": mDevice.tipZ = Float.parseFloat(value); break;
                case "tiltstat": mTiltStat = Integer.parseInt(value); break;
                case "roll": mRoll = Float.parseFloat(value); break;
                case "pitch": mPitch = Float.parseFloat(value); break;
                default: break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Invalid field " + key + "=" + value);
        }
    }

    // Ack ids of DevProcedure's CMDs; a name used by two CMDs gets the first one (DevProcedure does not check it)
    private static int GetAckID(String name) {
        switch (name) {
            case "VERSION": return 53;
            case "DEVINFO": return 83;
            case "STATICCFG": return 85;
            case "STATICRECD": return 87;
            case "MODE": return 71;
            case "BASELINK":
            case "ROVERLINK": return 73;
            case "THISANTENNA": return 8;
            case "FACTORYRST": return 16;
            case "LICENSE": return 52;
            case "DISK": return 117;
            case "NMEAOUT": return 119;
            case "MASK": return 135;
            case "LOGDUMP": return 153;
            case "MODEMSTAT": return 155;
            case "LANG":
            case "DEBUGCMD": return 149;
            case "STOPGO": return 151;
            case "DATACAST": return 145;
            case "EBUBBLE": return 89;
            case "TILT": return 99;
            case "RTKQUAL":
            case "VOICE": return 129;
            case "RTKRESET":
            case "CHANGEBAT": return 131;
            case "LOGDOWN": return 133;
            case "SHUTDOWN": return 121;
            case "ECUTOFF": return 33;
            case "REQSRCTBL": return 46;
            default: return 44;
        }
    }
}
