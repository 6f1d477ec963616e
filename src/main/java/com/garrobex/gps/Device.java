/*
 * Holds the state of one connected receiver: operating mode, working and static-recording flags,
 * identity and registration strings, capability and output flags, modem details, static recording
 * parameters, and the base and rover configurations with the current position. The constructor
 * sets defaults. DevClear returns mode, flags, identity, registration and capability fields to
 * those defaults, but keeps the base and rover settings, position, antenna and recording
 * parameters. GetCurLinkType and the NTRIP start methods read whichever of the base or rover
 * configuration applies. The start methods pass its stored site settings to the shared NtripClient
 * or NtripServer instance.
 */
package com.garrobex.gps;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.garrobex.constants.DeviceMode;
import com.garrobex.constants.LinkType;
import com.garrobex.constants.Position3d;
import com.garrobex.net.NtripClient;
import com.garrobex.net.NtripServer;
import com.garrobex.net.NtripSite;

import java.util.ArrayList;

public class Device {
    /**
     * Base Param
     */
    protected DevBase mBase;
    /**
     * Rover Param
     */
    protected DevRover mRover;
    /**
     * GPS Position
     */
    protected Position3d mPos;
    /**
     * Msg Param
     */
    protected String mstrStartTime;
    protected String mstrStaticSiteID;
    /**
     * Device Status
     */
    protected DeviceMode mDevMode;
    /**
     * Set by SetDevWorked and read by IsDevWorked; the constructor and DevClear both reset it to
     * false.
     */
    protected boolean mbIsWorked;
    /**
     * Backing flag for IsStaticWorked and SetStaticWorked.
     */
    protected boolean mbStaticStart;
    /**
     * Unlike the other status flags, DevClear leaves this value alone, so it survives a reset.
     */
    protected boolean mbAutoStartStatic;//支持启动时自动开始静态
    protected boolean mbHostStaticState;
    protected String mstrDevType;
    protected String mstrDevVer;
    protected String mstrDevSN;
    /**
     * 注册信息
     */
    protected String mstrRegStatus;
    /**
     * Set by neither the constructor nor DevClear, so GetRegCode returns null until SetRegCode is
     * called.
     */
    protected String mstrRegCode;
    /**
     * GetDisplayExpireDate reformats this only when it is exactly 8 characters long.
     */
    protected String mstrExpiredDate;
    protected String mstrRegNote;
    protected float mdAnt_VH;
    protected double mdUndulationH;
    /**
     * rtk 状态
     */
    protected int mIRtkQual = -1;
    /**
     * 播报状态
     */
    protected int mVoiceState = -1;
    /**
     * tilt 有效位
     */
    protected boolean mbTiltIsValid;

    /**
     * Accessor pair for mbTiltState, which is declared further down in the class.
     */
    public boolean isMbTiltState() {
        return mbTiltState;
    }

    public void setMbTiltState(boolean mbTiltState) {
        this.mbTiltState = mbTiltState;
    }

    public boolean isMbTiltValid() {
        return mbTiltIsValid;
    }

    public void setMbTiltValid(boolean mbTiltIsValid) {
        this.mbTiltIsValid = mbTiltIsValid;
    }

    protected boolean mbTiltState;
    /**
     * 参考坐标系统
     */
    public String sRefCoordSys = "";
    /**
     * These capability flags start as true and are set back to true by both the constructor and
     * DevClear.
     */
    public boolean bHaveBaseRight = true;
    public boolean bHaveRoverRight = true;
    public boolean bHaveStaticRight = true;
    public boolean bHaveTiltRight = true;
    /*
     * 0: Disable.
     * 1: English
     * 2: Chinese
     * 3: Russian.
     */
    public int languageCode = 0;
    public int nmeaserial_baud = 0;//0 表示不具备该功能
    public boolean bHaveLimitNtrip = false;//ntrip连接个数限制
    public boolean bHaveLimitTcp = false;//tcp连接个个数限制

    /**
     * These modem fields are public and have no setters in this class; neither the constructor nor
     * DevClear resets them.
     */
    public String modem_type = "";
    public String modem_mod = "";
    public String modem_app = "";
    public String modem_imei = "";
    public String modem_sim = "";
    public String modem_reg = "";
    public String modem_pdp = "";
    public String modem_sys = "";
    public String modem_sig = "";

    /**
     * The constructor sets this to 10, GetCutOff returns it, and DevClear does not reset it.
     */
    protected int miCutOff;
    protected String mstrStaticName;
    /**
     * The constructor sets this to 1; read through GetStaticFreq and written through SetStaticFrq.
     */
    protected float mfRecFreq;
    protected int miStaticSize;
    protected String mstrAntType;
    protected boolean mbIsEGM96;
    /**
     * 支持的Ntrip IP列表
     */
    public ArrayList<String> ntripAllowNtripIPPort = new ArrayList<String>();
    /**
     * 支持的TCP IP列表
     */
    public ArrayList<String> ntripAllowTCPIPPort = new ArrayList<String>();
    /**
     * 数传配置
     */
    public float[] radiochannel = new float[10];//10组参数 0 1 2 3 4 5 6 7 8 9

