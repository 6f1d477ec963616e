/*
 * Holds one rover work mode: device type, radio settings (serial baud, air baud, channel, power,
 * protocol), NTRIP network settings and mount point, differential format and cutoff, all stored
 * under a work-mode name. CreateDefaultRoverParam seeds a RoverConfigDao with a fixed set of named
 * default modes, and it deletes records with older names before adding the new ones. toGson and
 * fromGson turn an instance into JSON and back through one shared Gson object. clone gives a copy
 * with its own NTRIP site object. SetNetWorkIsVRS raises bFirstChangeVRS on a switch to VRS, and
 * fromGson clears that flag after loading.
 */
package com.garrobex.gps;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrobex.constants.DiffFormat;
import com.garrobex.constants.LinkType;
import com.garrobex.databases.RoverConfigDao;
import com.garrobex.net.NtripSite;
import com.garrobex.garrobex.R;

import java.io.Serializable;

/**
 * 配置参数:Radio,网络参数
 */
public class DevRover implements Serializable, Cloneable {

    //uid
    private static final long serialVersionUID = -284760154699597720L;
    
    //Improve:切换版本时候要确保完整性
    private static Gson gson = new GsonBuilder()
    	.registerTypeAdapter(DevRoverTypeAdapter.class, new DevRoverTypeAdapter())
    	.create();

    /**
     * The field initializer already gives iDevType 0, and the constructor sets it again, so a new
     * rover always starts as the classic device type (0).
     */
    public DevRover()
    {
    	iDevType = 0;
    }

