/*
 * Holds one base-station setup: how the base starts, which correction format it sends, how
 * corrections leave it (network caster or radio), the radio and serial settings, and the base
 * position. clone gives the copy its own caster site and position, and toGson and fromGson turn an
 * instance to and from JSON through one shared Gson instance. CreateDefaultBaseParam seeds the
 * config database with eight preset work modes. It deletes records stored under older names first
 * and adds each preset only when its name is not yet stored.
 */
package com.garrobex.gps;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrobex.constants.DiffFormat;
import com.garrobex.constants.LinkType;
import com.garrobex.constants.Position3d;
import com.garrobex.databases.BaseConfigDao;
import com.garrobex.net.NtripSite.STNtripSite;
import com.garrobex.garrobex.R;

import java.io.Serializable;

public class DevBase implements Cloneable, Serializable {

    /**
     * Built once and shared by toGson and fromGson.
     */
    private static Gson gson = new GsonBuilder().registerTypeAdapter(DevBaseTypeAdapter.class, new DevBaseTypeAdapter()).create();

    /**
     * Fixes the Java serialization version so stored instances stay readable; changing it makes
     * earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = -8062811350262480751L;
    /**
     * 0 by default; the presets from the host-network block onward store 1.
     */
    protected int iDevType;
    protected STNtripSite mNtripServer;
    /**
     * 0 means automatic start and 1 manual, as set in the constructor and the presets.
     */
    protected int miBaseStartupType;
    protected DiffFormat mDiffFormat;//差分格式
    protected LinkType mLinkType;
    protected String mstrWorkModeName;//基站工作模式名称
    /**
     * Written and read under the DBT_MP key by DevBaseTypeAdapter.
     */
    protected String mstrMP;


    protected String mstrSiteName;
    protected int miInterval;
    protected int miCutOff;
    protected int miBaudRate;
    protected Position3d mPos;
    /**
     * Kept as a String despite the integer-style prefix; the adapter reads and writes it as text.
     */
    protected String miCallSignInterval;
    protected int miCallSignType;
    protected String sCallSignID;
    protected boolean bKeep;

    /**
     * This field, the radio fields below, miLinkStatus, miNetWorkType and iDevType have no keys in
     * DevBaseTypeAdapter, so JSON written by that adapter does not carry them.
     */
    protected int mDataTransfer;

    protected float mRadioCustom;//配置的自定义频率
    protected String mRadioPower;
    protected String mRadioProto;
    protected int mRadioChain;//配置的工作信道
    protected int miUartBaudRate; //串口波特率
    protected int miAirBaudRate; //空中波特率
    protected int miLinkStatus;


    protected int miNetWorkType;
    /**
     * Fields not set here keep Java defaults: zero for numbers, false for bKeep, and null for
     * radio power, protocol, call-sign ID and call-sign interval. mPos and mNtripServer start
     * non-null, which SetBasePos and clone rely on.
     */
    public DevBase() {


        this.iDevType = 0;
        this.mNtripServer = new STNtripSite();
        this.mPos = new Position3d(0,0,0);
        this.mDiffFormat = DiffFormat.RTCM32; //默认 RTCM32协议
        this.mLinkType = LinkType.LINK_HOST_RAIDO; //默认外挂电台
        this.miBaseStartupType = 0;  //0--自动，1 --手动
        this.mstrWorkModeName = "";
        this.mstrMP = "";

        this.mstrSiteName = "";   //静态基站模式固定基站名字
        // Serial baud default; the radio presets change it to 38400.
        this.miBaudRate = 115200;
        this.miCutOff = 10;
    }

    /**
     * Serializes this whole object with the shared Gson.
     */
    public String toGson() {
        return gson.toJson(this);
    }

    /**
     * Builds a new instance from JSON produced by toGson; malformed input throws from Gson.
     */
    public static DevBase fromGson(String json) {
        return gson.fromJson(json, DevBase.class);
    }

    /**
     * super.clone copies fields shallowly, so strings and enums are shared. The caster site and
     * the position are mutable objects, so both are replaced with copies. mNtripServer must not be
     * null here, or the call throws NullPointerException.
     */
    @Override
    public DevBase clone() throws CloneNotSupportedException {
        DevBase cloneBase = (DevBase) super.clone();
        cloneBase.mNtripServer = (STNtripSite) cloneBase.mNtripServer.clone();
        if (mPos != null) {
            // A fresh Position3d receives the values so the copy and the original hold separate
            // position objects.
            cloneBase.mPos = new Position3d(0,0,0);
            cloneBase.mPos.setValues(mPos.getValues());
        }
        return cloneBase;
    }