    public int iParserFlag = 0;

    public String TAG = Device.class.getSimpleName();
    public String sPN = "";
    public float bHaveGGAOut = 0.0f;// 1:GGA
    public float bHaveGSAOut = 0.0f;// 2:GSA
    public float bHaveGSVOut = 0.0f;// 4:GSV
    public float bHaveGSTOut = 0.0f;// 8:GST
    public float bHaveRMCOut = 0.0f;// 16:RMC
    public float bHaveVTGOut = 0.0f;// 32:VTG
    public float bHaveZDAOut = 0.0f;// 64:ZDA

    public boolean bHaveNMEAOUT = false;    // Have NMEA OUT or not
    public boolean bHaveGNSSDebug = false;  // Have GNSS(TBC) debug or not
    public boolean bHaveTILTDebug = false;  // Have Tilt debug or not
    public boolean bHaveNTRIPDebug = false; // Have NTRIP debug or not
    public boolean bHaveRADIODebug = false; // Have RADIO debug or not

    public boolean bHaveGPS = true;         // Have GPS right
    public boolean bHaveGlo = true;         // Have GLONASS right
    public boolean bHaveBds = true;         // Have BDS right
    public boolean bHaveGal = true;         // Have Galileo right
    public boolean bHaveQZSS = true;        // Have QZSS right
    public String device_lan = "";         // Receiver UI language: en cn tw fr jp es tr
    public int tipStatus = -1;              // Electronic bubble: 0 valid, -1 none
    public float tipX = 0.0f;
    public float tipY = 0.0f;
    public float tipZ = 0.0f;


    /**
     * Written by SetDevBattery, or refreshed from the system by GetDevBattery(Context);
     * GetDevBattery() returns whichever value was stored last.
     */
    protected int miBattery;

    protected int miRinexFormat;

    /**
     * Plain storage for disk capacity values, reached only through getMlDiskTotal/getMlDiskRest
     * and their setters.
     */
    protected long mlDiskTotal;
    protected long mlDiskRest;

    protected int miRecDuration;
    protected int miRecCFRecording;

    protected boolean mbInnerRTKState;

    /**
     * Package-private constructor; GNSS creates the instance it exposes through GetDevice.
     * mstrStartTime, mstrStaticSiteID and mstrRegCode are not set here, so they stay null until a
     * setter runs. DevClear later sets the first two to "".
     */
    Device() {
        mDevMode = DeviceMode.GENERAL;
        mbIsWorked = false;
        mbStaticStart = false;
        mbAutoStartStatic = false;
        mbHostStaticState = false;
        mBase = new DevBase();
        mRover = new DevRover();
        mPos = new Position3d();
        mstrDevType = "";
        mstrDevVer = "";
        mstrDevSN = "";
        /**
         * 注册信息
         */
        mstrRegStatus = "";
        mstrExpiredDate = "";
        mstrRegNote = "";
        bHaveBaseRight = true;
        bHaveRoverRight = true;
        bHaveStaticRight = true;
        bHaveTiltRight = true;

        languageCode = 0;
        nmeaserial_baud = 0;
        bHaveLimitNtrip = false;
        bHaveLimitTcp = false;
        mdAnt_VH = 0;
        miCutOff = 10;
        mstrStaticName = "";
        mfRecFreq = 1;
        miStaticSize = 0;
        mstrAntType = "";
        mbIsEGM96 = false;
        ntripAllowTCPIPPort.clear();
        ntripAllowNtripIPPort.clear();
    }

    /**
     * BASE mode returns the base configuration's link type; every other mode, including GENERAL,
     * returns the rover's.
     */
    public LinkType GetCurLinkType() {
        if (mDevMode == DeviceMode.BASE) {
            return mBase.mLinkType;
        } else {
            return mRover.mLinkType;
        }
    }