    //Create the default rover configurations in DB
    public static boolean CreateDefaultRoverParam(Context context)
    {
    	// Each DAO create or delete that actually runs overwrites this, so it reflects only the
    	// last executed operation. When every default already exists and no old-named record is
    	// found, nothing runs and false is returned.
    	boolean bResult = false;
    	
    	//Constrution
    	RoverConfigDao rover_dao = new RoverConfigDao();
    	// One instance is reused for every default record, so settings made for an earlier record
    	// stay in place unless overwritten. For example, the 38400 baud and Auto format carry into
    	// the network records, and device type 1, set for the radio mode, carries into the
    	// Ehost+net records.
    	DevRover   dev_rover = new DevRover();
    	
    	//delete old configure
    	{
    		dev_rover.SetLinkType(LinkType.LINK_HOST_RAIDO);
        	
        	dev_rover.SetRadioBaudRate(38400);
        	dev_rover.SetDiffFormat(DiffFormat.Auto);
    		
    		//Improve: 删除操作是否由调用者决定值好，还是该函数自行决定比较好
    		        		
    		String szOld = context.getString(R.string.Dev_Default);
    		// Old names are built like new ones, as default prefix + link label + "+" + suffix,
    		// but with the older link label. The old spelling is removed so it does not sit beside
    		// the renamed default.
    		szOld +=context.getString(R.string.link_old_host_radio_eng);
    		szOld +="+";
    		szOld +="38400";
    		
    		// The delete runs only after a lookup finds the name, so no delete is issued for a
    		// name that was never stored.
    		if(rover_dao.QueryByName(szOld)!=null)
    			bResult = rover_dao.DeleteByName(szOld);
    		
    	}
    	
		//1. Host+Radio
    	{
        	dev_rover.SetLinkType(LinkType.LINK_HOST_RAIDO);
        	
        	dev_rover.SetRadioBaudRate(38400);
        	dev_rover.SetDiffFormat(DiffFormat.Auto);
    		
    		String szName = context.getString(R.string.Dev_Default);
    		szName +=context.getString(R.string.link_host_radio);
    		szName +="+";
    		szName +="38400";
    		
        	dev_rover.SetWorkModeName(szName);

    		// Insert only when the name is absent, so repeated calls add no duplicates and leave
    		// an existing record of that name untouched.
    		if(rover_dao.QueryByName(szName)==null)
    			bResult = rover_dao.CreateOrUpdateData(dev_rover);
		}
		
    	//delete old recede
    	{
    		String szOld = context.getString(R.string.Dev_Default);
    		szOld +=context.getString(R.string.link_old_pda_net_eng);
    		szOld +="+";
    		// The server label is read once and reused for both old spellings of the first network
    		// record, which differ only in their link label.
    		String szOldVrs = context.getString(R.string.Dev_Default_Server);
			szOld += szOldVrs;
			szOld +="1";
    		if(rover_dao.QueryByName(szOld)!=null)
    			bResult = rover_dao.DeleteByName(szOld);
    		szOld = context.getString(R.string.Dev_Default);
    		szOld +=context.getString(R.string.link_old_pda_network_eng);
    		szOld +="+";
			szOld += szOldVrs;
			szOld +="1";
			
    		if(rover_dao.QueryByName(szOld)!=null)
    			bResult = rover_dao.DeleteByName(szOld);
    	}
		
    	//add New
    	{
	    	dev_rover.SetLinkType(LinkType.LINK_PDA_NET);    		
	    	// A new site object replaces the previous one, so the first network record gets port
	    	// 2201 and the second gets 2101, each with its own host.
	    	dev_rover.SetNtripClient(new NtripSite.STNtripSite("","asia.caster.example","","",2201,15));
			
			String szVrsName = context.getString(R.string.Dev_Default_Server);
			
			{
	    		String szName = context.getString(R.string.Dev_Default);
	    		szName +=context.getString(R.string.link_pda_net);
	    		szName +="+";
	    		szName += szVrsName;
	    		// Suffix 1 marks the first default server and suffix 2 the second, so the two
	    		// network records get distinct names.
	    		szName +="1";
	
				dev_rover.SetWorkModeName(szName);
				
	    		if(rover_dao.QueryByName(szName)==null)
	    			bResult = rover_dao.CreateOrUpdateData(dev_rover);

			}
			
	    	dev_rover.SetLinkType(LinkType.LINK_PDA_NET);    		
	    	dev_rover.SetNtripClient(new NtripSite.STNtripSite("","usa.caster.example","","",2101,15));
			{
	    		String szName = context.getString(R.string.Dev_Default);
	    		szName +=context.getString(R.string.link_pda_net);
	    		szName +="+";
	    		szName += szVrsName;
	    		szName +="2";
	
				dev_rover.SetWorkModeName(szName);
				
				//delete old records of the second server
	    		String szOld = context.getString(R.string.Dev_Default);
	    		szOld +=context.getString(R.string.link_old_pda_net_eng);
	    		szOld +="+";
	    		szOld += szVrsName;
	    		szOld +="2";
	    		if(rover_dao.QueryByName(szOld)!=null)
	    			bResult = rover_dao.DeleteByName(szOld);
	    		szOld = context.getString(R.string.Dev_Default);
	    		szOld +=context.getString(R.string.link_old_pda_network_eng);
	    		szOld +="+";
	    		szOld += szVrsName;
	    		szOld +="2";
	    		if(rover_dao.QueryByName(szOld)!=null)
	    			bResult = rover_dao.DeleteByName(szOld);
				
	    		if(rover_dao.QueryByName(szName)==null)
	    			bResult = rover_dao.CreateOrUpdateData(dev_rover);
			}
    	}
    	
    	//Improve: 备份和回复用户的配置这些怎么样？
    	
    	//2. oscar+raido
    	{
	    		
	    	// Device type 1 marks the integrated unit. Because the instance is never reset, every
	    	// record written after this point also carries it.
	    	dev_rover.SetDevType(1);
		    dev_rover.SetLinkType(LinkType.LINK_HOST_RAIDO);
		    // This mode also sets air baud, power, channel and protocol, and its name uses the air
		    // baud 9600 rather than the serial baud.
		    dev_rover.SetRadioAirBaudRate(9600);
	    	dev_rover.SetRadioPower("L");
	        dev_rover.SetWorkChannel(0);
	        dev_rover.SetProtocal("TRANSEOT");
	    	dev_rover.SetDiffFormat(DiffFormat.Auto);

	    	String szName = context.getString(R.string.Dev_Default);
			szName +=context.getString(R.string.link_oscar_radio);
			szName +="+";
			szName +="9600";
	    	
	    	//修改工作名称
			dev_rover.SetWorkModeName(szName);
	    	
	    	//插入操作
	    	if(rover_dao.QueryByName(szName)==null)
	    		bResult = rover_dao.CreateOrUpdateData(dev_rover);
    	}
    	
    	//3. Ehost+net
    	{
    		// These network records still carry the radio fields set in the block above, since the
    		// shared instance is not reset between records.
    		dev_rover.SetLinkType(LinkType.LINK_HOST_NET);    		
	    	dev_rover.SetNtripClient(new NtripSite.STNtripSite("","asia.caster.example","","",2201,15));
			{
				String szName = context.getString(R.string.Dev_Default);
				szName +=context.getString(R.string.link_host_net);
				szName +="+";
				String szServer = context.getString(R.string.Dev_Default_Server);
				szName += szServer;
				szName +="1";
				dev_rover.SetWorkModeName(szName);
				
				if(rover_dao.QueryByName(szName)==null)
		    		bResult = rover_dao.CreateOrUpdateData(dev_rover);
			}
			
    		dev_rover.SetLinkType(LinkType.LINK_HOST_NET);    		
	    	dev_rover.SetNtripClient(new NtripSite.STNtripSite("","usa.caster.example","","",2101,15));
			{
				String szName = context.getString(R.string.Dev_Default);
				szName +=context.getString(R.string.link_host_net);
				szName +="+";
				String szServer = context.getString(R.string.Dev_Default_Server);
				szName += szServer;
				szName +="2";
				dev_rover.SetWorkModeName(szName);
				
				if(rover_dao.QueryByName(szName)==null)
		    		bResult = rover_dao.CreateOrUpdateData(dev_rover);
			}
    	}
    	return bResult;
    }
    public static DevRover fromGson(String strjson)
    {
    	DevRover devrover = gson.fromJson(strjson, DevRover.class);
    	// The VRS-switch flag is cleared after parsing, so a stored record never looks like a
    	// fresh switch to VRS, whatever the parser set.
    	devrover.bFirstChangeVRS = false;
    	return devrover;
    }