    public int GetDevType() {
        return iDevType;
    }
    public void SetDevType(int type) {
        this.iDevType = type;
    }

    public DiffFormat GetDiffFormat() {
        return mDiffFormat;
    }

    public void SetDiffFormat(DiffFormat diffFormat) {
        this.mDiffFormat = diffFormat;
    }

    public LinkType GetLinkType() {
        return mLinkType;
    }
    public void SetLinkType(LinkType type) {
        this.mLinkType = type;
    }

    public void SetWorkModeName(String workModeName) {
        this.mstrWorkModeName = workModeName;
    }
    public String GetWorkModeName() {
        return mstrWorkModeName;
    }

    public void SetMP(String mp) {
        mstrMP = mp;
    }
    public String GetMP() {
        return mstrMP;
    }

    public void SetStaticName(String siteName) {
        this.mstrSiteName = siteName;
    }
    public String GetStaticName() {
        return mstrSiteName;
    }

    public void SetStaticInterval(int interval) {
        this.miInterval = interval;
    }
    public int GetStaticInterval() {
        return miInterval;
    }

    public void SetRadioBaudRate(int baudRate) {
        this.miBaudRate = baudRate;
    }
    public int GetRadioBaudRate() {
        return miBaudRate;
    }

    public void SetCutOff(int cutoff) {
        this.miCutOff = cutoff;
    }
    public int GetCutOff() {
        return miCutOff;
    }

    public void SetBaseStartupType(int active) {
        this.miBaseStartupType = active;
    }
    public int GetBaseStartupType() {
        return miBaseStartupType;
    }

    /**
     * Copies the values into the held Position3d rather than storing pos, so mPos stays the same
     * object; pos must not be null.
     */
    public void SetBasePos(Position3d pos) {
        mPos.setValues(pos.getValues());
    }
    /**
     * Returns the live object, so changes made through it change this setup.
     */
    public Position3d GetBasePos() {
        return mPos;
    }

    public void SetCallSignType(int algorithm) {
        miCallSignType = algorithm;
    }
    public int GetCallSignType() {
        return miCallSignType;
    }

    public void SetProtocal(String proto) {
        mRadioProto = proto;
    }
    public String GetProtocal() {
        return mRadioProto;
    }

    public void SetWorkChannel(int chanel_id) {
        mRadioChain = chanel_id;
    }
    public int GetWorkChannel() {
        return mRadioChain;
    }

    public void SetCustomChannel(float custom) {
        mRadioCustom = custom;
    }
    public float GetCustomChannel() {
        return mRadioCustom;
    }

    public void SetRadioPower(String power) {
        mRadioPower = power;
    }
    public String GetRadioPower() {
        return mRadioPower;
    }

    public void SetCallSignInterval(String interval) {
        miCallSignInterval = interval;
    }
    public String GetCallSignInterval() {
        return miCallSignInterval;
    }

    public void SetCallSignID(String sID) {
        sCallSignID = sID;
    }
    public String GetCallSignID() {
        return sCallSignID;
    }

    /**
     * Stores the given object itself; clone copies the site, but this setter does not.
     */
    public void SetNtripServer(STNtripSite server) {
        mNtripServer = server;
    }
    public STNtripSite GetNtripServer() {
        return mNtripServer;
    }
    public void SetUartDataTransfer(int transfer) {
        mDataTransfer = transfer;
    }
    public int GetUartDataTransfer() {
        return mDataTransfer;
    }

    public void SetKeep(boolean cut) {
        bKeep = cut;
    }
    public boolean GetKeep() {
        return bKeep;
    }
    public void SetRadioAirBaudRate(int baudRate) {
        miAirBaudRate = baudRate;
    }
    public int GetRadioAirBaudRate() {
        return miAirBaudRate;
    }

    public void SetUartBaudRate(int baudRate) {
        miUartBaudRate = baudRate;
    }
    public int GetUartBaudRate() {
        return miUartBaudRate;
    }

    public void SetLinkStatus(int status){miLinkStatus = status;}
    public int GetLinkStatus(){return miLinkStatus;}

    public void SetNetWorkType(int type){miNetWorkType = type;}
    public int GetNetWorkType(){return miNetWorkType;}