    /**
     * Called by GNSS.StopGNSS. Base and rover configurations, position, antenna, cut-off and
     * static file settings, the auto-start flag, tilt, RTK quality and modem fields all keep their
     * values.
     */
    public void DevClear() {
        mDevMode = DeviceMode.GENERAL;
        mbIsWorked = false;
        mbStaticStart = false;
        mbHostStaticState = false;
        mstrDevType = "";
        mstrDevVer = "";
        mstrDevSN = "";
        /**
         * 注册信息
         */
        mstrRegStatus = "";
        mstrExpiredDate = "";
        mstrRegNote = "";
        mstrStartTime = "";
        mstrStaticSiteID = "";
        bHaveBaseRight = true;
        bHaveRoverRight = true;
        bHaveStaticRight = true;
        bHaveTiltRight = true;
        languageCode = 0;
        nmeaserial_baud = 0;
        bHaveLimitNtrip = false;
        bHaveLimitTcp = false;
        ntripAllowTCPIPPort.clear();
        ntripAllowNtripIPPort.clear();
    }
    public void SetDevBattery(int iCode) {
        miBattery = iCode;
    }
    /**
     * registerReceiver with a null receiver registers nothing and returns the last sticky
     * ACTION_BATTERY_CHANGED intent. EXTRA_LEVEL is read from it with 0 as the default and cached
     * in miBattery. EXTRA_SCALE is not read, so the value is the raw level.
     */
    public int GetDevBattery(Context mcontxt) {
        Intent batteryStatus = mcontxt.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        miBattery = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        return miBattery;
    }
    public float GetStaticFreq() {
        return mfRecFreq;
    }

    public int GetStaticFileSize() {
        return miStaticSize;
    }

    public String GetStaticFileName() {
        return mstrStaticName;
    }

    public float GetAntVH() {
        return mdAnt_VH;
    }

    public int GetCutOff() {
        return miCutOff;
    }

    public String GetAntType() {
        return mstrAntType;
    }

    public boolean GetIsEGM96() {
        return mbIsEGM96;
    }

    public int GetDevBattery() {
        return miBattery;
    }