	//class Rover TAG
    public String TAG = DevRover.class.getSimpleName();

    //0:Classis 1:Intergrate
    protected int iDevType = 0;
    /**
     * SetNetWorkIsVRS sets this to true when VRS goes from off to on. Only fromGson sets it back
     * to false in this class; since the field is public, callers reading it decide when to clear
     * it.
     */
    public boolean bFirstChangeVRS = false;

    //Main:RaidoLink
	protected float   mRadioCustom;			//Improve:[目前基准站频点为自定义]
	protected int   mRadioChain; 			//通道Chain (Oscal)
	protected String mRadioPower;			//功率:L,M,H
	protected String mRadioProto;			//协议

	//Link status
	protected int miLinkStatus;

	//Main:NetWorkLink [Ntrip]
	protected NtripSite.STNtripSite        mNtripClient = new NtripSite.STNtripSite();
	
    //Android:MP(VRS)
    protected String   mstrMP = "";
    private boolean  mbNetWorkIsVRS = false;
    private boolean  mbValidRTCM1021 = false;
    
    //DiffLink
	protected DiffFormat mDiffFormat = DiffFormat.Auto;  //CMR,RTCM2.3

	//差分历元,截止高度角等高级选项参数
	protected int   miCutOff = 10;			//Underlayer Hidden

	//MP
	protected String[] mstrHostMPList;
    
    //File Name
    protected String mstrWorkModeName = "";
    
	//Interface:设备类型(0:Classis,1:Intergration)
    public int GetDevType(){ return iDevType;}
    public void SetDevType(int type)	{iDevType = type;}
	
	//Interface:RadioNet,WanEthNet,VRSNet
    protected int miNetWorkType = 0;
    public int GetNetWorkType() {return miNetWorkType;}
    public void SetNetWorkType(int emType) {this.miNetWorkType = emType;}
    
    
    //RoverConnect type:Radio or Net
    protected LinkType mLinkType = LinkType.LINK_HOST_RAIDO;
    public LinkType GetLinkType() {return this.mLinkType;}
    public void SetLinkType(LinkType emLinkType) {this.mLinkType = emLinkType;}
    
  	//DiffFormat:CMR,RTCM2.3,RTCM3.3
  	public DiffFormat GetDiffFormat() {return mDiffFormat;}
  	public void SetDiffFormat(DiffFormat emDiffFormat) {this.mDiffFormat = emDiffFormat;}
  	    
    //FileTypeName
    public String GetWorkModeName()
    {
    	return mstrWorkModeName;
    }
    public void SetWorkModeName(String strName)
    {
    	mstrWorkModeName = strName;
    }