    /**
     * One DevBase is reused for all eight presets, and each block changes only some fields, so
     * settings carry over. For example, the first radio preset still holds the second caster site,
     * and every preset from the host-network block on keeps device type 1. bOK holds the result of
     * the last DAO call that ran. When every preset already exists and no old name is found, it
     * stays true.
     */
    public static boolean CreateDefaultBaseParam(Context context) {
        boolean bOK = true;

        BaseConfigDao baseDao = new BaseConfigDao();
        DevBase mDevBase = new DevBase();



        // Each name joins localized words for default, start mode, link and server or baud, then
        // the format, separated by '+'. The literal baud and format in the name must match the
        // values set on the object.
        String strWorkFlow;//工作流程
        //网络RTK —  自动/

        //a)	已两个域名命名方式设置2个网络RTK自动模式
        mDevBase.SetBaseStartupType(0);
        mDevBase.SetLinkType(LinkType.LINK_PDA_NET);
        // Preset 1 points at the first caster host on port 2201.
        mDevBase.SetNtripServer(new STNtripSite("", "caster-a.example", "",  "", 2201, 5));
        mDevBase.SetDiffFormat(DiffFormat.RTCM32);
        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Auto)
                +  "+" + context.getString(R.string.link_pda_net) + "+" + context.getString(R.string.Dev_Default_Server) + "1" + "+" + "RTCM32";