    /**
     * Stores the object returned by clone() rather than the argument itself. If cloning throws,
     * the trace is printed and the previous mBase stays in place.
     */
    public void SetDevBase(DevBase itemInfoList) {
        try {
            mBase = itemInfoList.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object that GetCurLinkType and StartNtripServer read, so changes to it take
     * effect on the next call.
     */
    public DevBase GetDevBase() {
        return mBase;
    }

    /**
     * Same clone-or-keep behaviour as SetDevBase, applied to the rover configuration.
     */
    public void SetDevRover(DevRover itemInfoList) {
        try {
            mRover = itemInfoList.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public DevRover GetDevRover() {
        return mRover;
    }

    /**
     * Copies the values into the existing mPos instead of replacing it, so a reference obtained
     * earlier from GetCurPos sees the update.
     */
    public void SetCurPos(Position3d pos) {
        mPos.setValues(pos);
    }

    public DeviceMode GetDevMode() {
        return mDevMode;
    }

    public boolean IsStaticWorked() {
        return mbStaticStart;
    }

    public boolean GetAutoStartStatic() {
        return mbAutoStartStatic;
    }

    public void SetAutoStartStatic(boolean bAutoStartStatic) {
        mbAutoStartStatic = bAutoStartStatic;
    }

    public String GetStaticStartTime() {
        return mstrStartTime;
    }

    public boolean IsDevWorked() {
        return mbIsWorked;
    }

    public void SetStaticStartTime(String formatted_time) {
        mstrStartTime = formatted_time;
    }

    public void SetDevMode(DeviceMode devmode) {
        mDevMode = devmode;
    }

    public void SetStaticWorked(boolean bwork_flag) {
        mbStaticStart = bwork_flag;
    }

    public void SetDevWorked(boolean bwork_flag) {
        mbIsWorked = bwork_flag;
    }

    public void SetHostStaticState(boolean bHostStaticState) {
        mbHostStaticState = bHostStaticState;
    }

    public boolean GetHostStaticState() {
        return mbHostStaticState;
    }

    public void SetInnerRTKState(boolean bInnerRTKState) {
        mbInnerRTKState = bInnerRTKState;
    }

    public boolean GetInnerRTKState() {
        return mbInnerRTKState;
    }

    public void SetDevType(String strDeviceType) {
        mstrDevType = strDeviceType;
    }

    public String GetDevType() {
        return mstrDevType;
    }

    public void SetHDVer(String strDevVer) {
        mstrDevVer = strDevVer;
    }

    public String GetHDVer() {
        return mstrDevVer;
    }

    public void SetDevSN(String strDevSN) {
        mstrDevSN = strDevSN;
    }

    public String GetDevSN() {
        return mstrDevSN;
    }

    public String GetRegStatus() {
        return mstrRegStatus;
    }

    public String GetRegCode() {
        return mstrRegCode;
    }

    public String GetExpiredDate() {
        return mstrExpiredDate;
    }

    /**
     * An 8-character value is split as 4/2/2 with a format suffix appended; "12345678" becomes
     * "1234/56/78(YYYY/MM/DD)". A value of any other length is returned unchanged.
     */
    public String GetDisplayExpireDate() {

        String strDate = mstrExpiredDate;
        if (strDate.length() == 8) {
            strDate = strDate.substring(0, 4) + "/"
                    + strDate.substring(4, 6)
                    + "/" + strDate.substring(6, 8)
                    + "(YYYY/MM/DD)";
        }
        return strDate;
    }

    public String GetRegNote() {
        return mstrRegNote;
    }

    public void SetRegStatus(String mstrRegStatus) {
        this.mstrRegStatus = mstrRegStatus;
    }

    public void SetRegCode(String mstrRegCode) {
        this.mstrRegCode = mstrRegCode;
    }

    public void SetExpiredDate(String mstrExpiredDate) {
        this.mstrExpiredDate = mstrExpiredDate;
    }

    public void SetRegNote(String mstrRegNote) {
        this.mstrRegNote = mstrRegNote;
    }

    public void SetAntVH(float mdAnt_VH) {
        this.mdAnt_VH = mdAnt_VH;
    }

    public void SetCutOff(int miCutOff) {
        this.miCutOff = miCutOff;
    }

    public void SetStaticFileName(String mstrStaticName) {
        this.mstrStaticName = mstrStaticName;
    }

    public void SetStaticFrq(float mfRecFreq) {
        this.mfRecFreq = mfRecFreq;
    }

    public void SetStaticFileSize(int miStaticSize) {
        this.miStaticSize = miStaticSize;
    }

    public void SetAntType(String mstrAntType) {
        this.mstrAntType = mstrAntType;
    }

    public void SetIsEGM96(boolean mbIsEGM96) {
        this.mbIsEGM96 = mbIsEGM96;
    }


    /**
     * Takes host, port, user and password from the rover's NTRIP site, plus the rover's mount
     * point and network type, and passes them to the shared client. Values are read only at call
     * time, so later rover changes need another start.
     */
    public void StartNtripClient() {
        NtripClient.GetNtripInstacne().StartNtrip(mRover.GetNtripClient().getSiteHost(),
                mRover.GetNtripClient().getSitePort(),
                mRover.GetMP(),
                mRover.GetNtripClient().getSiteUser(),
                mRover.GetNtripClient().getSitePassword(),
                mRover.GetNetWorkType());
    }

    public void StopNtripClient() {
        NtripClient.GetNtripInstacne().StopNtrip(true);
    }

    /**
     * SetNtripValue must come before StartNtripServer so the server starts with the base's current
     * host, port, mount point and password. No user name is passed.
     */
    public void StartNtripServer() {
        NtripSite.STNtripSite static_values = mBase.GetNtripServer();
        NtripServer.GetNtripServerInstance().SetNtripValue(
                static_values.getSiteHost(),
                static_values.getSitePort(),
                mBase.GetMP(),
                static_values.getSitePassword());
        NtripServer.GetNtripServerInstance().StartNtripServer();
    }

    public void StopNtripServer() {
        NtripServer.GetNtripServerInstance().StopNtripServer(true);
    }


    public long getMlDiskTotal() {
        return mlDiskTotal;
    }

    public void setMlDiskTotal(long mlDiskTotal) {
        this.mlDiskTotal = mlDiskTotal;
    }

    public long getMlDiskRest() {
        return mlDiskRest;
    }

    public void setMlDiskRest(long mlDiskRest) {
        this.mlDiskRest = mlDiskRest;
    }

    /**
     * Returns -1 until a quality has been set.
     */
    public int getMbRtkQual() {
        return mIRtkQual;
    }

    public void setMbRtkQual(int miRtkQual) {
        this.mIRtkQual = miRtkQual;
    }

    public int getVoiceState() {
        return mVoiceState;
    }

    public void setVoiceState(int mVoiceState) {
        this.mVoiceState = mVoiceState;
    }

    public int GetRinexFormat() {
        return miRinexFormat;
    }

    public void SetRinexFormat(int miRinexFormat) {
        this.miRinexFormat = miRinexFormat;
    }

    public String GetStaticSiteID() {
        return mstrStaticSiteID;
    }

    public void SetStaticSiteID(String mstrSiteID) {
        this.mstrStaticSiteID = mstrSiteID;
    }

    public double GetUndulationH() {
        return mdUndulationH;
    }

    public void SetUndulationH(double mdUndulationH) {
        this.mdUndulationH = mdUndulationH;
    }

    /**
     * Returns the internal instance itself, which SetCurPos updates in place.
     */
    public Position3d GetCurPos() {
        return mPos;
    }


    public int getRecDuration() {
        return miRecDuration;
    }

    public void setRecDuration(int duration) {
        miRecDuration = duration;
    }

    public int getRecCFRecording() {
        return miRecCFRecording;
    }

    public void setRecCFRecording(int recording) {
        miRecCFRecording = recording;
    }
}