    //Inflexible:Hide [用户不能设置]
    public int GetCutOff() {return miCutOff;}
    public void SetCutOff(int dCutOff) {
    	this.miCutOff = dCutOff;
    }
    
 	//Radio default
    protected int miBaudRate = 115200;
	public int GetRadioBaudRate()	{return miBaudRate;}
	public void SetRadioBaudRate(int iRadioBaudRate)	{this.miBaudRate = iRadioBaudRate;}
    
	//Uart口
	protected int miUartBaudRate;
	public int GetUartBaudRate() {return miUartBaudRate;}
	public void SetUartBaudRate(int iBaudRate) {this.miUartBaudRate = iBaudRate;}
	
	//SPECIAL
	/**
	 * OSCAR Baud数据参数
	 * */
    protected int miAirBaudRate;
	public int GetRadioAirBaudRate(){return miAirBaudRate;}
	public void SetRadioAirBaudRate(int iAirBaudRate){	this.miAirBaudRate = iAirBaudRate;}
	
    /**
	 * OSCAR数据参数
	 * */
	public int GetWorkChannel() 	{ return mRadioChain;}
	public void SetWorkChannel(int iRadioChain) 	{ this.mRadioChain = iRadioChain;}
	
	public float GetCustomChannel() 	{ return mRadioCustom;}
	public void SetCustomChannel(float fltRadioCustom) 	{ this.mRadioCustom = fltRadioCustom;}

	public String GetRadioPower() {	return mRadioPower;}
	public void SetRadioPower(String strRadioPower) {	this.mRadioPower = strRadioPower;}

	public String GetProtocal() {	return this.mRadioProto;}
	public void SetProtocal(String strProto) { this.mRadioProto = strProto;}

	//net
	public NtripSite.STNtripSite GetNtripClient() {
		return this.mNtripClient;
	}
	public void SetNtripClient(NtripSite.STNtripSite ntripclient) { this.mNtripClient = ntripclient;	}

	//MP
	public String GetMP() {
		return mstrMP;
	}
	public void SetMP(String strMP) {
		mstrMP = strMP;
	}
	
	//MPLst
    protected String   mstrMPLst = "";
	public String GetMPLst() {
		return mstrMPLst;
	}
	
	public void SetMPLst(String strMPLst) {
		mstrMPLst = strMPLst;
	}
	
	//NetWorkIsVRS
	public boolean GetNetWorkIsVRS() {
		return mbNetWorkIsVRS;
	}
	/**
	 * Only a false-to-true change raises the flag. False then true sets it, while true then true,
	 * or any switch to false, leaves it as it was.
	 */
	public void SetNetWorkIsVRS(boolean bNetWorkIsVRS) {
		if(bNetWorkIsVRS && this.mbNetWorkIsVRS == false)
		{
			this.bFirstChangeVRS = true;
		}
		this.mbNetWorkIsVRS = bNetWorkIsVRS;
	}
	
	//NetWorkValidRTCM1021
	public boolean GetNetWorkValidRTCM1021() {
		return mbValidRTCM1021;
	}
	public void SetNetWorkValidRTCM1021(boolean bValidRTCM1021) {
		this.mbValidRTCM1021 = bValidRTCM1021;
	}
	
	public String[] getMstrHostMPList() {
		return mstrHostMPList;
	}
	public void setMstrHostMPList(String[] mstrHostMPList) {
		this.mstrHostMPList = mstrHostMPList;
	}
	
    /**
     * Uses the same shared static Gson object that fromGson reads with, so both directions share
     * one configuration.
     */
    public String toGson()
    {
    	String strJson = gson.toJson(this);
    	return strJson;
    }
    
    @Override
    public DevRover clone() throws CloneNotSupportedException
    {
    	DevRover dev_rover = null;
		// super.clone copies fields shallowly, so the NTRIP site is cloned separately and editing
		// the copy's host or port leaves the original alone. The mount-point array is still shared
		// with the original, and mNtripClient must not be null.
		dev_rover = (DevRover) super.clone();
		
		//复制特殊的数据
		dev_rover.mNtripClient = (NtripSite.STNtripSite) this.mNtripClient.clone();
		return dev_rover;
    }
}