        mDevBase.SetWorkModeName(strWorkFlow);
        // Names built with the link_old_* strings are earlier spellings of the same preset;
        // deleting them before adding the current name leaves one record per preset.
        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Auto) + "+"
                + context.getString(R.string.link_old_pda_net_eng) + "+"+ context.getString(R.string.Dev_Default_Server) + "1" + "+" + "RTCM32";

        if (baseDao.QueryByName(strWorkFlow) != null)
            bOK = baseDao.DeleteByName(strWorkFlow);
        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Auto)
                + "+" +  context.getString(R.string.link_old_pda_network_eng) + "+"+ context.getString(R.string.Dev_Default_Server) + "1" + "+" + "RTCM32";

        if (baseDao.QueryByName(strWorkFlow) != null)
            bOK = baseDao.DeleteByName(strWorkFlow);
        strWorkFlow = mDevBase.GetWorkModeName();
        // Adds the preset only when no record has this name, so a stored record with the same name
        // is left unchanged.
        if (baseDao.QueryByName(strWorkFlow) == null)
            bOK = baseDao.CreateOrUpdateData(mDevBase);



        //a)	已两个域名命名方式设置2个网络RTK自动模式
        mDevBase.SetBaseStartupType(0);
        mDevBase.SetLinkType(LinkType.LINK_PDA_NET);
        // Preset 2 differs from preset 1 only in caster host, port 2101 and the server index 2 in
        // its name.
        mDevBase.SetNtripServer(new STNtripSite("", "caster-b.example", "",  "", 2101, 5));
        mDevBase.SetDiffFormat(DiffFormat.RTCM32);
        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Auto)
                + "+" + context.getString(R.string.link_pda_net) + "+" + context.getString(R.string.Dev_Default_Server) + "2" + "+" + "RTCM32";

        mDevBase.SetWorkModeName(strWorkFlow);
        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Auto) + "+"
                + context.getString(R.string.link_old_pda_net_eng) + "+"+ context.getString(R.string.Dev_Default_Server) + "2" + "+" + "RTCM32";

        if (baseDao.QueryByName(strWorkFlow) != null)
            bOK = baseDao.DeleteByName(strWorkFlow);
        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Auto)
                + "+" +  context.getString(R.string.link_old_pda_network_eng) + "+"+ context.getString(R.string.Dev_Default_Server) + "2" + "+" + "RTCM32";

        if (baseDao.QueryByName(strWorkFlow) != null)
            bOK = baseDao.DeleteByName(strWorkFlow);
        strWorkFlow = mDevBase.GetWorkModeName();
        if (baseDao.QueryByName(strWorkFlow) == null)
            bOK = baseDao.CreateOrUpdateData(mDevBase);


        mDevBase.SetBaseStartupType(0);
        // Preset 3 uses a radio link with serial baud 38400. The caster site set above stays on
        // the object, but the name does not mention it.
        mDevBase.SetLinkType(LinkType.LINK_HOST_RAIDO);
        mDevBase.SetRadioBaudRate(38400);
        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Auto) + "+"
                + context.getString(R.string.link_host_radio) + "+" + "38400" + "+" + "RTCM32";
        mDevBase.SetWorkModeName(strWorkFlow);
        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Auto) + "+"
                + context.getString(R.string.link_old_host_radio_eng) + "+" + "38400" + "+" + "RTCM32";
        if (baseDao.QueryByName(strWorkFlow) != null)
            bOK = baseDao.DeleteByName(strWorkFlow);
        strWorkFlow = mDevBase.GetWorkModeName();
        if (baseDao.QueryByName(strWorkFlow) == null)
            bOK = baseDao.CreateOrUpdateData(mDevBase);


        // Preset 4 repeats preset 3 with manual start (1).
        mDevBase.SetBaseStartupType(1);
        mDevBase.SetLinkType(LinkType.LINK_HOST_RAIDO);
        mDevBase.SetRadioBaudRate(38400);
        mDevBase.SetDiffFormat(DiffFormat.RTCM32);
        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Manual) + "+"
                + context.getString(R.string.link_host_radio) + "+" + "38400" + "+" + "RTCM32";
        mDevBase.SetWorkModeName(strWorkFlow);
        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Manual) + "+"
                + context.getString(R.string.link_old_host_radio_eng) + "+" + "38400" + "+" + "RTCM32";
        if (baseDao.QueryByName(strWorkFlow) != null)
            bOK = baseDao.DeleteByName(strWorkFlow);
        strWorkFlow = mDevBase.GetWorkModeName();
        if (baseDao.QueryByName(strWorkFlow) == null)
            bOK = baseDao.CreateOrUpdateData(mDevBase);


        //网络RTK —  自动/


        //a)	已两个域名命名方式设置2个网络RTK自动模式
        mDevBase.SetDevType(1);
        mDevBase.SetBaseStartupType(0);
        mDevBase.SetLinkType(LinkType.LINK_HOST_NET);
        mDevBase.SetNtripServer(new STNtripSite("", "caster-a.example", "",  "", 2201, 5));
        mDevBase.SetDiffFormat(DiffFormat.RTCM32);
        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Auto) + "+"
                + context.getString(R.string.link_host_net) + "+"+ context.getString(R.string.Dev_Default_Server) + "1" + "+" + "RTCM32";

        mDevBase.SetWorkModeName(strWorkFlow);
        // Repeats the SetDevType(1) from above; the value does not change.
        mDevBase.SetDevType(1);
        if (baseDao.QueryByName(strWorkFlow) == null)
            bOK = baseDao.CreateOrUpdateData(mDevBase);


        //a)	已两个域名命名方式设置2个网络RTK自动模式
        mDevBase.SetBaseStartupType(0);
        mDevBase.SetLinkType(LinkType.LINK_HOST_NET);
        mDevBase.SetNtripServer(new STNtripSite("", "caster-b.example", "",  "", 2101, 5));
        mDevBase.SetDiffFormat(DiffFormat.RTCM32);
        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Auto) + "+"
                + context.getString(R.string.link_host_net) + "+"+ context.getString(R.string.Dev_Default_Server) + "2" + "+" + "RTCM32";

        mDevBase.SetWorkModeName(strWorkFlow);
        if (baseDao.QueryByName(strWorkFlow) == null)
            bOK = baseDao.CreateOrUpdateData(mDevBase);

        mDevBase.SetBaseStartupType(0);
        mDevBase.SetLinkType(LinkType.LINK_HOST_RAIDO);
        // Preset 7 sets air baud 9600, power "L", channel 0 and a protocol. The 9600 in its name
        // matches the air baud, while the serial baud stays at 38400 from earlier presets.
        mDevBase.SetRadioAirBaudRate(9600);
        mDevBase.SetRadioPower("L");
        mDevBase.SetWorkChannel(0);
        mDevBase.SetProtocal("TRANSEOT");

        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Auto) + "+"
                + context.getString(R.string.link_oscar_radio) + "+" + "9600" + "+" + "RTCM32";
        mDevBase.SetWorkModeName(strWorkFlow);
        if (baseDao.QueryByName(strWorkFlow) == null)
            bOK = baseDao.CreateOrUpdateData(mDevBase);


        // Preset 8 is preset 7 with manual start. The radio fields set after the name are still in
        // place for the save at the end of the block.
        mDevBase.SetBaseStartupType(1);
        mDevBase.SetLinkType(LinkType.LINK_HOST_RAIDO);
        mDevBase.SetRadioBaudRate(38400);
        mDevBase.SetDiffFormat(DiffFormat.RTCM32);

        strWorkFlow = context.getString(R.string.Dev_Default) + context.getString(R.string.Dev_Base_Manual) + "+"
                + context.getString(R.string.link_oscar_radio) + "+" + "9600" + "+" + "RTCM32";
        mDevBase.SetWorkModeName(strWorkFlow);
        mDevBase.SetRadioAirBaudRate(9600);
        mDevBase.SetRadioPower("L");
        mDevBase.SetWorkChannel(0);
        mDevBase.SetProtocal("TRANSEOT");
        if (baseDao.QueryByName(strWorkFlow) == null)
            bOK = baseDao.CreateOrUpdateData(mDevBase);




        // The value comes from the last DAO call that ran, so an earlier failed delete or create
        // is not reported if a later call succeeds.
        return bOK;
    }


}
